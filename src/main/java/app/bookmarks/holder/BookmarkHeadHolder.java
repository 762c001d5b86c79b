/*
 * Shows the folder path as a horizontal list held in pathIds. bind asks the screen for the path
 * through the adapter's onItemAction("path"), the inner PathAdapter turns each id into a folder
 * name from bookmarksDb, and a tap sends the chosen id back through onItemAction. The holder,
 * PathAdapter and the click listener all read the same pathIds list.
 */
package app.bookmarks.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import java.util.ArrayList;

import app.bookmarks.BookmarkDatabase;
import app.bookmarks.adapter.BookmarkAdapter;
import app.browser.BrowserActivity;
import app.theme.RuleViewHolder;
import app.theme.ThemeHelper;

/**
 * First row of a folder: the path from the top level down to the open folder. A tap on a part
 * opens that folder.
 */
public class BookmarkHeadHolder extends RuleViewHolder {
  public final ArrayList<Integer> pathIds = new ArrayList<>();
  public final RecyclerView pathList;
  public final PathAdapter pathAdapter = new PathAdapter();

  public BookmarkHeadHolder (final BrowserActivity activity, final BookmarkAdapter adapter, final ViewGroup parent) {
    super(activity, adapter, parent, R.layout.element_bookmark_head);
    pathList = itemView.findViewById(R.id.list);
    pathList.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), RecyclerView.HORIZONTAL, false));
    pathList.setAdapter(pathAdapter);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void bind (final Object item) {
    pathIds.clear();
    final Object path = adapter.onItemAction("path");
    // Any answer other than an ArrayList leaves the path empty.
    if (path instanceof ArrayList) {
      pathIds.addAll((ArrayList<Integer>) path);
    }
    pathAdapter.notifyDataSetChanged();
    // the open folder is the last part
    if (pathIds.size() > 0) pathList.scrollToPosition(pathIds.size() - 1);
  }

  public class PathAdapter extends RecyclerView.Adapter<PathHolder> {
    @Override
    public int getItemCount () {
      return pathIds.size();
    }

    @NonNull
    @Override
    public PathHolder onCreateViewHolder (@NonNull final ViewGroup parent, final int viewType) {
      return new PathHolder(parent);
    }

    @Override
    public void onBindViewHolder (@NonNull final PathHolder holder, final int position) {
      final int id = pathIds.get(position);
      // The id -1 stands for the top level and is not looked up in the database.
      if (id == -1) {
        holder.name.setText(R.string.bm_all_bookmarks);
      } else {
        final BookmarkDatabase.Bookmark folder = activity.bookmarksDb.getBookmark(id);
        if (folder != null) {
          holder.name.setText(folder.name);
        } else {
          // An id with no stored folder still gets a part, labelled as unknown.
          holder.name.setText(R.string.bm_unknown);
        }
      }
    }
  }

  public class PathHolder extends RecyclerView.ViewHolder {
    public final TextView name;

    public PathHolder (final ViewGroup parent) {
      super(ThemeHelper.inflate(activity, R.layout.element_bookmark_head_item, parent, false));
      name = itemView.findViewById(R.id.name);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (final View view) {
          // -1 is RecyclerView.NO_POSITION, which is given while the part is not bound, so such
          // taps are dropped.
          final int position = getBindingAdapterPosition();
          // The folder id goes to onItemAction as an Integer, whereas bind asks with the String
          // "path".
          if (position > -1) adapter.onItemAction(pathIds.get(position));
        }
      });
    }
  }
}
