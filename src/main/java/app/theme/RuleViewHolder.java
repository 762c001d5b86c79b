package app.theme;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.bookmarks.adapter.BookmarkAdapter;
import app.browser.BrowserActivity;

public class RuleViewHolder extends RecyclerView.ViewHolder {

    /**
     * The field named adapter holds the BrowserActivity, and listener holds the BookmarkAdapter.
     */
    public final BookmarkAdapter listener;
    public final BrowserActivity adapter;

    public RuleViewHolder(
        BrowserActivity adapter,
        BookmarkAdapter listener,
        ViewGroup parent,
        int layout) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        super(ThemeHelper.inflate(adapter, layout, parent, false));
        this.listener = listener;
        this.adapter = adapter;
    }

    public void bind(Object item) {}
}
