/*
 * Shows a list of choices in a RecyclerView, as checkboxes in multiple mode or radio buttons in
 * single mode, and reports the outcome to a ChoiceListener found by the "bind" argument.
 * newInstance stores the mode and bind key, and onCreate reads them back and points the listener's
 * owner at this dialog. In onViewCreated the listener's onViewReady runs before the adapter is
 * attached, so the listener can fill the choices with addChoice and set texts. Choices live in
 * four parallel lists that share indexes, and the selection sits in checked (multiple) or
 * selectedKey (single), which getSelectedItems reads back. A button press reports through
 * onConfirmed, and onDismiss reports false for other dismissals under its own conditions.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import java.util.ArrayList;

import app.host.ActionRegistry;
import app.theme.ThemeHelper;

public class ChoiceDialog extends BaseDialog {
    public View rootView;
    public boolean multiple;
    /**
     * keys, titles, subtitles and checked are parallel lists indexed alike, so addChoice changes
     * all four together; keys stay unique because a repeated key is updated in place.
     */
    public final ArrayList<String> keys = new ArrayList<>();
    public final ArrayList<String> titles = new ArrayList<>();
    public final ArrayList<String> subtitles = new ArrayList<>();
    /**
     * Holds a flag for every choice in both modes, but only multiple mode reads it, for binding
     * rows and for getSelectedItems.
     */
    public final ArrayList<Boolean> checked = new ArrayList<>();

    /**
     * The key of the chosen row in single mode, or null when none is chosen; rows find it through
     * keys.indexOf, which gives -1 for null.
     */
    public String selectedKey;
    public RecyclerView recyclerView;
    /**
     * Set when a button is pressed, so that onDismiss does not report a second, false result.
     */
    public boolean confirmed = false;

    public ChoiceListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            multiple = args.getBoolean("many");
            requireArguments();
            // The listener comes from the registry by the bind key rather than from the bundle, so
            // it can be missing; onViewCreated then dismisses at once.
            listener = ActionRegistry.choiceListeners.get(args.getString("bind"));
            if (listener != null) listener.owner = this;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * viewId is the view id and textId a string resource id; rootView must already be set.
     */
    public void setTextById(int viewId, int textId) {
        ((TextView) rootView.findViewById(viewId)).setText(requireContext().getString(textId));
    }

    /**
     * Callbacks the dialog drives: onViewReady once the view exists, to fill choices and texts
     * through owner, and onConfirmed with true for the done button and false for drop or for
     * dismissal.
     */
    public abstract static class ChoiceListener {
        public ChoiceDialog owner;

        public abstract void onViewReady();

        public abstract void onConfirmed(boolean confirmed);
    }

    /**
     * Binds rows from the parallel lists; the mode is read again for each holder created and each
     * row bound, and it selects both the layout and the control that is bound.
     */
    public class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public class ChoiceViewHolder extends RecyclerView.ViewHolder {
            public ChoiceViewHolder(View view) {
                super(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getBindingAdapterPosition();
                        ChoiceAdapter adapter = getOuterAdapter();
                        // Multiple mode flips the stored flag and toggles the checkbox only when
                        // it does not already show the new value; for example, flag false and box
                        // unchecked becomes flag true, and the toggle then checks the box.
                        if (adapter.getOuterDialog().multiple) {
                            CheckBox checkBox = view.findViewById(R.id.tick);
                            if (checked.get(position)) {
                                checked.set(position, false);
                                if (!checkBox.isChecked()) return;
                            } else {
                                checked.set(position, true);
                                if (checkBox.isChecked()) return;
                            }
                            checkBox.toggle();
                        } else {
                            RadioButton radioButton = view.findViewById(R.id.radio);
                            ChoiceDialog dialog = adapter.getOuterDialog();
                            // Only the previously selected row's radio is cleared here, and only
                            // if that row is on screen; rows off screen get the right state when
                            // rebound, because onBindViewHolder compares with selectedKey.
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(keys.indexOf(selectedKey));
                            if (holder != null) {
                                RadioButton previousButton = holder.itemView.findViewById(R.id.radio);
                                if (previousButton.isChecked()) previousButton.setChecked(false);
                            }
                            // selectedKey changes before the new radio is toggled, so any rebind
                            // from now on marks only this row.
                            dialog.selectedKey = dialog.keys.get(position);
                            if (!radioButton.isChecked()) radioButton.toggle();
                        }
                    }
                });
            }

            final ChoiceAdapter getOuterAdapter() {
                return ChoiceAdapter.this;
            }
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            View view = viewHolder.itemView;
            TextView titleView = view.findViewById(R.id.title);
            TextView extraView = view.findViewById(R.id.extra);

            String title = titles.get(position);
            String subtitle = subtitles.get(position);

            titleView.setText(title);
            // A null subtitle hides the extra line; rows are recycled, so the other branch must
            // make it visible again.
            if (subtitle == null) extraView.setVisibility(View.GONE);
            else {
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(subtitle);
            }

            if (multiple) {
                CheckBox checkBox = view.findViewById(R.id.tick);
                checkBox.setChecked(checked.get(position));
            } else {
                RadioButton radioButton = view.findViewById(R.id.radio);
                // Calling equals on the row's key means a null selectedKey simply leaves every
                // radio unchecked.
                radioButton.setChecked(keys.get(position).equals(selectedKey));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            int layoutId = multiple ? R.layout.ui_choice_multi : R.layout.ui_choice_single;
            return new ChoiceViewHolder(ThemeHelper.inflate(getHostActivity(), layoutId, viewGroup, false));
        }

       final ChoiceDialog getOuterDialog() {
            return ChoiceDialog.this;
        }
    }

    /**
     * many is stored as "many" (multiple mode) and bind as "bind", the key of the listener in
     * ActionRegistry.choiceListeners.
     */
    public static ChoiceDialog newInstance(boolean many, boolean lazy, String bind) {
        Bundle bundle = new Bundle();
        ChoiceDialog choiceDialog = new ChoiceDialog();
        bundle.putBoolean("many", many);
        bundle.putBoolean("lazy", lazy);
        bundle.putString("bind", bind);
        choiceDialog.setArguments(bundle);
        return choiceDialog;
    }

    /**
     * Multiple mode returns the keys whose flag is true, in list order; single mode returns
     * selectedKey alone, or an empty list when nothing is chosen.
     */
    public ArrayList<String> getSelectedItems() {
        ArrayList<String> selected = new ArrayList<>();
        if (multiple) {
            for (int i = 0; i < checked.size(); i++)
                if (checked.get(i)) selected.add(keys.get(i));
        } else if (selectedKey != null) selected.add(selectedKey);
        return selected;
    }

    /**
     * A known key keeps its position and has its title, subtitle and flag replaced, while a new
     * key is appended; for example, adding "a", then "b", then "a" again with title "A2" leaves
     * keys [a, b] and "A2" at index 0.
     */
    public void addChoice(String key, String title, String subtitle, boolean isChecked) {
        if (keys.contains(key)) {
            titles.set(keys.indexOf(key), title);
            subtitles.set(keys.indexOf(key), subtitle);
            checked.set(keys.indexOf(key), isChecked);
        } else {
            keys.add(key);
            titles.add(title);
            subtitles.add(subtitle);
            checked.add(isChecked);
        }

        // In single mode the last choice added with isChecked true wins; a false flag never clears
        // an earlier selection.
        if (!multiple && isChecked) selectedKey = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return ThemeHelper.inflateWithInflater(getHostActivity(), inflater, R.layout.dialog_choice, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Set first so that setText and setTextById work when the listener calls them from
        // onViewReady.
        rootView = view;
        super.onViewCreated(view, bundle);
        // A listener lost with the process, or never bound, has nothing to fill or report to.
        if (listener == null) {
            dismiss();
            return;
        }
        // Runs before the adapter is set, so choices added here are already counted when the list
        // first lays out.
        listener.onViewReady();
        recyclerView = view.findViewById(R.id.list);
        ChoiceAdapter adapter = new ChoiceAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // One handler serves both buttons: done reports true and drop reports false, and confirmed
        // is set before dismiss so that onDismiss does not report again.
        View.OnClickListener onClickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmed = true;
                listener.onConfirmed(view.getId() == R.id.done);
                dismiss();
            }
        };
        view.findViewById(R.id.drop).setOnClickListener(onClickListener);
        view.findViewById(R.id.done).setOnClickListener(onClickListener);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // A false result is reported on dismissal only if there is a listener, neither button
        // handled it and the state is not saved.
        if (listener != null && !isStateSaved() && !confirmed) listener.onConfirmed(false);
    }

    /**
     * rootView must already be set by onViewCreated, as it must be for setTextById.
     */
    public void setText(int viewId, String text) {
        ((TextView) rootView.findViewById(viewId)).setText(text);
    }
}
