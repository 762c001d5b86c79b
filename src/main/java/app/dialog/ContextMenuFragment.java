/*
 * Shows a context menu dialog for a link or image taken from a page. It reads url, title and src
 * from the bound MenuSource, works out which numbered actions apply, and lists them through
 * LabelAdapter. Tapping a row sends its action id to performAction, which does one of three
 * things: finishes at once and closes the dialog, swaps the list for a profile chooser, or shows a
 * loading view and hands the work to HeaderFetchThread, DownloadThread or ReverseImageSearchTask,
 * which close the dialog later. The integer ids 1 to 14 tie onViewCreated, LabelAdapter and
 * performAction together, so adding an action means touching all three.
 */
package app.dialog;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralatix.neon.R;

import java.util.ArrayList;

import app.bookmarks.ProfileDatabase;
import app.browser.BrowserActivity;
import app.host.ActionRegistry;
import app.theme.DownloadHelper;
import app.theme.ImageLoader;
import app.theme.ThemeHelper;
import app.theme.UiUtils;
import app.theme.WebViewDataMigrator;

public class ContextMenuFragment extends BaseDialog {
    private View rootView;
    String url;
    String title;
    String src;
    /**
     * Looked up in onCreate from ActionRegistry.menuSources by the "bind" argument. It supplies
     * page info, referrer, user agent and host, and it receives the notifyActionDone and
     * removeItem callbacks.
     */
    MenuSource source;
    /**
     * Filled only when the profile action (3) runs, and read by ProfileAdapter and the
     * ProfileHolder click handler.
     */
    private final ArrayList<ProfileDatabase.Profile> profiles = new ArrayList<>();
    /**
     * Action ids in display order. LabelAdapter maps each id to a label string, and row clicks map
     * an adapter position back to its id through this same list.
     */
    private final ArrayList<Integer> menuItems = new ArrayList<>();

