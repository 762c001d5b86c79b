/*
 * Turns the root view of an inflated layout into the binding object for that layout. A static
 * table maps each layout resource id to a small index from 1 to 59. getDataBinder looks up that
 * index, requires the root view to carry a tag, and builds the binding class chosen for the index
 * only when the tag equals the string expected for that layout. Indices 1 to 50 are resolved in a
 * first switch and 51 to 59 in a second, so a new layout needs an entry in the table and a case in
 * the matching switch. Layouts missing from the table give null, and collectDependencies hands
 * back the base adapters mapper of the data binding library.
 */
package com.dralatix.neon;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.AgreeDialogBinding;
import app.databinding.AppsBinding;
import app.databinding.AppsItemBinding;
import app.databinding.BrowserBinding;
import app.databinding.CanvasBinding;
import app.databinding.CheckItemBinding;
import app.databinding.CodeInputBinding;
import app.databinding.ColorPreviewBinding;
import app.databinding.ColorPickerBinding;
import app.databinding.ConsentDialogBinding;
import app.databinding.ContinueBinding;
import app.databinding.DialogBinding;
import app.databinding.DialogPanelsBinding;
import app.databinding.DividerBinding;
import app.databinding.DownloadFilterBinding;
import app.databinding.DownloadItemBinding;
import app.databinding.FeedbackDialogBinding;
import app.databinding.FileManagerBinding;
import app.databinding.FindBarBinding;
import app.databinding.FolderItemBinding;
import app.databinding.FolderPickerBinding;
import app.databinding.HistoryItemBinding;
import app.databinding.HttpAuthDialogBinding;
import app.databinding.IconItemBinding;
import app.databinding.IconLabelBinding;
import app.databinding.IconLoadBinding;
import app.databinding.ImageLabelBinding;
import app.databinding.ImageTextBinding;
import app.databinding.ItemHeaderBinding;
import app.databinding.ListBinding;
import app.databinding.ListFragmentBinding;
import app.databinding.ListHeaderBinding;
import app.databinding.ListLayoutBinding;
import app.databinding.LogoBinding;
import app.databinding.MainLayoutBinding;
import app.databinding.MenuItemBinding;
import app.databinding.PasscodeBinding;
import app.databinding.PermissionsBinding;
import app.databinding.PicturesBinding;
import app.databinding.PictureBinding;
import app.databinding.ProfileItemBinding;
import app.databinding.ProfileMenuBinding;
import app.databinding.ProfileSettingsBinding;
import app.databinding.ProfilesBinding;
import app.databinding.PromptInputBinding;
import app.databinding.ProgressBinding;
import app.databinding.ProxyListBinding;
import app.databinding.QrScannerBinding;
import app.databinding.RadioItemBinding;
import app.databinding.SearchBarBinding;
import app.databinding.SettingsItemBinding;
import app.databinding.SimpleTextBinding;
import app.databinding.SingleViewBinding;
import app.databinding.SliderSettingsBinding;
import app.databinding.SuggestionBarBinding;
import app.databinding.TabsLayoutBinding;
import app.databinding.TermsDialogBinding;
import app.databinding.TextBinding;
import app.databinding.WindowItemBinding;

