package app.ui;

import app.dialog.ConfirmDialog;

/**
 * Dialog callback kinds with a stricter contract than the plain ones.
 */
public final class Prompts {

  /**
   * A confirm listener that hears every way its dialog closes: a dismissal without a button is
   * reported as a refusal, even while the dialog is only being recreated.
   */
  public abstract static class ConfirmableDialog extends ConfirmDialog.ConfirmListener {
  }
}
