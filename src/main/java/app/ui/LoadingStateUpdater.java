/*
 * Switches the owner's picture panel between three states: 1 shows the list and refreshes its
 * adapter, 0 shows the loading views with the load text, and -1 shows the failure view with the
 * fail text.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.dralatix.neon.R;

public final class LoadingStateUpdater implements Runnable {
  public final ProfilesHost owner;
  public final int state;

  public LoadingStateUpdater(ProfilesHost owner, int state){
    this.owner = owner;
    this.state = state;
  }

  @Override
  public final void run() {
    ProfilesHost iconBind = this.owner;
    // A state other than 1, 0 or -1 matches no case and leaves every view unchanged.
    switch (state) {
      case 1://complete
        iconBind.rootView.findViewById(R.id.pictures_list).setVisibility(View.VISIBLE);
        iconBind.rootView.findViewById(R.id.pictures_load).setVisibility(View.INVISIBLE);
        iconBind.iconAdapter.notifyDataSetChanged();
        break;
      // States 0 and -1 both hide the list and show the pictures_load container; they differ only
      // in which inner view shows and which string the shared text view gets.
      case 0://init
        iconBind.rootView.findViewById(R.id.pictures_list).setVisibility(View.INVISIBLE);
        iconBind.rootView.findViewById(R.id.pictures_load).setVisibility(View.VISIBLE);
        iconBind.rootView.findViewById(R.id.pictures_load_init).setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden inner view takes no layout space beside the
        // visible one.
        iconBind.rootView.findViewById(R.id.pictures_load_fail).setVisibility(View.GONE);
        ((TextView)
            iconBind.rootView.findViewById(R.id.pictures_load_text))
            .setText(R.string.profiles_icon_load);
        break;
      case -1://error
        iconBind.rootView.findViewById(R.id.pictures_list).setVisibility(View.INVISIBLE);
        iconBind.rootView.findViewById(R.id.pictures_load).setVisibility(View.VISIBLE);
        iconBind.rootView.findViewById(R.id.pictures_load_init).setVisibility(View.GONE);
        iconBind.rootView.findViewById(R.id.pictures_load_fail).setVisibility(View.VISIBLE);
        ((TextView)
            iconBind.rootView.findViewById(R.id.pictures_load_text))
            .setText(R.string.profiles_icon_fail);
    }
  }
}
