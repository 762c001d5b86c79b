/*
 * Decodes a Data Matrix symbol from a binarized image with the zxing Decoder, choosing between two
 * ways of building the module grid. With the PURE_BARCODE hint it treats the black bounding box as
 * an unrotated symbol and samples one pixel per module. Otherwise a Detector supplies four corner
 * points, the two sides with the fewest transitions mark the solid "L", the remaining corner may
 * be pushed outward by one module, and the grid is sampled between the four corners. Both paths
 * end in the same Result building, which attaches byte segments and the error correction level
 * when the decoder reports them.
 */
package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.datamatrix.decoder.Decoder;

import detector.Detector;

public final class DataMatrixReader implements Reader {

  /**
   * Used as the result points on the pure path, where no corners are located.
   */
  public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  public final Decoder decoder = new Decoder();


  @Override
  public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws ChecksumException, FormatException, NotFoundException {
    DecoderResult decoderResult;
    ResultPoint[] points;
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = image.getBlackMatrix();
      int[] leftTopBlack = bits.getTopLeftOnBit();
      int[] rightBottomBlack = bits.getBottomRightOnBit();
      if (leftTopBlack == null || rightBottomBlack == null) {
        throw NotFoundException.getNotFoundInstance();
      }
      int width = bits.getWidth();
      // moduleSize briefly holds the x of the first black pixel so the run width can be taken once
      // the walk below ends.
      int moduleSize = leftTopBlack[0];
      int top = leftTopBlack[1];
      int left;
      // Walk right along the top row to the end of the first black module
      for (left = leftTopBlack[0]; left < width && bits.get(left, top); left++) {
      }
      if (left == width) {
        throw NotFoundException.getNotFoundInstance();
      }

      // Example: the first black pixel at (10, 20) with black through x = 13 stops the walk at 14,
      // so the module size is 4. The top edge of a Data Matrix symbol alternates black and white
      // modules starting with black, so this first run spans one module.
      moduleSize = left - moduleSize;

      if (moduleSize == 0) {
        throw NotFoundException.getNotFoundInstance();
      }
      top = leftTopBlack[1];
      int bottom = rightBottomBlack[1];
      left = leftTopBlack[0];
      // Integer division drops any partial module: with the box ending at (49, 59) the grid is (49
      // - 10 + 1) / 4 = 10 modules wide and 10 high.
      int matrixWidth = (rightBottomBlack[0] - left + 1) / moduleSize;
      int matrixHeight = (bottom - top + 1) / moduleSize;
      if (matrixWidth <= 0 || matrixHeight <= 0) {
        throw NotFoundException.getNotFoundInstance();
      }

      // Half a module moves every sample to a module centre, so with module size 4 the columns are
      // read at x = 12, 16, 20 and so on.
      int nudge = moduleSize / 2;
      top += nudge;
      left += nudge;

      BitMatrix matrix = new BitMatrix(matrixWidth, matrixHeight);
      for (int y = 0; y < matrixHeight; y++) {
        int iOffset = top + y * moduleSize;
        for (int x = 0; x < matrixWidth; x++) {
          // A single pixel decides each module's colour.
          if (bits.get(left + x * moduleSize, iOffset)) {
            matrix.set(x, y);
          }
        }
      }
      decoderResult = decoder.decode(matrix);
      points = EMPTY_POINTS;
      
    } else {
      Detector detector = new Detector(image.getBlackMatrix());
      // The sides below pair A with B and C, and D with B and C, so A and D, and B and C, are
      // taken as opposite corners.
      ResultPoint[] cornerPoints = detector.rectangleDetector.detect();
      ResultPoint pointA = cornerPoints[0];
      ResultPoint pointB = cornerPoints[1];
      ResultPoint pointC = cornerPoints[2];
      ResultPoint pointD = cornerPoints[3];

      // The two sides with the fewest transitions are the solid sides of the "L"
      ArrayList<Detector.ResultPointsAndTransitions> sides = new ArrayList<>(4);
      sides.add(detector.transitionsBetween(pointA, pointB));
      sides.add(detector.transitionsBetween(pointA, pointC));
      sides.add(detector.transitionsBetween(pointB, pointD));
      sides.add(detector.transitionsBetween(pointC, pointD));
      Collections.sort(sides, new Detector.ResultPointsAndTransitionsComparator());
      Detector.ResultPointsAndTransitions lSideOne = sides.get(0);
      Detector.ResultPointsAndTransitions lSideTwo = sides.get(1);

      // The corner shared by both solid sides is counted twice
      HashMap<ResultPoint, Integer> pointCount = new HashMap<>();
      Detector.increment(pointCount, lSideOne.from);
      Detector.increment(pointCount, lSideOne.to);
      Detector.increment(pointCount, lSideTwo.from);
      Detector.increment(pointCount, lSideTwo.to);

      ResultPoint maybeTopLeft = null;
      ResultPoint bottomLeft = null;
      ResultPoint maybeBottomRight = null;
      // The shared corner has count 2 and becomes bottomLeft; the two endpoints seen once fill the
      // other slots in map order, which orderBestPatterns then fixes.
      for (Map.Entry<ResultPoint, Integer> entry : pointCount.entrySet()) {
        ResultPoint point = entry.getKey();
        if (entry.getValue() == 2) {
          bottomLeft = point;
        } else if (maybeTopLeft == null) {
          maybeTopLeft = point;
        } else {
          maybeBottomRight = point;
        }
      }
      // If the two lowest-transition sides are opposite rather than adjacent, no point is counted
      // twice, bottomLeft stays null and the symbol is rejected.
      if (maybeTopLeft == null || bottomLeft == null || maybeBottomRight == null) {
        throw NotFoundException.getNotFoundInstance();
      }
      ResultPoint[] corners = {maybeTopLeft, bottomLeft, maybeBottomRight};
      // orderBestPatterns puts the right-angle point in the middle slot and orders the other two
      // by winding direction, which is why the array is read back as bottomRight, bottomLeft,
      // topLeft.
      ResultPoint.orderBestPatterns(corners);
      ResultPoint bottomRight = corners[0];
      bottomLeft = corners[1];
      ResultPoint topLeft = corners[2];

      // The corner that lies on neither solid side is the top right one
      ResultPoint topRight;
      // pointCount holds only the three corners on the solid sides, so the corner absent from it
      // is the fourth.
      if (!pointCount.containsKey(pointA)) {
        topRight = pointA;
      } else if (!pointCount.containsKey(pointB)) {
        topRight = pointB;
      } else if (!pointCount.containsKey(pointC)) {
        topRight = pointC;
      } else {
        topRight = pointD;
      }

      int topTransitions = detector.transitionsBetween(topLeft, topRight).transitions;
      int rightTransitions = detector.transitionsBetween(bottomRight, topRight).transitions;
      // An odd transition count is rounded up to even and 2 added, so 11 transitions along the top
      // give an estimate of 14 modules.
      int dimensionTop = ((topTransitions & 1) == 1 ? topTransitions + 1 : topTransitions) + 2;
      int dimensionRight = ((rightTransitions & 1) == 1 ? rightTransitions + 1 : rightTransitions) + 2;

      int dimensionX;
      int dimensionY;
      ResultPoint candidate1;
      ResultPoint candidate2;
      ResultPoint corrected;
      // The symbol counts as square when neither estimate reaches 7/4 of the other: 14 and 14 give
      // 56 < 98 both ways, while 18 and 8 fail because 72 is not below 56.
      if (dimensionTop * 4 < dimensionRight * 7 && dimensionRight * 4 < dimensionTop * 7) {
        // Square symbol: push the top right corner outwards by one module along both edges
        float minDimension = Math.min(dimensionRight, dimensionTop);
        // The opposite solid side divided by the smaller module count gives one module's length;
        // candidate1 extends the top edge past topRight by that length, and candidate2 does the
        // same along the right edge.
        float corrTop = Detector.distance(bottomLeft, bottomRight) / minDimension;
        int normTop = Detector.distance(topLeft, topRight);
        candidate1 = new ResultPoint((topRight.getX() - topLeft.getX()) / normTop * corrTop + topRight.getX(),
            (topRight.getY() - topLeft.getY()) / normTop * corrTop + topRight.getY());
        float corrRight = Detector.distance(bottomLeft, topLeft) / minDimension;
        int normRight = Detector.distance(bottomRight, topRight);
        candidate2 = new ResultPoint((topRight.getX() - bottomRight.getX()) / normRight * corrRight + topRight.getX(),
            (topRight.getY() - bottomRight.getY()) / normRight * corrRight + topRight.getY());
        // A candidate that fails isValid is not used; when both pass, the one whose transition
        // counts to topLeft and bottomRight differ least wins, since a square has equal counts on
        // both edges, and candidate1 wins ties.
        if (!detector.isValid(candidate1)) {
          corrected = detector.isValid(candidate2) ? candidate2 : null;
        } else if (!detector.isValid(candidate2)
            || Math.abs(detector.transitionsBetween(topLeft, candidate1).transitions
                - detector.transitionsBetween(bottomRight, candidate1).transitions)
            <= Math.abs(detector.transitionsBetween(topLeft, candidate2).transitions
                - detector.transitionsBetween(bottomRight, candidate2).transitions)) {
          corrected = candidate1;
        } else {
          corrected = candidate2;
        }
        // When neither candidate passes, the uncorrected topRight is kept.
        if (corrected != null) {
          topRight = corrected;
        }
        // The larger count plus one, rounded up to even, sets both axes: 12 or 13 transitions both
        // give 14.
        int dimension = Math.max(detector.transitionsBetween(topLeft, topRight).transitions,
            detector.transitionsBetween(bottomRight, topRight).transitions) + 1;
        dimensionX = (dimension & 1) == 1 ? dimension + 1 : dimension;
        dimensionY = dimensionX;
      } else {
        // Rectangular symbol: each edge is corrected by its own module size
        float corrTop = (float) Detector.distance(bottomLeft, bottomRight) / dimensionTop;
        int normTop = Detector.distance(topLeft, topRight);
        candidate1 = new ResultPoint((topRight.getX() - topLeft.getX()) / normTop * corrTop + topRight.getX(),
            (topRight.getY() - topLeft.getY()) / normTop * corrTop + topRight.getY());
        float corrRight = (float) Detector.distance(bottomLeft, topLeft) / dimensionRight;
        int normRight = Detector.distance(bottomRight, topRight);
        candidate2 = new ResultPoint((topRight.getX() - bottomRight.getX()) / normRight * corrRight + topRight.getX(),
            (topRight.getY() - bottomRight.getY()) / normRight * corrRight + topRight.getY());
        if (!detector.isValid(candidate1)) {
          corrected = detector.isValid(candidate2) ? candidate2 : null;
        } else if (detector.isValid(candidate2)) {
          // Each candidate is scored by how far its transition counts fall from the earlier
          // estimates, summed over both edges; the lower score wins, candidate1 on ties.
          int error1 = Math.abs(dimensionTop - detector.transitionsBetween(topLeft, candidate1).transitions)
              + Math.abs(dimensionRight - detector.transitionsBetween(bottomRight, candidate1).transitions);
          int error2 = Math.abs(dimensionTop - detector.transitionsBetween(topLeft, candidate2).transitions)
              + Math.abs(dimensionRight - detector.transitionsBetween(bottomRight, candidate2).transitions);
          corrected = error1 <= error2 ? candidate1 : candidate2;
        } else {
          corrected = candidate1;
        }
        if (corrected != null) {
          topRight = corrected;
        }
        int transitionsX = detector.transitionsBetween(topLeft, topRight).transitions;
        int transitionsY = detector.transitionsBetween(bottomRight, topRight).transitions;
        // No 1 is added before rounding here, so 13 transitions give 14 and 14 stays 14.
        dimensionX = (transitionsX & 1) == 1 ? transitionsX + 1 : transitionsX;
        dimensionY = (transitionsY & 1) == 1 ? transitionsY + 1 : transitionsY;
      }
      BitMatrix grid = Detector.sampleGrid(detector.image, topLeft, bottomLeft, bottomRight, topRight,
          dimensionX, dimensionY);
      // Corners are reported as topLeft, bottomLeft, bottomRight, topRight.
      points = new ResultPoint[]{topLeft, bottomLeft, bottomRight, topRight};
      decoderResult = decoder.decode(grid);
    }
    
    // Both paths join here, and the format is always DATA_MATRIX.
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points,
        BarcodeFormat.DATA_MATRIX);
    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
  }
}
