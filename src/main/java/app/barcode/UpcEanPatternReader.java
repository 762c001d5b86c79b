/*
 * Reports the start guard's width, three modules, as the pattern length.
 */
package app.barcode;

public abstract class UpcEanPatternReader extends UpcEanReader {

    public int getPatternLength() {
        return UpcEanReader.START_GUARD.length;
    }

}
