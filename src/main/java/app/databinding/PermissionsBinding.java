/*
 * Styles a permissions dialog: three permission rows get the dialog background, four icons get
 * theme drawables and the origin text gets the main foreground color. Most views are stored as
 * fields here, and five views found by id go to the superclass constructor. setVariable and
 * onFieldChange only set dirty bits and request a rebind. executeBindings clears the bits under
 * the lock and then applies every change in one pass.
 */
package app.databinding;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.theme.ThemeHelper;
import com.dralatix.neon.R;

public class PermissionsBinding extends DialogBaseBinding {
  /**
   * Maps view ids to slots 9 to 13 of the fourteen-entry array that mapBindings builds; slots 0 to
   * 8 hold the views read in the constructor.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  // bit 0: theme changed, bit 1: full rebind requested
  public long dirtyFlags = -1L;
  
  public final LinearLayoutCompat camera;
  
  public final LinearLayoutCompat microphone;
  
  public final LinearLayoutCompat location;
  
  public final TextView origin;
  
  public final AppCompatImageView cameraIcon;
  
  public final AppCompatImageView microphoneIcon;
  
  public final AppCompatImageView locationIcon;
  
  public final AppCompatImageView adIcon;
  
  public PermissionsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
  }
  
  private PermissionsBinding(DataBindingComponent bindingComponent, View root, Object[] objects) {
    // In order, the superclass gets slots 13, 10, 12, 11 and 9, which are the views with ids ads,
    // camera, location, microphone and origin. The casts throw if the layout changes their types.
    super(bindingComponent, root, 1, (LinearLayoutCompat)objects[13], (LinearLayoutCompat)objects[10], (LinearLayoutCompat)objects[12], (LinearLayoutCompat)objects[11], (TextView)objects[9]);
    ((LinearLayoutCompat)objects[0]).setTag(null);
    this.camera = (LinearLayoutCompat)objects[1];
    this.camera.setTag(null);
    this.microphone = (LinearLayoutCompat)objects[2];
    this.microphone.setTag(null);
    this.location = (LinearLayoutCompat)objects[3];
    this.location.setTag(null);
    this.origin = (TextView)objects[4];
    this.origin.setTag(null);
    this.cameraIcon = (AppCompatImageView)objects[5];
    this.cameraIcon.setTag(null);
    this.microphoneIcon = (AppCompatImageView)objects[6];
    this.microphoneIcon.setTag(null);
    this.locationIcon = (AppCompatImageView)objects[7];
    this.locationIcon.setTag(null);
    this.adIcon = (AppCompatImageView)objects[8];
    this.adIcon.setTag(null);
    // Tagging the root lets the data-binding library find this binding from its view.
    // invalidateAll then forces the first pass to style everything.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }
  
  @Override
  public void executeBindings() {
    long flags;
    synchronized (this) {
      flags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    ThemeHelper themeHelper = this.theme;
    int textColor = 0;
    Drawable dialogBackground = null;
    // Bits 0 and 1 both trigger a restyle. For example, a theme set after construction leaves 2 |
    // 1 = 3, and 3 & 3 is nonzero.
    long themeChanged = flags & 0x3L;
    int dialogColor;
    Drawable microphoneDrawable;
    Drawable adDrawable;
    int mainColor;
    Drawable locationDrawable;
    Drawable cameraDrawable;
    if (themeChanged != 0L && themeHelper != null) {
      cameraDrawable = themeHelper.getDrawableRes(R.drawable.fa_thin_camera);
      locationDrawable = themeHelper.getDrawableRes(R.drawable.fa_thin_map_location_dot);
      textColor = themeHelper.resolveColorAttr(R.attr.colorMainFG);
      dialogBackground = themeHelper.getDrawableRes(R.drawable.bg_dialog);
      dialogColor = themeHelper.resolveColorAttr(R.attr.colorDialogBG);
      microphoneDrawable = themeHelper.getDrawableRes(R.drawable.fa_thin_microphone);
      adDrawable = themeHelper.getDrawableRes(R.drawable.fa_thin_rectangle_ad);
      mainColor = themeHelper.resolveColorAttr(R.attr.colorMainBG);
    } else {
      cameraDrawable = null;
      locationDrawable = null;
      microphoneDrawable = null;
      adDrawable = null;
      dialogColor = 0;
      mainColor = 0;
    } 
    if (themeChanged != 0L) {
      // The same dialogBackground object goes to all three rows. Only camera and microphone get a
      // tint below, each with a different color.
      ThemeHelper.setBackgroundDrawable(this.camera, dialogBackground);
      ThemeHelper.setBackgroundDrawable(this.microphone, dialogBackground);
      ThemeHelper.setBackgroundDrawable(this.location, dialogBackground);
      this.origin.setTextColor(textColor);
      this.cameraIcon.setImageDrawable(cameraDrawable);
      this.microphoneIcon.setImageDrawable(microphoneDrawable);
      this.locationIcon.setImageDrawable(locationDrawable);
      this.adIcon.setImageDrawable(adDrawable);
      // Tinting needs API 21; on older devices the rows show the plain dialog drawable.
      if (Build.VERSION.SDK_INT >= 21) {
        this.camera.setBackgroundTintList(ColorStateList.valueOf(mainColor));
        this.microphone.setBackgroundTintList(ColorStateList.valueOf(dialogColor));
      } 
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return (this.dirtyFlags != 0L) ? true : false;
    } 
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.dirtyFlags = 2L;
    } 
    requestRebind();
  }
  
  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (localFieldId != 0)
      return false; 
    if (fieldId == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x1;
        return true;
      } 
    } 
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Only variable id 1 is accepted. Registering it in slot 0 routes later theme changes to
    // onFieldChange, and a value of another type fails the cast.
    if (1 == variableId) {
      ThemeHelper themeHelper = (ThemeHelper)variable;
      updateRegistration(0, themeHelper);
      this.theme = themeHelper;
      synchronized (this) {
        this.dirtyFlags |= 0x1;
      } 
      notifyPropertyChanged(1);
      requestRebind();
      return true;
    } 
    return false;
  }
  
  static {
    sViewsWithIds.put(R.id.origin, 9);
    sViewsWithIds.put(R.id.camera, 10);
    sViewsWithIds.put(R.id.microphone, 11);
    sViewsWithIds.put(R.id.location, 12);
    sViewsWithIds.put(R.id.ads, 13);
  }
}
