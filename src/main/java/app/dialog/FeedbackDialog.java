/*
 * Rating and feedback dialog hosted by a BrowserActivity, run as a two-stage form. Each time its
 * view is created, the form is reset. In the first stage, done with a nonzero rating shows a reply
 * chosen by rating, saves the rating and the time to preferences, and sends a "RATING" report with
 * the text. A zero rating instead shakes the bar and shows a toast. In the second stage, done
 * opens the app's store listing for ratings of 4 or more, then dismisses. Drop always dismisses.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralatix.neon.R;

import app.browser.BrowserActivity;
import app.theme.ThemeHelper;

public class FeedbackDialog extends BaseDialog {

    /**
     * The cast fails if the dialog is shown from any other activity type.
     */
    public static BrowserActivity getHost(FeedbackDialog dialog) {
        return (BrowserActivity) dialog.getActivity();
    }

    /**
     * "lazy" is read by BaseDialog to make outside touches and root clicks dismiss the dialog.
     */
    public static FeedbackDialog newInstance(boolean lazy) {
        Bundle args = new Bundle();
        FeedbackDialog fragment = new FeedbackDialog();

        args.putBoolean("lazy", lazy);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ThemeHelper.inflateWithInflater(getMainHost(), inflater, R.layout.dialog_feedback, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View initView = view.findViewById(R.id.init);
        final View loadView = view.findViewById(R.id.load);

        final View formView = view.findViewById(R.id.form);
        final TextView headView = view.findViewById(R.id.head);
        final RatingBar rateBar = view.findViewById(R.id.rate);
        final EditText textInput = view.findViewById(R.id.text);
        final TextView respView = view.findViewById(R.id.resp);
        final TextView dropView = view.findViewById(R.id.drop);
        final TextView doneView = view.findViewById(R.id.done);

        // Every view starts back in the form stage with empty text and a zero rating, so a
        // recreated view does not keep the reply state.
        initView.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.GONE);

        headView.setText(R.string.fb_send_feedback);
        textInput.setText("");
        respView.setText("");

        rateBar.setRating(0.0f);

        formView.setVisibility(View.VISIBLE);
        respView.setVisibility(View.GONE);

        dropView.setText(R.string.fb_close);
        doneView.setText(R.string.fb_submit);

        dropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the form is visible is the only stage marker: it is visible before a
                // valid submit and gone after one.
                if (formView.getVisibility() == View.VISIBLE) {
                    if (rateBar.getRating() > 0.0f) {
                        initView.setVisibility(View.GONE);
                        loadView.setVisibility(View.VISIBLE);
                        headView.setText(R.string.fb_thank_you);

                        formView.setVisibility(View.GONE);
                        respView.setVisibility(View.VISIBLE);

                        // The threshold compares floats, so ratings of 4.0 and above take the
                        // positive reply and 3.5 takes the negative one.
                        if (rateBar.getRating() >= 4f) {
                            respView.setText(R.string.fb_pve_reply);
                            dropView.setText(R.string.fb_close);
                            doneView.setText(R.string.fb_sure);
                        } else {
                            respView.setText(R.string.fb_nve_reply);
                            // On the negative path the drop button's label is cleared, so only
                            // done remains labeled.
                            dropView.setText("");
                            doneView.setText(R.string.fb_done);
                        }

                        // initView's handler swaps the load view back out after one second. If the
                        // view is gone by then, the post has no visible effect.
                        initView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initView.setVisibility(View.VISIBLE);
                                loadView.setVisibility(View.GONE);
                            }
                        }, 1000L);

                        // The cast truncates half stars, so 3.5 is saved and reported as 3.
                        int rating = (int) rateBar.getRating();
                        String text = textInput.getText().toString();

                        // Saves the truncated rating and the submit time in epoch milliseconds.
                        // apply() commits the edit asynchronously.
                        getHost(FeedbackDialog.this)
                                .defaultBrowserHelper.activity.settings.prefsEditor
                                .putInt("rate-size", rating)
                                .putLong("rate-unix", System.currentTimeMillis())
                                .apply();

                        // The text is encoded with the platform default charset, because
                        // getBytes() is called without arguments.
                        getHost(FeedbackDialog.this)
                                .reportSender.sendReport("RATING", String.valueOf(rating), text.getBytes());
                    } else {
                        // shake the rating bar to ask for a rating first
                        ObjectAnimator.ofFloat(rateBar, "translationX",
                                0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                                .setDuration(500)
                                .start();

                        getHost(FeedbackDialog.this).settings.showToastResource(R.string.fb_issue_rate);
                    }
                } else {
                    // In the second stage the rating is read again from the bar, which still holds
                    // the submitted value.
                    if (rateBar.getRating() >= 4f) {
                        getHost(FeedbackDialog.this).settings
                                .openInPlayStore(getHost(FeedbackDialog.this).getPackageName());
                    }

                    dismiss();
                }
            }
        });
    }
}