/**
 * Keeps no per-instance state: every lookup reads the shared static table, and within this class
 * that table is written only in the static block below, so one instance can serve any number of
 * calls.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to internal binding indices.
    public static final SparseIntArray layoutIds = new SparseIntArray(59);

    static {
        // Runs once, when the class is loaded. Index 0 must stay unused, because
        // SparseIntArray.get returns 0 for a missing key and getDataBinder treats 0 as "not one of
        // ours". The 59 puts match the initial capacity of 59, so the array never has to grow. The
        // indices follow the alphabetical order of the layout names, and each layout gets its own
        // index, so no case label is ever shared.
        layoutIds.put(R.layout.activity_browser, 1);
        layoutIds.put(R.layout.activity_profile_manager, 2);
        layoutIds.put(R.layout.dialog_bookmark, 3);
        layoutIds.put(R.layout.dialog_certificate, 4);
        layoutIds.put(R.layout.dialog_choice, 5);
        layoutIds.put(R.layout.dialog_color, 6);
        layoutIds.put(R.layout.dialog_confirm, 7);
        layoutIds.put(R.layout.dialog_context_menu, 8);
        layoutIds.put(R.layout.dialog_download, 9);
        layoutIds.put(R.layout.dialog_feedback, 10);
        layoutIds.put(R.layout.dialog_http_auth, 11);
        layoutIds.put(R.layout.dialog_permissions, 12);
        layoutIds.put(R.layout.dialog_prompt, 13);
        layoutIds.put(R.layout.dialog_qrcode, 14);
        layoutIds.put(R.layout.dialog_seek, 15);
        // Indices 16 to 40 cover the element_ layouts. The first switch still resolves them,
        // because it handles everything up to 50.
        layoutIds.put(R.layout.element_bookmark_folder, 16);
        layoutIds.put(R.layout.element_bookmark_head, 17);
        layoutIds.put(R.layout.element_bookmark_head_item, 18);
        layoutIds.put(R.layout.element_bookmark_item, 19);
        layoutIds.put(R.layout.element_color_item, 20);
        layoutIds.put(R.layout.element_context_menu_item, 21);
        layoutIds.put(R.layout.element_download_head, 22);
        layoutIds.put(R.layout.element_download_head_item, 23);
        layoutIds.put(R.layout.element_download_item, 24);
        layoutIds.put(R.layout.element_history_date, 25);
        layoutIds.put(R.layout.element_history_item, 26);
        layoutIds.put(R.layout.element_home_apps, 27);
        layoutIds.put(R.layout.element_home_apps_item, 28);
        layoutIds.put(R.layout.element_home_find, 29);
        layoutIds.put(R.layout.element_home_logo, 30);
        layoutIds.put(R.layout.element_load, 31);
        layoutIds.put(R.layout.element_menu_list_item, 32);
        layoutIds.put(R.layout.element_menu_list_line, 33);
        layoutIds.put(R.layout.element_menu_profile_item, 34);
        layoutIds.put(R.layout.element_menu_proxy_item, 35);
        layoutIds.put(R.layout.element_none, 36);
        layoutIds.put(R.layout.element_profile_manager_item, 37);
        layoutIds.put(R.layout.element_profile_picture_item, 38);
        layoutIds.put(R.layout.element_settings_head, 39);
        layoutIds.put(R.layout.element_settings_item, 40);
        // Indices 41 to 50 are the last ones the first switch handles; from fragment_tab at 51
        // onward the lookup falls through to the second switch.
        layoutIds.put(R.layout.fragment_bookmarks, 41);
        layoutIds.put(R.layout.fragment_consent, 42);
        layoutIds.put(R.layout.fragment_downloads, 43);
        layoutIds.put(R.layout.fragment_history, 44);
        layoutIds.put(R.layout.fragment_input, 45);
        layoutIds.put(R.layout.fragment_passcode, 46);
        layoutIds.put(R.layout.fragment_pictures, 47);
        layoutIds.put(R.layout.fragment_profiles, 48);
        layoutIds.put(R.layout.fragment_proxy, 49);
        layoutIds.put(R.layout.fragment_settings, 50);
        layoutIds.put(R.layout.fragment_tab, 51);
        layoutIds.put(R.layout.layer_list, 52);
        layoutIds.put(R.layout.menu_list, 53);
        layoutIds.put(R.layout.menu_profile, 54);
        layoutIds.put(R.layout.menu_proxy, 55);
        layoutIds.put(R.layout.ui_choice_multi, 56);
        layoutIds.put(R.layout.ui_choice_single, 57);
        layoutIds.put(R.layout.ui_suggestion, 58);
        // 59 is the highest index. A layout added after this one needs a case in the second
        // switch; with no case there, getDataBinder returns null for it.
        layoutIds.put(R.layout.ui_window, 59);
    }

    /**
     * Supplies the other mappers to consult alongside this one: a single fresh instance of the
     * data binding library's base adapters mapper, built anew on each call.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 1 matches the single add below.
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * The data binding library calls this with the layout resource id that was inflated or bound.
     * An unknown id returns null. A known id with a missing or mismatched tag throws, and a known
     * id with the expected tag returns a new binding built from the component and the view.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id that is not in the table yields 0. That fails both the > 0 and the > 50
        // tests below, so such ids end at the final return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag check comes before the switch, so any known layout whose root has no tag
            // fails with a RuntimeException, whichever binding it would have produced.
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case from 1 to 50 either returns or throws. An index from 51 to 59 matches no
            // case here, leaves this block without effect, and continues to the second block.
            switch(localizedLayoutId) {
                case  1:
                    // For example, R.layout.dialog_color maps to 6. A root tagged
                    // "layout/dialog_color_0" produces a ColorPickerBinding, and any other
                    // non-null tag ends at the throw two lines below.
                    if("layout/activity_browser_0".equals(tag)) {
                        return new TabsLayoutBinding(component, view);
                    }
                    // The message includes the tag that was received, so a mismatch can be traced
                    // to the view that was passed in.
                    throw new IllegalArgumentException("The tag for activity_browser is invalid. Received: " + tag);
                case  2:
                    if("layout/activity_profile_manager_0".equals(tag)) {
                        return new CanvasBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_profile_manager is invalid. Received: " + tag);
                case  3:
                    if("layout/dialog_bookmark_0".equals(tag)) {
                        return new FolderPickerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_bookmark is invalid. Received: " + tag);
                case  4:
                    if("layout/dialog_certificate_0".equals(tag)) {
                        return new DialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_certificate is invalid. Received: " + tag);
                case  5:
                    if("layout/dialog_choice_0".equals(tag)) {
                        return new ListHeaderBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_choice is invalid. Received: " + tag);
                case  6:
                    if("layout/dialog_color_0".equals(tag)) {
                        return new ColorPickerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_color is invalid. Received: " + tag);
                case  7:
                    if("layout/dialog_confirm_0".equals(tag)) {
                        return new AgreeDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_confirm is invalid. Received: " + tag);
                case  8:
                    if("layout/dialog_context_menu_0".equals(tag)) {
                        return new IconLoadBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_context_menu is invalid. Received: " + tag);
                case  9:
                    if("layout/dialog_download_0".equals(tag)) {
                        return new DialogPanelsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_download is invalid. Received: " + tag);
                case  10:
                    if("layout/dialog_feedback_0".equals(tag)) {
                        return new FeedbackDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_feedback is invalid. Received: " + tag);
                case  11:
                    if("layout/dialog_http_auth_0".equals(tag)) {
                        return new HttpAuthDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_http_auth is invalid. Received: " + tag);
                case  12:
                    if("layout/dialog_permissions_0".equals(tag)) {
                        return new PermissionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_permissions is invalid. Received: " + tag);
                case  13:
                    if("layout/dialog_prompt_0".equals(tag)) {
                        return new TermsDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_prompt is invalid. Received: " + tag);
                case  14:
                    if("layout/dialog_qrcode_0".equals(tag)) {
                        return new CodeInputBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_qrcode is invalid. Received: " + tag);
                case  15:
                    if("layout/dialog_seek_0".equals(tag)) {
                        return new SliderSettingsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_seek is invalid. Received: " + tag);
                case  16:
                    if("layout/element_bookmark_folder_0".equals(tag)) {
                        // equals is called on the constant string, so a tag of another type, such
                        // as an Integer, simply fails the match and reaches the throw. It never
                        // causes a ClassCastException.
                        return new PromptInputBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_bookmark_folder is invalid. Received: " + tag);
                case  17:
                    if("layout/element_bookmark_head_0".equals(tag)) {
                        return new ListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_bookmark_head is invalid. Received: " + tag);
                case  18:
                    if("layout/element_bookmark_head_item_0".equals(tag)) {
                        return new FolderItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_bookmark_head_item is invalid. Received: " + tag);
                case  19:
                    if("layout/element_bookmark_item_0".equals(tag)) {
                        return new HistoryItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_bookmark_item is invalid. Received: " + tag);
                case  20:
                    if("layout/element_color_item_0".equals(tag)) {
                        return new ColorPreviewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_color_item is invalid. Received: " + tag);
                case  21:
                    if("layout/element_context_menu_item_0".equals(tag)) {
                        return new ItemHeaderBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_context_menu_item is invalid. Received: " + tag);
                case  22:
                    if("layout/element_download_head_0".equals(tag)) {
                        return new ListLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_download_head is invalid. Received: " + tag);
                case  23:
                    if("layout/element_download_head_item_0".equals(tag)) {
                        return new DownloadFilterBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_download_head_item is invalid. Received: " + tag);
                case  24:
                    if("layout/element_download_item_0".equals(tag)) {
                        return new DownloadItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_download_item is invalid. Received: " + tag);
                case  25:
                    if("layout/element_history_date_0".equals(tag)) {
                        return new SimpleTextBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_history_date is invalid. Received: " + tag);
                case  26:
                    if("layout/element_history_item_0".equals(tag)) {
                        return new IconItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_history_item is invalid. Received: " + tag);
                // The home-screen layouts at 27 to 30 get separate binding classes even though
                // their names share a prefix; each case checks its own exact tag.
                case  27:
                    if("layout/element_home_apps_0".equals(tag)) {
                        return new AppsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_home_apps is invalid. Received: " + tag);
                case  28:
                    if("layout/element_home_apps_item_0".equals(tag)) {
                        return new AppsItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_home_apps_item is invalid. Received: " + tag);
                case  29:
                    if("layout/element_home_find_0".equals(tag)) {
                        return new FindBarBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_home_find is invalid. Received: " + tag);
                case  30:
                    if("layout/element_home_logo_0".equals(tag)) {
                        return new LogoBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_home_logo is invalid. Received: " + tag);
                case  31:
                    if("layout/element_load_0".equals(tag)) {
                        return new ProgressBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_load is invalid. Received: " + tag);
                case  32:
                    if("layout/element_menu_list_item_0".equals(tag)) {
                        return new IconLabelBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_menu_list_item is invalid. Received: " + tag);
                case  33:
                    if("layout/element_menu_list_line_0".equals(tag)) {
                        return new DividerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_menu_list_line is invalid. Received: " + tag);
                case  34:
                    if("layout/element_menu_profile_item_0".equals(tag)) {
                        return new ImageLabelBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_menu_profile_item is invalid. Received: " + tag);
                case  35:
                    if("layout/element_menu_proxy_item_0".equals(tag)) {
                        return new ImageTextBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_menu_proxy_item is invalid. Received: " + tag);
                case  36:
                    if("layout/element_none_0".equals(tag)) {
                        return new SingleViewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_none is invalid. Received: " + tag);
                case  37:
                    if("layout/element_profile_manager_item_0".equals(tag)) {
                        return new ProfileItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_profile_manager_item is invalid. Received: " + tag);
                case  38:
                    if("layout/element_profile_picture_item_0".equals(tag)) {
                        return new PictureBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_profile_picture_item is invalid. Received: " + tag);
                case  39:
                    if("layout/element_settings_head_0".equals(tag)) {
                        return new TextBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_settings_head is invalid. Received: " + tag);
                case  40:
                    if("layout/element_settings_item_0".equals(tag)) {
                        return new SettingsItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for element_settings_item is invalid. Received: " + tag);
                case  41:
                    if("layout/fragment_bookmarks_0".equals(tag)) {
                        return new FileManagerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bookmarks is invalid. Received: " + tag);
                case  42:
                    if("layout/fragment_consent_0".equals(tag)) {
                        return new ConsentDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_consent is invalid. Received: " + tag);
                case  43:
                    if("layout/fragment_downloads_0".equals(tag)) {
                        return new MainLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_downloads is invalid. Received: " + tag);
                case  44:
                    if("layout/fragment_history_0".equals(tag)) {
                        return new SearchBarBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
                case  45:
                    if("layout/fragment_input_0".equals(tag)) {
                        return new QrScannerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_input is invalid. Received: " + tag);
                case  46:
                    if("layout/fragment_passcode_0".equals(tag)) {
                        return new PasscodeBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_passcode is invalid. Received: " + tag);
                case  47:
                    if("layout/fragment_pictures_0".equals(tag)) {
                        return new PicturesBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pictures is invalid. Received: " + tag);
                case  48:
                    if("layout/fragment_profiles_0".equals(tag)) {
                        return new ProfilesBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profiles is invalid. Received: " + tag);
                case  49:
                    if("layout/fragment_proxy_0".equals(tag)) {
                        return new ContinueBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_proxy is invalid. Received: " + tag);
                // Last case of the first switch. Raising this bound would mean moving cases from
                // the second switch, not just adding new ones.
                case  50:
                    if("layout/fragment_settings_0".equals(tag)) {
                        return new ProfileSettingsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
            }
        }
        // Because every index from 1 to 50 has already returned or thrown, this block only sees
        // indices above 50, which means 51 to 59 from the table.
        if(localizedLayoutId > 50) {
            // The tag is read and checked for null again here. When control reaches this point the
            // first block has already done the same check on the same view for this index.
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // An index above 59 matches no case and falls through to the return null below. The
            // table as filled above holds no such index.
            switch(localizedLayoutId) {
                case  51:
                    // For example, R.layout.fragment_tab maps to 51. It skips every case in the
                    // first switch and lands here, where the tag "layout/fragment_tab_0" yields a
                    // BrowserBinding.
                    if("layout/fragment_tab_0".equals(tag)) {
                        return new BrowserBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_tab is invalid. Received: " + tag);
                case  52:
                    if("layout/layer_list_0".equals(tag)) {
                        return new ListFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layer_list is invalid. Received: " + tag);
                case  53:
                    if("layout/menu_list_0".equals(tag)) {
                        return new MenuItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for menu_list is invalid. Received: " + tag);
                case  54:
                    if("layout/menu_profile_0".equals(tag)) {
                        return new ProfileMenuBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for menu_profile is invalid. Received: " + tag);
                case  55:
                    if("layout/menu_proxy_0".equals(tag)) {
                        return new ProxyListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for menu_proxy is invalid. Received: " + tag);
                // 56 and 57 are the two ui_choice layouts; each has its own binding class,
                // CheckItemBinding and RadioItemBinding, chosen by the exact tag.
                case  56:
                    if("layout/ui_choice_multi_0".equals(tag)) {
                        return new CheckItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for ui_choice_multi is invalid. Received: " + tag);
                case  57:
                    if("layout/ui_choice_single_0".equals(tag)) {
                        return new RadioItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for ui_choice_single is invalid. Received: " + tag);
                case  58:
                    if("layout/ui_suggestion_0".equals(tag)) {
                        return new SuggestionBarBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for ui_suggestion is invalid. Received: " + tag);
                // Last case of the table. An entry added to the static block without a case here
                // returns null rather than throwing.
                case  59:
                    if("layout/ui_window_0".equals(tag)) {
                        return new WindowItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for ui_window is invalid. Received: " + tag);
            }
        }
        // Reached only for layout ids missing from the table, or an index with no case in either
        // switch.
        return null;
    }

    /**
     * Overload for a layout whose binding spans several root views. It returns null on every path
     * that does not throw.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before the table lookup, so views[0] below is always
        // in bounds.
        if(views == null || views.length == 0) {
            return null;
        }
        // As in the single-view overload, an unknown layout id yields 0, which skips the tag
        // check.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is examined; the other views in the array are not read. A
            // known layout whose first view has no tag throws a RuntimeException.
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Reached for known and unknown layout ids alike, so for any input that does not throw the
        // caller receives null from this mapper.
        return null;
    }
}
