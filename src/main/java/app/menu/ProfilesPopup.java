/*
 * Shows a fixed-width popup listing the profiles from the activity's profile database, plus a
 * settings entry, and the constructor displays it at once. ProfileAdapter binds rows from the
 * profiles list captured at construction. Tapping a row or the settings entry dismisses the popup
 * with the exit animation and starts a ProfileSwitchTask. A row passes its user value to the task,
 * and the settings entry passes null.
 */
package app.menu;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import java.util.ArrayList;

import app.bookmarks.ProfileDatabase.Profile;
import app.browser.BrowserActivity;
import app.theme.ImageLoader;
import app.theme.ThemeHelper;
import app.theme.UiUtils;

public class ProfilesPopup {

    public final PopupWindow popup;
    public final ArrayList<Profile> profiles;
    public final BrowserActivity activity;

    public ProfilesPopup(BrowserActivity context, View anchor, boolean alignStart) {
        this.activity = context;
        // Read once here. The adapter and the row click handlers index into this same list, so it
        // is not refreshed while the popup is open.
        this.profiles = context.profilesDb.listProfiles(true);

        ViewGroup inner = (ViewGroup) ThemeHelper.inflateWithInflater(activity, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.menu_profile, null, false);
        this.popup = new PopupWindow(inner);

        RecyclerView recyclerView = inner.findViewById(R.id.profiles_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context.getApplicationContext()));
        recyclerView.setAdapter(new ProfileAdapter());

        inner.findViewById(R.id.profiles_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit animation is set just before dismiss so that it applies to this
                // closing.
                popup.setAnimationStyle(R.style.ProfilesMenuExit);
                popup.dismiss();
                // A null profile name makes the task open the profile manager screen.
                new ProfileSwitchTask(ProfilesPopup.this, null).start();
            }
        });

        inner.setClipToOutline(true);
        inner.measure(0, 0);

        // Width is fixed at 200 dp, and only the height comes from the measured content.
        this.popup.setWidth((int) UiUtils.dpToPx(200, context.getApplicationContext()));
        this.popup.setHeight(inner.getMeasuredHeight());
        this.popup.setElevation(10);
        this.popup.setTouchable(true);
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        // A tap on the popup's own background, outside any row or button that handles its own
        // click, closes the popup.
        this.popup.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.popup.setOverlapAnchor(true);
        }

        final int padding = (int) context.getApplicationContext().getResources().getDimension(R.dimen.global_padding_full);
        // alignStart picks the side: either the start edge shifted right by padding, or the end
        // edge shifted left by it.
        this.popup.showAsDropDown(anchor, alignStart ? padding : -padding, padding, alignStart ? Gravity.START : Gravity.END);
    }

    public class ProfileAdapter extends RecyclerView.Adapter<ProfileViewHolder> {

        @Override
        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProfileViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ProfileViewHolder holder, int position) {
            Profile current = profiles.get(position);
            // A user value of Z selects the incognito icon and any other value the user icon. This
            // is a placeholder that the decoded image may replace.
            holder.icon.setImageResource(current.user.equals("Z") ? R.drawable.icon_incognito : R.drawable.icon_user);
            // ProfileIconCallback replaces the icon only when decoding yields a drawable.
            ImageLoader.decodeAndShow(activity, current.icon, new ProfileIconCallback(this, holder));
            holder.title.setText(current.name);
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;

        public ProfileViewHolder(ViewGroup parent) {
            super(ThemeHelper.inflate(activity, R.layout.element_menu_profile_item, parent, false));
            this.icon = itemView.findViewById(R.id.image);
            this.title = itemView.findViewById(R.id.title);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfilesPopup parent = getOwner();
                    // The adapter position is read at click time rather than stored at bind time,
                    // so a recycled holder maps to the row it now shows.
                    String profile = parent.profiles.get(getBindingAdapterPosition()).user;
                    parent.popup.setAnimationStyle(R.style.ProfilesMenuExit);
                    parent.popup.dismiss();
                    new ProfileSwitchTask(parent, profile).start();
                }
            });
        }

        final ProfilesPopup getOwner() {
            return ProfilesPopup.this;
        }

    }
}
