package app.ui;

import app.dialog.PromptDialog;

/**
 * Callbacks the tab registers for the page's own dialogs.
 */
public final class Tab {

    /**
     * A prompt opened by a page. PromptDialog reports every dismissal without a submit to it as a
     * refusal, so the page's pending result is always answered.
     */
    public static abstract class DefaultCallback extends PromptDialog.PromptCallback {
    }
}
