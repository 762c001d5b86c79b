/*
 * Shows the icons offered by a remote list in a four-column grid, and saves the tapped one as the
 * icon of the ProfileManager's iconTarget. loadIcons fetches the list on a plain thread and hands
 * it to the UI thread, which refills icons and switches the load state. IconAdapter reads icons
 * for its count and rows, and a row's click passes that row's address to pickIcon. pickIcon loads
 * the image bytes through the shared ImageLoader, stores and saves them on the profile, tells the
 * manager's hostCallback, and navigates back.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;
import com.dralatix.neon.ui.activity.ProfileManager;

import org.json.JSONArray;

import java.util.ArrayList;

import app.bookmarks.ProfileDatabase;
import app.databinding.PicturesBinding;
import app.dialog.DialogClickListener;
import app.theme.ImageLoader;
import app.theme.ThemeHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Picture screen of the profile manager. It lists the icons the service offers; the one tapped
 * becomes the icon of the manager's iconTarget, and the screen goes back to the profile list.
 */
public class ProfilesHost extends ElevatedFragment {
  /**
   * Kept so that the load state can be posted to its queue after a fetch.
   */
  public View rootView;
  public IconAdapter iconAdapter;
  /**
   * Icon addresses, in the order the service lists them. Changed only on the UI thread.
   */
  public final ArrayList<String> icons = new ArrayList<>();
  /**
   * Created in onViewCreated; row binding and pickIcon both need it.
   */
  public ImageLoader imageLoader;

  /**
   * Told when a profile has been saved with a new icon.
   */
  public interface Callback {
    default void onIconChanged(ProfileDatabase.Profile profile) {}
  }

  /**
   * The cast happens on each call, and the result is null once the fragment is detached, which
   * pickIcon checks.
   */
  public final ProfileManager getMainHost() {
    return (ProfileManager) getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return ThemeHelper.inflateWithInflater(getMainHost(), inflater, R.layout.fragment_pictures, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    rootView = view;
    // The head row with the back arrow returns to the profile list.
    PicturesBinding binding = DataBindingUtil.getBinding(view);
    binding.container.setOnClickListener(new DialogClickListener(this, 2));
    imageLoader = new ImageLoader(getMainHost());
    RecyclerView list = view.findViewById(R.id.pictures_list);
    // Four icons per row.
    list.setLayoutManager(new GridLayoutManager(getMainHost().getApplicationContext(), 4));
    list.setAdapter(iconAdapter = new IconAdapter());
    loadIcons();
  }

  /**
   * Fetches the icon list off the UI thread; the load area shows until it arrives, or the failure
   * text when it cannot be had.
   */
  public final void loadIcons() {
    // State 0 is applied at once on the calling thread before the fetch starts. The result later
    // posts 1 for a non-empty list, or -1 for an empty one.
    new LoadingStateUpdater(this, 0).run();
    new Thread() {
      @Override
      public void run() {
        super.run();
        // Filled only on the worker thread and copied into icons on the UI thread, so the
        // adapter's list is never changed off the UI thread.
        final ArrayList<String> found = new ArrayList<>();
        try {
          Request request = new Request.Builder().url("https://api.service.example/icons.json").build();
          try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any status other than 200 leaves found empty, which shows the failure state just as
            // an exception does.
            if (response.code() == 200 && response.body() != null) {
              // If an element fails to read, the catch keeps the entries added before it, so a
              // partial list can still be shown.
              JSONArray array = new JSONArray(response.body().string());
              for (int i = 0; i < array.length(); i++) found.add(array.getString(i));
            }
          }
        } catch (Exception e) {
          // an unreachable service or a bad reply leaves the list empty
        }
        // If the activity is gone by the time the request ends, the result is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            icons.clear();
            icons.addAll(found);
            // Posted to the root view, so the state switch runs after the list has been refilled
            // in this runnable.
            rootView.post(new LoadingStateUpdater(ProfilesHost.this, found.isEmpty() ? -1 : 1));
          }
        });
      }
    }.start();
  }

  /**
   * Stores the picked icon's SVG in the target profile, then goes back to the list.
   */
  public final void pickIcon(String link) {
    imageLoader.loadImage(link, new ImageLoader.LoadCallback() {
      @Override
      public void onLoaded(Drawable drawable, byte[] blob, String url) {
        ProfileManager manager = getMainHost();
        // If the image failed or there is no target, nothing is stored and the picker stays open.
        if (manager == null || blob == null || drawable == null || manager.iconTarget == null) return;
        manager.iconTarget.icon = blob;
        // hostCallback and the return to PROFILES run only when saveProfile reports true.
        if (manager.database.saveProfile(manager.iconTarget)) {
          if (manager.hostCallback != null) manager.hostCallback.onIconChanged(manager.iconTarget);
          manager.navigate("PROFILES");
        }
      }
    });
  }

  public class IconHolder extends RecyclerView.ViewHolder {
    public final ImageView picture;

    public IconHolder(ViewGroup parent) {
      super(ThemeHelper.inflate(getMainHost(), R.layout.element_profile_picture_item, parent, false));
      picture = itemView.findViewById(R.id.picture);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is read at click time, so the address matches the row the holder shows
          // now.
          pickIcon(icons.get(getAdapterPosition()));
        }
      });
    }
  }

  public class IconAdapter extends RecyclerView.Adapter<IconHolder> {
    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new IconHolder(parent);
    }

    @Override
    public int getItemCount() {
      return icons.size();
    }

    @Override
    public void onBindViewHolder(final IconHolder holder, int position) {
      final String link = icons.get(position);
      // Clearing first keeps a recycled holder from showing its old icon while the new one loads.
      holder.picture.setImageDrawable(null);
      imageLoader.loadImage(link, new ImageLoader.LoadCallback() {
        @Override
        public void onLoaded(Drawable drawable, byte[] blob, String url) {
          // A recycled holder may show another icon by now.
          if (holder.getAdapterPosition() > -1 && link.equals(icons.get(holder.getAdapterPosition())))
            holder.picture.setImageDrawable(drawable);
        }
      });
    }
  }
}