    /**
     * Implemented by whatever opened the menu. getPageInfo supplies a Bundle with optional "url",
     * "title" and "src" strings and an optional "unix" long.
     */
    public static abstract class MenuSource {
        public abstract void notifyActionDone();
        public abstract void removeItem();
        public abstract Bundle getPageInfo();
        public abstract String getUserAgent();
        public abstract String getReferrer();
        public abstract String getHost();
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. The result map is ignored and the write permission is
     * rechecked through settings. If it was granted, pendingAction is replayed, and this time it
     * passes the permission check in performAction.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            if (getMainActivity().settings.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                performAction(this, this.pendingAction);
            } else {
                getMainActivity().settings.showToastResource(R.string.dm_no_perm);
            }
    });
    /**
     * Holds the download action (8 or 13) that is waiting on the permission result.
     */
    private Integer pendingAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "bind" argument names the registry entry for the MenuSource. Without arguments,
        // source stays null.
        if (getArguments() != null) {
            requireArguments();
            source = ActionRegistry.menuSources.get(getArguments().getString("bind"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        rootView = view;
        super.onViewCreated(view, savedInstanceState);
        Bundle pageInfo = source.getPageInfo();
        ImageView icon = view.findViewById(R.id.icon);
        TextView name = view.findViewById(R.id.name);
        TextView link = view.findViewById(R.id.link);
        RecyclerView recycler = view.findViewById(R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(getFragmentHost().getApplicationContext()));
        recycler.setAdapter(new LabelAdapter());
        url = pageInfo.getString("url");
        title = pageInfo.getString("title");
        src = pageInfo.getString("src");
        // Blank or whitespace-only values count as absent. For example, a title of "  " is neither
        // shown in the header nor enables copy name (5).
        url = url != null && url.trim().length() > 0 ? url : null;
        title = title != null && title.trim().length() > 0 ? title : null;
        src = src != null && src.trim().length() > 0 ? src : null;
        Bitmap favicon = null;
        if (url != null) {
            link.setText(url);
            link.setVisibility(View.VISIBLE);
            favicon = getMainActivity().iconCache.getFavicon(url);
        }
        // Falls back to the globe drawable when there is no url or when the icon cache holds no
        // favicon for it.
        if (favicon == null) {
            icon.setImageResource(R.drawable.fa_regular_earth_americas);
        } else {
            icon.setImageBitmap(favicon);
        }
        if (title != null) {
            name.setText(title);
            name.setVisibility(View.VISIBLE);
        }
        // An image with no title gets a generic image label instead of an empty header.
        if (title == null && src != null) {
            name.setText(R.string.cmenu_img);
            name.setVisibility(View.VISIBLE);
        }
        // Builds the action list in the order it is shown. Link actions need a url. The profile
        // actions also need WebView data directory suffix support, and incognito (2) is left out
        // when the current profile name is "Z".
        if (url != null) {
            menuItems.add(1); // new tab
            if (WebViewDataMigrator.supportsDataDirectorySuffix()) {
                if (!getMainActivity().getProfileName().equals("Z")) {
                    menuItems.add(2); // incognito
                }
                menuItems.add(3); // profile
            }
            menuItems.add(4); // copy link
            if (title != null) {
                menuItems.add(5); // copy name
            }
            menuItems.add(6); // qr code
            menuItems.add(7); // share
            menuItems.add(8); // download
        }
        // Only a positive "unix" value adds remove (9). A missing key gives the default -1, and
        // neither that nor 0 qualifies.
        if (pageInfo.getLong("unix", -1L) > 0) {
            menuItems.add(9); // remove history item
        }
        if (src != null) {
            menuItems.add(10); // image new tab
            menuItems.add(11); // image copy
            menuItems.add(12); // image share
            menuItems.add(13); // image download
            menuItems.add(14); // image search
        }
    }

    /**
     * Hides the action list behind the loading view while a worker thread runs. That thread's UI
     * callback is what later closes the dialog.
     */
    private void showLoading() {
        rootView.findViewById(R.id.load).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.list).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getMainHost(), inflater, R.layout.dialog_context_menu, container, false);
    }

    /**
     * Casts the host activity. getActivity returns null once the fragment is detached, which the
     * worker threads check before posting back.
     */
    BrowserActivity getMainActivity() {
        return (BrowserActivity) getActivity();
    }

    /**
     * Replaces the action list after action 3. Each row is one profile, and clicking a row opens
     * url in that profile.
     */
    class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return profiles.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProfileHolder profileHolder = (ProfileHolder) holder;
            ProfileDatabase.Profile profile = profiles.get(position);
            // Profile "Z" gets the incognito drawable and all others the user drawable.
            // ImageLoader then decodes the stored profile icon into the same holder through
            // ImageViewCallback.
            profileHolder.icon.setImageResource(profile.user.equals("Z") ? R.drawable.icon_incognito : R.drawable.icon_user);
            ImageLoader.decodeAndShow(getMainActivity(), profile.icon, new ImageViewCallback(this, profileHolder));
            profileHolder.title.setText(profile.name);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ProfileHolder(parent);
        }
    }

    private class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LabelHolder labelHolder = (LabelHolder) holder;
            Integer actionId = menuItems.get(position);
            // Stays null for ids outside 1 to 14, in which case the row label is cleared below.
            Integer name = null;
            if (actionId != null) {
                switch (actionId) {
                    case 1:
                        name = R.string.cmenu_url_new_tab;
                        break;
                    case 2:
                        name = R.string.cmenu_url_incognito;
                        break;
                    case 3:
                        name = R.string.cmenu_url_profile;
                        break;
                    case 4:
                        name = R.string.cmenu_url_copy_link;
                        break;
                    case 5:
                        name = R.string.cmenu_url_copy_name;
                        break;
                    case 6:
                        name = R.string.cmenu_url_qrcode;
                        break;
                    case 7:
                        name = R.string.cmenu_url_share;
                        break;
                    case 8:
                        name = R.string.cmenu_url_download;
                        break;
                    case 9:
                        name = R.string.cmenu_url_remove;
                        break;
                    case 10:
                        name = R.string.cmenu_img_new_tab;
                        break;
                    case 11:
                        name = R.string.cmenu_img_copy;
                        break;
                    case 12:
                        name = R.string.cmenu_img_share;
                        break;
                    case 13:
                        name = R.string.cmenu_img_download;
                        break;
                    case 14:
                        name = R.string.cmenu_img_search;
                        break;
                }
            }
            if (name != null) {
                labelHolder.label.setText(name);
            } else {
                labelHolder.label.setText(null);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelHolder(parent);
        }
    }

    private class LabelHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public LabelHolder(ViewGroup viewGroup) {
            super(ThemeHelper.inflate(getMainActivity(), R.layout.element_context_menu_item, viewGroup, false));
            label = itemView.findViewById(R.id.label);
            // The position is read at click time, so the id looked up always matches the row
            // currently bound.
            itemView.setOnClickListener(v -> performAction(ContextMenuFragment.this, menuItems.get(getBindingAdapterPosition())));
        }
    }

    class ProfileHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public ProfileHolder(ViewGroup viewGroup) {
            super(ThemeHelper.inflate(getMainActivity(), R.layout.element_menu_profile_item, viewGroup, false));
            icon = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(v -> {
                // Opens url under the chosen profile's user, then closes the dialog.
                UiUtils.openProfile(getMainActivity(), profiles.get(getBindingAdapterPosition()).user, url);
                closeMenu();
            });
        }
    }

    /**
     * Static and given the fragment explicitly, so both the permission callback and the row
     * holders can call it. Cases that break fall through to closeMenu. Cases that return keep the
     * dialog open: 3 switches to the profile list, and 8 and 11 to 14 leave closing to their
     * worker's UI callback.
     */
    private static void performAction(ContextMenuFragment menu, Integer actionId) {
        if (actionId != null) {
            // Only the two download actions (8 for the link, 13 for the image) need storage
            // permission. The request asks for write and read, and the id is stored so the
            // launcher callback can rerun it.
            if (((actionId == 8 || actionId == 13) && !menu.getMainActivity().settings.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                menu.pendingAction = actionId;
                menu.permissionLauncher.launch(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, null);
                return;
            }
            switch (actionId) {
                case 1: {
                    // Builds a tab request holding the link and the source's referrer under "via",
                    // dispatches it, and then tells the source the action ran.
                    Bundle tabArgs = new Bundle();
                    tabArgs.putString("url", menu.url);
                    tabArgs.putString("via", menu.source.getReferrer());
                    tabArgs.putBoolean("back", true);
                    menu.getMainActivity().tabController.dispatchTransaction(tabArgs);
                    menu.source.notifyActionDone();
                    break;
                }
                case 2:
                    UiUtils.openProfile(menu.getMainActivity(), "Z", menu.url);
                    break;
                case 3: {
                    // Loads profiles from the database and shows them in place of the action list
                    // within the same dialog. It returns so the dialog stays open until a profile
                    // is picked.
                    menu.profiles.addAll(menu.getMainActivity().profilesDb.listProfiles(true));
                    RecyclerView recycler = menu.rootView.findViewById(R.id.user);
                    menu.rootView.findViewById(R.id.list).setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    recycler.setLayoutManager(new LinearLayoutManager(menu.getFragmentHost().getApplicationContext()));
                    recycler.setAdapter(menu.new ProfileAdapter());
                    return;
                }
                case 4:
                    // Puts the link on the clipboard under a fixed clip label, then confirms with
                    // a toast.
                    DownloadHelper.copyToClipboard(menu.getMainActivity().getApplicationContext(), "Copy link", menu.url);
                    menu.getMainActivity().settings.showToastResource(R.string.cmenu_url_link_copied);
                    break;
                case 5:
                    DownloadHelper.copyToClipboard(menu.getMainActivity().getApplicationContext(), "Copy text", menu.title);
                    menu.getMainActivity().settings.showToastResource(R.string.cmenu_url_name_copied);
                    break;
                case 6: {
                    // Passes the link to QrCodeDialog as "data" and shows it as a separate dialog,
                    // while this menu closes after the switch.
                    QrCodeDialog qrcode = new QrCodeDialog();
                    Bundle qrArgs = new Bundle();
                    qrArgs.putString("data", menu.url);
                    qrArgs.putBoolean("lazy", true);
                    qrcode.setArguments(qrArgs);
                    qrcode.show(menu.getMainActivity().getSupportFragmentManager(), null);
                    break;
                }
                case 7:
                    menu.getMainActivity().settings.shareText(menu.title, menu.url);
                    break;
                case 8:
                    menu.showLoading();
                    // Fetches the link's headers off the main thread. HeaderFetchThread then
                    // starts the download and closes the menu from its UI callback.
                    new HeaderFetchThread(menu).start();
                    return;
                case 9:
                    menu.source.removeItem();
                    break;
                case 10: {
                    // Same tab request as case 1, but opening the image source instead of the
                    // link.
                    Bundle tabArgs = new Bundle();
                    tabArgs.putString("url", menu.src);
                    tabArgs.putString("via", menu.source.getReferrer());
                    tabArgs.putBoolean("back", true);
                    menu.getMainActivity().tabController.dispatchTransaction(tabArgs);
                    menu.source.notifyActionDone();
                    break;
                }
                case 11:
                case 12:
                case 13:
                    menu.showLoading();
                    // Copy, share and image download all first fetch the image into a temp file.
                    // PostDownloadRunnable then branches on the id.
                    new DownloadThread(menu, actionId).start();
                    return;
                case 14:
                    menu.showLoading();
                    new ReverseImageSearchTask(menu).start();
                    return;
                // Unknown ids do nothing and leave the dialog open.
                default:
                    return;
            }
            menu.closeMenu();
        }
    }

    /**
     * Dismisses even after the activity has saved its state, which can happen when a worker
     * thread's callback arrives late.
     */
    void closeMenu() {
        dismissAllowingStateLoss();
    }
}
