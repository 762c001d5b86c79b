/*
 * Finds and samples a two-dimensional symbol in a binary image. The constructor builds a
 * WhiteRectangleDetector over the image once. transitionsBetween walks a line between two
 * candidate points and counts colour changes, and the comparator sorts those results so that the
 * quietest lines come first. The static helpers measure and tally points, and sampleGrid reads the
 * module grid once four corners are chosen. transitionsBetween and isValid read the stored image.
 */
package detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.util.Comparator;
import java.util.Map;

/**
 * The parts a Data Matrix reader needs to find a symbol in an image: the four corners of the
 * white-bounded region, the colour changes along a line between two points, and the sampling of
 * the module grid once the corners are known.
 */
public final class Detector {

  public final BitMatrix image;
  public final WhiteRectangleDetector rectangleDetector;

  /**
   * Throws NotFoundException when WhiteRectangleDetector rejects the image, so a Detector never
   * exists for such an image.
   */
  public Detector(BitMatrix image) throws NotFoundException {
    this.image = image;
    this.rectangleDetector = new WhiteRectangleDetector(image);
  }

  public boolean isValid(ResultPoint p) {
    // Accepts x in [0, width) and y in (0, height), comparing the float coordinates before any
    // rounding.
    return p.getX() >= 0 && p.getX() < image.getWidth() && p.getY() > 0 && p.getY() < image.getHeight();
  }

  public static int distance(ResultPoint a, ResultPoint b) {
    // Euclidean distance rounded to the nearest int: (0,0) to (3,4) gives 5, and (0,0) to (1,1),
    // about 1.41, gives 1.
    return MathUtils.round(ResultPoint.distance(a, b));
  }

  public static void increment(Map<ResultPoint, Integer> table, ResultPoint key) {
    // A missing key starts at 1, so adding the same point three times leaves 3; ResultPoint
    // equality by coordinates decides which keys coincide.
    Integer value = table.get(key);
    table.put(key, value == null ? 1 : value + 1);
  }

  /**
   * Maps module centres (x + 0.5, y + 0.5) of a dimensionX by dimensionY grid onto the image
   * quadrilateral given by its corners.
   */
  public static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft, ResultPoint bottomLeft,
      ResultPoint bottomRight, ResultPoint topRight, int dimensionX, int dimensionY) throws NotFoundException {
    // The source corners go in the order top-left, top-right, bottom-right, bottom-left, while the
    // parameters arrive as top-left, bottom-left, bottom-right, top-right. For a 10 by 10 grid the
    // source points are (0.5,0.5), (9.5,0.5), (9.5,9.5) and (0.5,9.5). The sampler throws
    // NotFoundException when a mapped point falls outside the image.
    return GridSampler.getInstance().sampleGrid(image, dimensionX, dimensionY,
        0.5f, 0.5f, dimensionX - 0.5f, 0.5f, dimensionX - 0.5f, dimensionY - 0.5f, 0.5f, dimensionY - 0.5f,
        topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(),
        bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(), bottomLeft.getY());
  }

  /**
   * Counts black/white changes along the line from one point to the other (Bresenham walk).
   */
  public ResultPointsAndTransitions transitionsBetween(ResultPoint from, ResultPoint to) {
    int fromX = (int) from.getX();
    int fromY = (int) from.getY();
    int toX = (int) to.getX();
    int toY = (int) to.getY();
    // Swapping the axes of a steep line makes x the axis that advances on every step, so no pixel
    // along the line is skipped; every image read swaps the axes back.
    boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
    if (steep) {
      int temp = fromX;
      fromX = fromY;
      fromY = temp;
      temp = toX;
      toX = toY;
      toY = temp;
    }
    int dx = Math.abs(toX - fromX);
    int dy = Math.abs(toY - fromY);
    // The error starts at -dx/2 and gains dy on each step, and y moves when it turns positive.
    // From (0,0) to (4,2): dx is 4 and dy is 2, so the pixels read are (0,0), (1,0), (2,1) and
    // (3,1).
    int error = -dx / 2;
    int ystep = fromY < toY ? 1 : -1;
    int xstep = fromX < toX ? 1 : -1;
    int transitions = 0;
    // Starting from the first pixel's own colour means that pixel adds no transition; only changes
    // along the way are counted.
    boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
    // The loop stops once x equals toX, so the end pixel itself is never read.
    for (int x = fromX, y = fromY; x != toX; x += xstep) {
      boolean isBlack = image.get(steep ? y : x, steep ? x : y);
      if (isBlack != inBlack) {
        transitions++;
        inBlack = isBlack;
      }
      error += dy;
      if (error > 0) {
        // Stops the walk instead of stepping y past the end row.
        if (y == toY) {
          break;
        }
        y += ystep;
        error -= dx;
      }
    }
    // Holds the caller's float points, not the truncated ints.
    return new ResultPointsAndTransitions(from, to, transitions);
  }

  public static final class ResultPointsAndTransitions {
    public final ResultPoint from;
    public final ResultPoint to;
    public final int transitions;

    public ResultPointsAndTransitions(ResultPoint from, ResultPoint to, int transitions) {
      this.from = from;
      this.to = to;
      this.transitions = transitions;
    }
  }

  /**
   * Fewest transitions first.
   */
  public static final class ResultPointsAndTransitionsComparator implements Comparator<ResultPointsAndTransitions> {
    @Override
    public int compare(ResultPointsAndTransitions o1, ResultPointsAndTransitions o2) {
      // The subtraction cannot overflow, because transition counts are never negative.
      return o1.transitions - o2.transitions;
    }
  }
}
