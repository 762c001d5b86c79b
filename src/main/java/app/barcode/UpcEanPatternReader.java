package app.barcode;

import app.referrer.ReferrerClient;

/**
 * Pattern length is the 3-bar start guard.
 */
public abstract class UpcEanPatternReader extends ReferrerClient {

    @Override
    public int getPatternLength() {
        return UpcEanReader.START_GUARD.length;
    }

}
