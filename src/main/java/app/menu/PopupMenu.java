/*
 * Builds a list popup from Bundles and shows it beside an anchor view during construction, so
 * creating a subclass instance is what displays the menu. Each Bundle becomes a row through the
 * inner MenuItemView, and each null entry becomes a separator line. A row selection hands its
 * action to the subclass's onItemSelected and then dismisses the popup. Subclasses may also
 * override onShow, which runs just before the popup appears, and onDismiss, which the popup's
 * dismiss listener forwards to.
 */
package app.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.neon.R;

import app.base.BaseActivity;

import app.host.ActivityInterface;

import app.theme.ThemeHelper;
import app.theme.UiUtils;

import java.util.ArrayList;

public abstract class PopupMenu {

    public final PopupWindow popup;
    public final BaseActivity activity;

    /**
     * These are the final placement values passed to showAsDropDown, after the constructor has
     * applied centring or dp-to-pixel conversion.
     */
    public int gravity;
    public int xOffset;
    public int yOffset;

    public void onShow() {

    }

    public PopupMenu(View anchor, BaseActivity context, ArrayList<Bundle> items) {
        // The defaults are an x offset of -15 dp, no vertical offset, and alignment to the
        // anchor's end edge.
        this(anchor, context, items, -15, 0, Gravity.END);
    }

    /**
     * xOffsetDp and yOffsetDp are in dp. Integer.MAX_VALUE on either axis means centre the popup
     * on the anchor along that axis, and 0 means no offset.
     */
    public PopupMenu(View anchor, BaseActivity context, ArrayList<Bundle> items, int xOffsetDp, int yOffsetDp, int gravity) {
        this.activity = context;
        this.popup = new PopupWindow();

        ViewGroup inner = (ViewGroup) ThemeHelper.inflateWithInflater((ActivityInterface) context, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.menu_list, null, false);
        ViewGroup itemList = inner.findViewById(R.id.items);

        for (int i = 0; i < items.size(); i += 1) {
            Bundle item = items.get(i);
            if (item == null) {
                itemList.addView(ThemeHelper.inflate((ActivityInterface) activity, R.layout.element_menu_list_line, inner, false));
            } else {
                // The MenuItemView constructor adds its own row to itemList, so the instance need
                // not be kept. A Bundle without a hold key reads as false.
                new MenuItemView(itemList, item.getInt("image"), item.getInt("title"), item.getInt("action"), item.getBoolean("hold", false));
            }
        }

        inner.setClipToOutline(true);
        // Zero measure specs are UNSPECIFIED, so the content reports its natural size, which the
        // next lines copy into the popup's width and height.
        inner.measure(0, 0);

        this.popup.setContentView(inner);
        this.popup.setWidth(inner.getMeasuredWidth());
        this.popup.setHeight(inner.getMeasuredHeight());
        this.popup.setElevation(5);
        this.popup.setTouchable(true);
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        this.popup.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.popup.setOverlapAnchor(true);
        }

        this.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupMenu.this.onDismiss();
            }
        });

        this.xOffset = xOffsetDp;
        this.yOffset = yOffsetDp;
        this.gravity = gravity;

        if (xOffsetDp == Integer.MAX_VALUE) {
            // Centres horizontally. With a 300 px popup and a 100 px anchor the offset is -(200 /
            // 2) = -100, and gravity becomes START so the offset counts from the anchor's start
            // edge.
            this.xOffset = -((popup.getWidth() - anchor.getMeasuredWidth()) / 2);
            this.gravity = Gravity.START;
        } else if (xOffsetDp != 0) {
            this.xOffset = (int) UiUtils.dpToPx(xOffsetDp, context.getApplicationContext());
        }

        // Same centring, applied vertically. TOP is added to the horizontal gravity set above.
        if (yOffsetDp == Integer.MAX_VALUE) {
            this.yOffset = -((popup.getHeight() - anchor.getMeasuredHeight()) / 2);
            this.gravity |= Gravity.TOP;
        } else if (yOffset != 0) {
            this.yOffset = (int) UiUtils.dpToPx(yOffsetDp, context.getApplicationContext());
        }

        // onShow runs before showAsDropDown, so subclass work there happens before the popup is
        // visible.
        this.onShow();
        this.popup.showAsDropDown(anchor, this.xOffset, this.yOffset, this.gravity);

    }

    public abstract void onItemSelected(Object action);

    public void onDismiss() {

    }

    public static Bundle createItem(int image, int title, int action) {
        Bundle ret = new Bundle();
        ret.putInt("image", image);
        ret.putInt("title", title);
        ret.putInt("action", action);
        return ret;
    }

    /**
     * A true hold makes a single tap only show a toast, so the item is selected by long press
     * alone.
     */
    public static Bundle createHoldItem(int image, int title, int action, boolean hold) {
        Bundle ret = new Bundle();
        ret.putInt("image", image);
        ret.putInt("title", title);
        ret.putInt("action", action);
        ret.putBoolean("hold", hold);
        return ret;
    }

    /**
     * An inner class, so its listeners can reach the enclosing activity, popup and onItemSelected.
     */
    public class MenuItemView {

        /**
         * The int action read from the Bundle arrives here boxed as an Integer and is passed
         * unchanged to onItemSelected.
         */
        public MenuItemView(ViewGroup itemList, int image, int title, Object action, boolean hold) {
            View view = ThemeHelper.inflate((ActivityInterface) activity, R.layout.element_menu_list_item, itemList, false);
            ImageView imageView = view.findViewById(R.id.image);
            TextView titleView = view.findViewById(R.id.title);

            if (hold) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(activity.getApplicationContext(), R.string.hold_to_continue, Toast.LENGTH_SHORT).show();
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemSelected(action);
                        popup.dismiss();
                        // Returning true consumes the long press, so it does not also register as
                        // a click.
                        return true;
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemSelected(action);
                        popup.dismiss();
                    }
                });
            }

            titleView.setText(activity.getString(title));
            imageView.setImageResource(image);

            itemList.addView(view);

        }

    }
}
