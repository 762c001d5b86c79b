/*
 * Runs a six-digit passcode keypad for a profile supplied by the hosting activity, either
 * unlocking it or changing its code through verify, new and confirm steps. Each full entry is
 * judged in the click listener against profile.pass or newCode, and success posts a task 100 ms
 * later that advances step or reports through PasscodeCallback. Failed checks are recorded with
 * updateFlaw and re-run startCountdown, which reads any pending stop time from the profiles table
 * and hands it to CountdownThread. step, newCode and the typed digits survive recreation through
 * the saved state bundle.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dralatix.neon.R;

import app.bookmarks.ProfileDatabase;
import app.menu.ProfilesPopup;
import app.browser.BrowserActivity;
import app.theme.ImageLoader;
import app.theme.ThemeHelper;
import app.theme.UiUtils;
import app.base.BaseActivity;
import app.host.ActivityInterface;
import app.host.ProfileHost;

/**
 * Six-digit passcode screen. step picks the flow: 0 unlock, 1 verify current code, 2 enter new
 * code, 3 confirm it; newCode holds the new code between steps 2 and 3.
 */
public class PasscodeFragment extends ElevatedFragment {
  public static final int NO_SPOT = 0;
  /**
   * Kept from onCreate; when non-null, bindProfile keeps the restored step and digits instead of
   * deriving them from the host's mode.
   */
  public Bundle savedState;
  public ProfileDatabase profileStore;
  /**
   * Re-read from the host on every bind; null makes bindProfile stop before touching any view.
   */
  public ProfileDatabase.Profile profile;
  public PasscodeCallback callback;
  /**
   * Digits typed so far; starts as an empty string so appending works, and is reset as soon as it
   * reaches six.
   */
  public String enteredCode;
  public int step, newCode;
  public ImageView iconView;
  public TextView nameView, headView, timeView;
  public View initView, denyView;
  public LinearLayoutCompat dotsLayout;
  /**
   * True while the fragment is resumed and shown; CountdownThread checks it each tick and stops
   * early once it is false.
   */
  public boolean resumed;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    // The activity is cast to ActivityInterface, so a host that does not implement it fails here
    // with a ClassCastException.
    return ThemeHelper.inflateWithInflater((ActivityInterface) getActivity(),
        inflater,
        R.layout.fragment_passcode, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedState) {
    iconView = view.findViewById(R.id.passcode_icon);
    nameView = view.findViewById(R.id.passcode_name);
    headView = view.findViewById(R.id.passcode_head);
    dotsLayout = view.findViewById(R.id.passcode_dots);
    initView = view.findViewById(R.id.passcode_init);
    denyView = view.findViewById(R.id.passcode_deny);
    timeView = view.findViewById(R.id.passcode_time);
    view.findViewById(R.id.passcode_icon_action)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The profiles popup opens only inside BrowserActivity; in any other host the icon tap
            // does nothing.
            if (getActivity() instanceof BrowserActivity)
              new ProfilesPopup((BrowserActivity) getActivity(), v, true);
          }
        });
    view.findViewById(R.id.passcode_stop)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The stop button reports result 0, while the posted success tasks report 1.
            if (null != callback)
              callback.onResult(0);
          }
        });
    View.OnClickListener listener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Maps the pressed key to one character: a digit, ? for the hint key, x for delete, and -
        // for any other id, which changes nothing.
        int num = v.getId();
        String value;
        if (num == R.id.passcode_0) {
          value = "0";
        } else if (num == R.id.passcode_1) {
          value = "1";
        } else if (num == R.id.passcode_2) {
          value = "2";
        } else if (num == R.id.passcode_3) {
          value = "3";
        } else if (num == R.id.passcode_4) {
          value = "4";
        } else if (num == R.id.passcode_5) {
          value = "5";
        } else if (num == R.id.passcode_6) {
          value = "6";
        } else if (num == R.id.passcode_7) {
          value = "7";
        } else if (num == R.id.passcode_8) {
          value = "8";
        } else if (num == R.id.passcode_9) {
          value = "9";
        } else if (num == R.id.passcode_h) {
          value = "?";
        } else if (num == R.id.passcode_d) {
          value = "x";
        } else {
          value = "-";
        }
        // Only a single digit appends; the hint key toasts the hint or a no-hint message, and
        // delete drops the last digit, staying empty when already empty.
        if (value.matches("^[0-9]$"))
          enteredCode += value;
        else if (value.equals("?"))
          if (profile.hint == null || "".equals(profile.hint))
            UiUtils.showToast(getContext(), R.string.passcode_no_hint);
          else
            Toast.makeText(getContext(), profile.hint, Toast.LENGTH_SHORT).show();
        else if (value.equals("x"))
          enteredCode = enteredCode.length() > 0 ? enteredCode.substring(0, enteredCode.length() - 1) : "";
        // Dots are redrawn before the length check, so the sixth dot fills and stays filled after
        // the entry is cleared until a posted task or shakeDots redraws them.
        updateDots();
        //codes must be 6 digits to activate

        if (enteredCode.length() == 6) {
          // Six digits always fit an int; leading zeros are lost, so the entry 001234 is compared
          // as 1234.
          int code = Integer.parseInt(enteredCode);
          // Cleared before the step is handled, so the next press starts a fresh entry whatever
          // the outcome.
          enteredCode = "";
          switch (step) {
            case 0:
              // The attempt is recorded before branching; on failure startCountdown re-queries
              // stop, so any lockout the store now holds takes effect at once.
              profileStore.updateFlaw(profile.user, code == profile.pass);
              if (code == profile.pass)
                dotsLayout.postDelayed(new NotifyCancelTask(PasscodeFragment.this), 100);
              else {
                UiUtils.showToast(getContext(), R.string.passcode_invalid);
                shakeDots();
                startCountdown();
              }
              break;
            case 1:
              // Verifying the current code is recorded like an unlock attempt; success moves to
              // step 2 through ResetSpotTask.
              profileStore.updateFlaw(profile.user, code == profile.pass);
              if (code == profile.pass)
                dotsLayout.postDelayed(new ResetSpotTask(PasscodeFragment.this), 100);
              else {
                UiUtils.showToast(getContext(), R.string.passcode_invalid);
                shakeDots();
                startCountdown();
              }
              break;
            case 2:
              // A new code equal to the current one is rejected and stays on step 2; steps 2 and 3
              // record no attempt.
              if (profile.pass != code)
                dotsLayout.postDelayed(new ConfirmSpotTask(PasscodeFragment.this, code), 100);
              else {
                UiUtils.showToast(getContext(), R.string.passcode_new_is_old);
                shakeDots();
              }
              break;
            case 3:
              // The confirmation must equal newCode from step 2; a mismatch stays on step 3, so
              // only the confirmation is retyped.
              if (newCode == code)
                dotsLayout.postDelayed(new ApplyNewPasscodeTask(PasscodeFragment.this, code), 100);
              else {
                UiUtils.showToast(getContext(), R.string.passcode_not_matching);
                shakeDots();
              }
              break;
          }
        }
      }
    };
    view.findViewById(R.id.passcode_0)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_1)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_2)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_3)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_4)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_5)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_6)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_7)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_8)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_9)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_h)
        .setOnClickListener(listener);
    view.findViewById(R.id.passcode_d)
        .setOnClickListener(listener);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }


  @Override
  public void onPause() {
    super.onPause();
    isVisible();
    // Clearing resumed lets a running CountdownThread stop at its next check, and the portrait
    // lock is released while paused.
    resumed = false;
    setOrientationLocked(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() instanceof BrowserActivity) {
      BrowserActivity browser = (BrowserActivity) getActivity();
      // System bars are refreshed at most once per BrowserActivity, guarded by its
      // systemBarsUpdated flag.
      if (!browser.systemBarsUpdated) {
        browser.themeManager.updateSystemBars();
        browser.systemBarsUpdated = true;
      }
    }
    resumed = true;
    setOrientationLocked(true);
    // Rebinding on each resume picks up whatever profile, store and callback the host provides at
    // that moment.
    bindProfile();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Hiding and showing mirror onPause and onResume for the resumed flag, the orientation lock
    // and rebinding.
    resumed = !hidden;
    setOrientationLocked(!hidden);
    if (!hidden)
      bindProfile();
  }

  @Override
  public void onCreate(Bundle savedState) {
    this.savedState = savedState;
    if (savedState != null) {
      // These keys must match onSaveInstanceState; a missing int reads as 0 and a missing code as
      // an empty string.
      step = savedState.getInt("spot");
      newCode = savedState.getInt("back");
      enteredCode = savedState.getString("code", "");
    } else
      enteredCode = "";
    super.onCreate(savedState);
  }

  @Override
  public void onSaveInstanceState(Bundle savedState) {
    savedState.putInt("spot", step);
    savedState.putInt("back", newCode);
    savedState.putString("code", enteredCode);
  }

  public final void bindProfile() {
    // The activity is cast to ProfileHost, so it must implement it; store, profile and callback
    // are re-read on every bind.
    profileStore = getProfileHost().getProfileDatabase();
    profile = getProfileHost().getProfile();
    callback = getProfileHost().getPasscodeCallback();

    // A null profile returns after the store and callback are set but before any view, countdown
    // or dot update.
    if (profile == null)
      return;
    nameView.setText(profile.name);

    // Without a stored icon, user Z gets the incognito drawable and any other user the default
    // one; a stored icon is decoded by ImageLoader and set through the callback.
    if (profile.icon == null)
      iconView.setImageResource(profile.user.equals("Z")
          ? R.drawable.icon_incognito
          : R.drawable.icon_user);
    else {
      ImageLoader.decodeAndShow(getBaseActivity(), profile.icon,
          new ImageLoader.DrawableCallback() {
            @Override public void onDrawable(Drawable drawable) {
              iconView.setImageDrawable(drawable);
            }
          });
    }
    // Only a fresh fragment derives step from the host's mode: 0 gives step 0, 1 gives step 2, 2
    // gives step 1, and any other mode keeps the current step. savedState is never cleared, so a
    // restored fragment keeps its step on every later bind.
    if (savedState == null) {
      enteredCode = "";
      switch (getProfileHost().getPasscodeMode()) {
        case 0:
          step = 0;
          break;
        case 1:
          step = 2;
          break;
        case 2:
          step = 1;
          break;
      }
    }
    updateTitle();
    // Runs on every bind, so reopening the screen shows any lockout still stored for the profile.
    startCountdown();
    updateDots();
  }

  public final void startCountdown() {
    // A one-element array so CountdownThread and UpdateCountdownTask share and change the same
    // counter.
    int[] remaining = new int[]{0};
    // Selects the profile's stop times still in the future; the last row read wins, giving
    // remaining seconds, for example stop 1000 at now 970 gives 30.
    try (Cursor results = profileStore.getReadableDatabase().rawQuery(
        "SELECT stop FROM profiles WHERE user = ? AND stop > ?",
        new String[]{profile.user, String.valueOf(UiUtils.currentTimeSeconds())})) {
      // On an empty cursor isAfterLast is already true after moveToFirst, so remaining stays 0 and
      // the input is shown.
      results.moveToFirst();
      while (!results.isAfterLast()) {
        remaining[0] = (int) (results.getLong(0) - UiUtils.currentTimeSeconds());
        results.moveToNext();
      }
    }

    // A positive wait shows denyView with the seconds and starts the ticking thread; otherwise
    // initView is shown and denyView hidden.
    if (remaining[0] > 0) {
      initView.setVisibility(View.INVISIBLE);
      denyView.setVisibility(View.VISIBLE);
      timeView.setText(getString(R.string.profile_disable_time, remaining[0]));
      new CountdownThread(this, remaining).start();
    } else {
      initView.setVisibility(View.VISIBLE);
      denyView.setVisibility(View.INVISIBLE);
    }
  }

  public final ProfileHost getProfileHost() {
    return (ProfileHost) getActivity();
  }

  public final void shakeDots() {
    ((Vibrator) getBaseActivity().getSystemService(Context.VIBRATOR_SERVICE))
        .vibrate(100);
    ObjectAnimator.ofFloat(dotsLayout,
        "translationX",
        0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
        .setDuration(500)
        .start();
    // Redraws once the shake ends, which empties the dots since enteredCode was already cleared.
    dotsLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        updateDots();
      }
    }, 500);
  }

  public final void updateDots() {
    // Dot i is filled when i is below the typed length: with three digits typed, dots 0 to 2 fill
    // and the rest stay empty.
    for (int i = 0; i < dotsLayout.getChildCount(); i++)
      dotsLayout.getChildAt(i).setBackgroundResource(i < enteredCode.length()
          ? R.drawable.bg_passcode_full
          : R.drawable.bg_passcode_null);
  }

  public final void updateTitle() {
    // A step outside 0 to 3 leaves the heading unchanged.
    switch (step) {
      case 0:
        headView.setText(R.string.profile_enter_passcode);
        break;
      case 1:
        headView.setText(R.string.profile_enter_current_passcode);
        break;
      case 2:
        headView.setText(R.string.profile_enter_new_passcode);
        break;
      case 3:
        headView.setText(R.string.profile_confirm_new_passcode);
        break;
    }
  }

  public final BaseActivity getBaseActivity() {
    return (BaseActivity) getActivity();
  }

  /**
   * Does nothing when detached; unlocking sets UNSPECIFIED rather than any orientation held
   * before.
   */
  public final void setOrientationLocked(boolean locked) {
    Activity activity = getActivity();
    if (activity != null)
      activity.setRequestedOrientation(
          locked
              ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
              : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  /**
   * Receives the outcome from the host side: 0 from the stop button, 1 from a correct unlock or an
   * applied new code.
   */
  public interface PasscodeCallback {
    void onResult(int result);
  }
}
