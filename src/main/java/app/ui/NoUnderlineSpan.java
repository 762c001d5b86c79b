/*
 * An underline span whose draw step turns underlining back off, so the consent links show coloured
 * but not underlined.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderlineSpan extends UnderlineSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public NoUnderlineSpan(ConsentFragment consentFragment) {
    }
}
