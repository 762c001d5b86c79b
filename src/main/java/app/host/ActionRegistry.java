/*
 * Holds one static map per dialog kind, from a bind key to that dialog's callback. Interface
 * fields are implicitly public static final, so each map is a single process-wide HashMap with no
 * locking. TabFragment uses its tab code as the key, so a second dialog of the same kind from that
 * tab replaces the earlier callback.
 */
package app.host;

import java.util.HashMap;

import app.dialog.BookmarkDialog;
import app.dialog.ChoiceDialog;
import app.dialog.ColorPickerDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ContextMenuFragment;
import app.dialog.HttpAuthDialog;
import app.dialog.PromptDialog;
import app.dialog.SliderDialog;

/**
 * Dialog callbacks, kept by the "bind" argument a dialog is opened with. The opener puts its
 * callback here and the dialog takes it out again, so the link outlives a recreated dialog.
 */
public interface ActionRegistry {

    HashMap<String, ColorPickerDialog.ColorCallback> colorListeners = new HashMap<>();

    HashMap<String, ContextMenuFragment.MenuSource> menuSources = new HashMap<>();

    HashMap<String, ConfirmDialog.ConfirmListener> confirmListeners = new HashMap<>();

    HashMap<String, ChoiceDialog.ChoiceListener> choiceListeners = new HashMap<>();

    HashMap<String, PromptDialog.PromptCallback> promptCallbacks = new HashMap<>();

    HashMap<String, HttpAuthDialog.AuthCallback> authCallbacks = new HashMap<>();

    HashMap<String, SliderDialog.SliderCallback> sliderCallbacks = new HashMap<>();

    HashMap<String, BookmarkDialog.BookmarkCallback> bookmarkCallbacks = new HashMap<>();
}
