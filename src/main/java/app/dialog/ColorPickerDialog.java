/*
 * Lets the user pick a color from a ColorPickerView, from a fixed set (system, white, black) or
 * from a history of earlier picks stored in SQLite, and hands the result to a ColorCallback found
 * by the "bind" argument. The optional "hint" argument is the initial color; onViewCreated wires
 * every control and starts the picker at that color, or else at the theme's light or dark color.
 * setCurrentColor keeps selectedColor and both preview tints in step with the picker and with
 * history taps. Each button that ends the dialog sets submitted, dismisses and then calls the
 * callback, and onDismiss reports initialColor when none of them did.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import java.util.ArrayList;

import app.browser.BrowserActivity;
import app.listener.ColorSelectionListener;
import app.host.ActionRegistry;
import app.theme.ThemeHelper;
import app.theme.UiUtils;
import app.widget.ColorPickerView;

public class ColorPickerDialog extends BaseDialog {
    /**
     * Colors ordered newest first; loadHistory replaces the whole list, and the adapter's
     * positions index it directly.
     */
    public ArrayList<Integer> history = new ArrayList<>();

    /**
     * Created in onCreate, so it is ready before any history is loaded or saved.
     */
    public ColorDbHelper dbHelper;

    /**
     * Null when no "hint" was given; it is the result for the return button, for the choose button
     * when nothing was selected, and for a dismissal without a button.
     */
    public Integer initialColor = null;
    /**
     * Tracks the color last shown in the preview; onViewCreated sets it to the start color, so it
     * is no longer null once the view exists.
     */
    public Integer selectedColor = null;
    public ColorCallback callback;
    /**
     * Set by each button that ends the dialog, so that onDismiss does not call the callback a
     * second time.
     */
    public boolean submitted = false;

    public ColorPickerView colorPicker;
    public View paletteView;
    public View historyView;

    public RecyclerView colorList;
    public View noneView;
    public ColorAdapter adapter;
    public View middleView;
    public View chooseView;


    /**
     * The color value is the primary key, so each color has one row, and unx holds a time in
     * seconds, indexed for ordering by recency. An upgrade drops and recreates the table, which
     * discards the stored history.
     */
    public static class ColorDbHelper extends SQLiteOpenHelper {
        public ColorDbHelper(Context context) {
            super(context, "colors.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE clrs (clr INTEGER NOT NULL PRIMARY KEY, unx INTEGER)");
            db.execSQL("CREATE INDEX unix ON clrs (unx)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP INDEX IF EXISTS unix");
            db.execSQL("DROP TABLE IF EXISTS clrs");
            onCreate(db);
        }

        /**
         * A null color deletes every row; otherwise only the row for that color is deleted. Either
         * way the number of rows removed is returned.
         */
        public int deleteColors(Integer color) {
            if (color == null) return getWritableDatabase().delete("clrs", null, null);
            return getWritableDatabase().delete("clrs", "clr = ?", new String[]{String.valueOf(color)});
        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public View colorView;

        public ColorViewHolder(ViewGroup viewGroup) {
            super(ThemeHelper.inflate(getBrowserActivity(), R.layout.element_color_item, viewGroup, false));
            colorView = itemView.findViewById(R.id.color);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a history entry goes back to the palette with that color loaded into
                    // both the picker and the preview.
                    paletteView.setVisibility(View.VISIBLE);
                    historyView.setVisibility(View.GONE);

                    int color = getOuterDialog().history.get(getBindingAdapterPosition());
                    colorPicker.setColor(color);
                    setCurrentColor(color);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getBindingAdapterPosition();
                    // position is an int, so this removes by position and passes the removed color
                    // on for deletion from the database.
                    dbHelper.deleteColors(history.remove(position));
                    // The adapter is told about the single removal so the grid stays in step with
                    // history, and updateVisibility shows the empty view once the last color is
                    // gone.
                    adapter.notifyItemRemoved(position);
                    updateVisibility();
                    return true;
                }
            });
        }

        final ColorPickerDialog getOuterDialog() {
            return ColorPickerDialog.this;
        }
    }

    public class ColorAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return ColorPickerDialog.this.history.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ColorViewHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((ColorViewHolder) viewHolder).colorView.setBackgroundTintList(ColorStateList.valueOf(ColorPickerDialog.this.history.get(position)));
        }
    }

    /**
     * Receives the picked color as an Integer; the system button sends null, and initialColor may
     * also be null.
     */
    public abstract static class ColorCallback {
        public abstract void onColorPicked(Integer color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        dbHelper = new ColorDbHelper(getContext());
        Bundle args = getArguments();
        if (args != null) {
            // Checked with containsKey because getInt returns 0 for a missing key, which could not
            // be told apart from a stored color of 0.
            if (args.containsKey("hint"))
                initialColor = args.getInt("hint");
            requireArguments();
            // Found in the registry by the bind key; the exit paths and onDismiss all call it.
            callback = ActionRegistry.colorListeners.get(args.getString("bind"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paletteView = view.findViewById(R.id.P);
        historyView = view.findViewById(R.id.H);
        colorList = view.findViewById(R.id.color_list);
        noneView = view.findViewById(R.id.color_none);
        // History is shown as a grid six cells wide.
        colorList.setLayoutManager(new GridLayoutManager(getContext(), 6));
        colorList.setAdapter(adapter = new ColorAdapter());
        colorPicker = view.findViewById(R.id.color_picker);
        middleView = view.findViewById(R.id.color_middle);
        chooseView = view.findViewById(R.id.color_choose);

        View returnButton = view.findViewById(R.id.color_return);
        ImageView backupView = view.findViewById(R.id.color_backup);
        View systemView = view.findViewById(R.id.color_system);
        View whiteView = view.findViewById(R.id.color_ffffff);
        View blackView = view.findViewById(R.id.color_000000);

        view.findViewById(R.id.color_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paletteView.setVisibility(View.GONE);
                historyView.setVisibility(View.VISIBLE);
                // The history is read from the database again each time the view is opened, so it
                // reflects the latest saves and deletions.
                loadHistory(ColorPickerDialog.this);
            }
        });
        view.findViewById(R.id.color_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paletteView.setVisibility(View.VISIBLE);
                historyView.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.color_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only shows a message; clearing the history takes a long press.
                getBrowserActivity().settings.showToastResource( R.string.color_delete_all);
            }
        });
        view.findViewById(R.id.color_delete).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Passing null clears the whole table, and the reload that follows empties the
                // grid and shows the empty view.
                dbHelper.deleteColors(null);
                loadHistory(ColorPickerDialog.this);
                getBrowserActivity().settings.showToastResource( R.string.color_deleted_all);
                return true;
            }
        });
        colorPicker.setColorSelectionListener(new ColorSelectionListener() {
            @Override
            public void onColorSelected(int color) {
                setCurrentColor(color);
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // submitted is set before dismiss so that onDismiss does not also report; this
                // button always returns the initial color, whatever was picked.
                submitted = true;
                dismiss();
                callback.onColorPicked(initialColor);
            }
        });
        systemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWith(ColorPickerDialog.this, null);
            }
        });
        whiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWith(ColorPickerDialog.this, getBrowserActivity().themeManager.getColorRes(R.color.light));
            }
        });
        blackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWith(ColorPickerDialog.this, getBrowserActivity().themeManager.getColorRes(R.color.dark));
            }
        });
        chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer color = selectedColor;
                // A null or 0 color is neither added to the history nor refreshed there, but it is
                // still returned below.
                if (color != null && color != 0) {
                    // Add the color to the history, or refresh its time if it is already stored.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("clr", color);
                    contentValues.put("unx", UiUtils.currentTimeSeconds());
                    // With CONFLICT_IGNORE, for a color already stored the insert returns -1, and
                    // only its time is updated, moving it to the front of the history.
                    if (db.insertWithOnConflict("clrs", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                        db.update("clrs", contentValues, "clr = ?", new String[]{"" + color});
                    }
                }
                Integer picked = selectedColor;
                // Without any selection the initial color is returned instead.
                if (picked == null) picked = initialColor;
                submitted = true;
                dismiss();
                callback.onColorPicked(picked);
            }
        });

        // Starts at the hint color, or else at the theme's dark color in night mode and its light
        // color otherwise.
        int startColor = initialColor == null
                ? getBrowserActivity().themeManager.getColorRes(getBrowserActivity().themeManager.isNightMode(null) ? R.color.dark : R.color.light)
                : initialColor;
        colorPicker.setColor(startColor);
        setCurrentColor(startColor);
        // The return button shows the start color, and its icon is tinted light on a dark color
        // and dark on a light one, so that it stays visible.
        returnButton.setBackgroundTintList(ColorStateList.valueOf(startColor));
        backupView.setColorFilter(getBrowserActivity().themeManager.getColorRes(ThemeHelper.isDarkColor(startColor) ? R.color.light : R.color.dark));
    }

    /**
     * submitted is set before dismiss so that onDismiss skips its own report, and the callback
     * then receives color, which may be null.
     */
    public static void finishWith(ColorPickerDialog dialog, Integer color) {
        dialog.submitted = true;
        dialog.dismiss();
        dialog.callback.onColorPicked(color);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public final BrowserActivity getBrowserActivity() {
        return (BrowserActivity) getActivity();
    }

    /**
     * Reads every stored color newest first by unx. On an empty table isAfterLast is already true
     * after moveToFirst, so the loop does not run and the list comes back empty. The list is then
     * replaced, the adapter refreshed and the empty view updated.
     */
    public static void loadHistory(ColorPickerDialog dialog) {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        Cursor cursor = dialog.dbHelper.getReadableDatabase().rawQuery("SELECT clr FROM clrs ORDER BY unx DESC", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            colors.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        dialog.history = colors;
        dialog.adapter.notifyDataSetChanged();
        dialog.updateVisibility();
    }

    /**
     * The grid is shown when there is at least one color, and the "none" view otherwise.
     */
    public final void updateVisibility() {
        if (history.size() > 0) {
            colorList.setVisibility(View.VISIBLE);
            noneView.setVisibility(View.GONE);
        } else {
            colorList.setVisibility(View.GONE);
            noneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the color and tints both the middle preview and the choose button with it, so the
     * choose button shows what it will return.
     */
    public final void setCurrentColor(int color) {
        selectedColor = color;
        middleView.setBackgroundTintList(ColorStateList.valueOf(color));
        chooseView.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getHostActivity(), inflater, R.layout.dialog_color, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal that no button handled reports initialColor, so the caller still receives a
        // result.
        if (!submitted) callback.onColorPicked(initialColor);
    }
}
