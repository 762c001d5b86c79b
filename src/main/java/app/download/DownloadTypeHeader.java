/*
 * Shows a horizontal row of download-type chips above the downloads list and uses them to filter
 * that list. bind counts downloads per stored type, narrowed by the fragment's search text when
 * there is any, and turns each non-zero count into a Bundle in items. TypeAdapter draws items in
 * that order. A click on a chip writes its type into the fragment's typeFilter and reloads the
 * list. bind must run with a DownloadHeader before clicks take effect, because it sets header,
 * which the click handler and the adapter both read.
 */
package app.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.theme.RuleViewHolder;
import app.theme.ThemeHelper;
import app.browser.BrowserActivity;
import app.ui.DownloadsFragment;
import app.bookmarks.adapter.BookmarkAdapter;

public class DownloadTypeHeader extends RuleViewHolder {

    /**
     * Rebuilt on every bind and read by position from both the adapter and the click handler, so
     * chip positions always match the Bundles' order.
     */
    public final ArrayList<Bundle> items = new ArrayList<>();
    public final TypeAdapter typeAdapter;
    public DownloadsFragment.DownloadHeader header;
    /**
     * Order of this array is the order of the chips; bind maps every entry except All to a stored
     * type code.
     */
    public final int[] typeLabels = new int[]{
            R.string.dm_type_all,
            R.string.dm_type_image,
            R.string.dm_type_audio,
            R.string.dm_type_video,
            R.string.dm_type_apps,
            R.string.dm_type_document,
            R.string.dm_type_archive,
            R.string.dm_type_text,
            R.string.dm_type_page,
            R.string.dm_type_code,
            R.string.dm_type_other,
    };

    public DownloadTypeHeader(BrowserActivity activity, BookmarkAdapter adapter, ViewGroup parent) {
        super(activity, adapter, parent, R.layout.element_download_head);

        RecyclerView list = itemView.findViewById(R.id.list);
        typeAdapter = new TypeAdapter();
        list.setAdapter(typeAdapter);
        // Horizontal layout keeps the chips on one scrolling row.
        list.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), RecyclerView.HORIZONTAL, false));
    }

    @Override
    public void bind(Object item) {
        // Cleared before the type check, so binding anything other than a DownloadHeader leaves an
        // empty row while header keeps its previous value.
        items.clear();
        if (item instanceof DownloadsFragment.DownloadHeader) {
            header = (DownloadsFragment.DownloadHeader) item;
            SQLiteOpenHelper db = activity.downloadsDb;
            String query = header.fragment.searchQuery;
            // count downloads per type, filtered by the search query when one is set
            HashMap<Integer, Integer> typeMap = new HashMap<>();
            Cursor cursor;
            // A query that is null or only whitespace counts as no filter; otherwise % on both
            // sides turns it into a substring match on name or host.
            if (query != null && query.trim().length() != 0) {
                String pattern = "%" + query + "%";
                cursor = db.getReadableDatabase()
                        .rawQuery("SELECT type, COUNT(type) FROM downloads WHERE name LIKE ? OR host LIKE ? GROUP BY type",
                        new String[]{pattern, pattern});
            } else {
                cursor = db.getReadableDatabase()
                        .rawQuery("SELECT type, COUNT(type) FROM downloads GROUP BY type", null);
            }
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // does nothing and no chips are made.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                typeMap.put(cursor.getInt(0), cursor.getInt(1));
                cursor.moveToNext();
            }
            cursor.close();
            // All shows the sum of every group, e.g. counts {4:3, 7:2} give 5.
            int totalSize = 0;
            for (int i : typeMap.values()) {
                totalSize += i;
            }

            for (int label : typeLabels) {
                // Integer rather than int because typeMap.get returns null for a type with no
                // rows; the check before adding handles that null.
                Integer size = 0;
                // Stays -1 only for All, which also serves as that chip's type when it is clicked.
                int type = -1;
                if (label == R.string.dm_type_all) {
                    size = totalSize;
                } else if (label == R.string.dm_type_image) {
                    type = 4;
                    size = typeMap.get(type);
                } else if (label == R.string.dm_type_audio) {
                    type = 5;
                    size = typeMap.get(type);
                } else if (label == R.string.dm_type_video) {
                    type = 6;
                    size = typeMap.get(type);
                } else if (label == R.string.dm_type_apps) {
                    type = 9;
                    size = typeMap.get(type);
                } else if (label == R.string.dm_type_document) {
                    type = 7;
                    size = typeMap.get(type);
                } else if (label == R.string.dm_type_archive) {
                    type = 8;
                    size = typeMap.get(type);
                } else if (label == R.string.dm_type_text) {
                    type = 1;
                    size = typeMap.get(type);
                } else if (label == R.string.dm_type_page) {
                    type = 3;
                    size = typeMap.get(type);
                } else if (label == R.string.dm_type_code) {
                    type = 2;
                    size = typeMap.get(type);
                } else if (label == R.string.dm_type_other) {
                    type = 0;
                    size = typeMap.get(type);
                }

                // Fallback icon, used only by All, since every other label sets a type and takes
                // its icon from the downloads database.
                int icon = R.drawable.fa_solid_box_archive;
                if (type > -1) {
                    icon = activity.downloadsDb.iconForType(type);
                }

                // Only positive counts make a chip, so counts {4:3, 7:2} produce All (5), image
                // (3) and document (2), in typeLabels order.
                if (size != null && size > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", activity.getString(label));
                    bundle.putInt("icon", icon);
                    bundle.putString("size", String.valueOf(size));
                    bundle.putInt("type", type);
                    items.add(bundle);
                }
            }
        }
        // Called on every bind, including when items was only cleared, so stale chips never
        // remain.
        typeAdapter.notifyDataSetChanged();
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView label;

        public TypeViewHolder(ViewGroup parent) {
            super(ThemeHelper.inflate(activity, R.layout.element_download_head_item, parent, false));
            View v = itemView;
            icon = v.findViewById(R.id.icon);
            label = v.findViewById(R.id.name);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adapter position indexes items directly, which holds because the adapter has
                    // no other rows.
                    Bundle bundle = outer().items.get(getBindingAdapterPosition());

                    // header is null until a DownloadHeader has been bound; clicks before then do
                    // nothing.
                    if (header != null) {
                        int type = bundle.getInt("type");
                        // Selection is cleared and the bars refreshed before the filter changes,
                        // then the list reloads with the new type; the All chip sets typeFilter to
                        // -1.
                        header.fragment.adapter.selectedItems.clear();
                        header.fragment.updateBars();
                        header.fragment.typeFilter = type;
                        DownloadsFragment.loadDownloads(header.fragment, true);
                    }
                }
            });
        }

        /**
         * Gives the listener the enclosing instance, since inside the anonymous class this is the
         * listener.
         */
        final DownloadTypeHeader outer() {
            return DownloadTypeHeader.this;
        }
    }

    public class TypeAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TypeViewHolder typeHolder = (TypeViewHolder) holder;
            Bundle bundle = items.get(position);

            // A chip is highlighted when its type equals the fragment's current filter, so All is
            // highlighted when typeFilter is -1.
            typeHolder.itemView.setSelected(header != null && header.fragment.typeFilter == bundle.getInt("type"));
            typeHolder.icon.setImageResource(bundle.getInt("icon"));
            typeHolder.label.setText(bundle.getString("name"));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TypeViewHolder(parent);
        }
    }
}
