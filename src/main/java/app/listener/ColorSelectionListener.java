/*
 * Subclasses override onColorSelected; the default body ignores the colour.
 */
package app.listener;

/**
 * Told of every colour picked on an app.widget.ColorPickerView.
 */
public abstract class ColorSelectionListener {

    public void onColorSelected(int color) {
    }
}
