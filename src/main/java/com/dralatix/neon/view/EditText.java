/*
 * Subclass of AppCompatEditText that adds only the two constructors, so it can be created both
 * from code (context only) and by layout inflation (context plus attributes).
 */
package com.dralatix.neon.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's text field, used by the layouts in place of the framework one. */
public class EditText extends AppCompatEditText {

  public EditText (final Context context) {
    super(context);
  }

  public EditText (final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
}
