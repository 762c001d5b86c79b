/*
 * Row holder whose view is inflated through ThemeHelper.inflate, which binds it to the activity's
 * binding variable; its selection lives in the adapter's selected positions.
 */
package app.theme;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.bookmarks.adapter.BookmarkAdapter;
import app.browser.BrowserActivity;
import com.dralatix.neon.R;

public class RuleViewHolder extends RecyclerView.ViewHolder {

    public final BookmarkAdapter adapter;
    public final BrowserActivity activity;

    public RuleViewHolder(
        BrowserActivity activity,
        BookmarkAdapter adapter,
        ViewGroup parent,
        int layout) {
        super(ThemeHelper.inflate(activity, layout, parent, false));
        this.adapter = adapter;
        this.activity = activity;
    }

    public void bind(Object item) {}

    /** Flips the selection of this row and marks it with colorSelectBG while selected. */
    public final void toggleSelection() {
        final int position = getBindingAdapterPosition();
        // A negative position means the holder is no longer bound to an adapter item (NO_POSITION
        // is -1), so nothing changes.
        if (position < 0) return;
        final boolean checked = !adapter.selected.contains(position);
        adapter.setSelected(position, checked);
        // 0 is fully transparent, which removes the highlight.
        itemView.setBackgroundColor(checked ? activity.themeManager.resolveColorAttr(R.attr.colorSelectBG) : 0);
    }
}
