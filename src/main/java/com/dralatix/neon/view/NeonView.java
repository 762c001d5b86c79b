/*
 * Subclass of WebView that adds only the two constructors, so it can be created both from code and
 * by layout inflation.
 */
package com.dralatix.neon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The page view of a browser tab (fragment_tab), the app's own WebView. */
public class NeonView extends WebView {

  public NeonView (final Context context) {
    super(context);
  }

  public NeonView (final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
}
