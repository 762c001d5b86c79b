/*
 * Drives the input fragment's microphone indicator through a speech recognition session and sends
 * the first recognised phrase to a web search. While the recognizer is ready, the progress view
 * replaces the icon; speech start swaps back to the active icon; end of speech or an error
 * restores the idle icon.
 */
package app.ui;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.dralatix.neon.R;

import java.util.ArrayList;

public class SpeechListener implements RecognitionListener {
  public final InputFragment fragment;

  public SpeechListener(InputFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onReadyForSpeech(Bundle params) {
    fragment.voiceIcon.setVisibility(View.GONE);
    fragment.voiceProgress.setVisibility(View.VISIBLE);
  }

  @Override public void onBeginningOfSpeech() {
    fragment.voiceProgress.setVisibility(View.GONE);
    fragment.voiceIcon.setVisibility(View.VISIBLE);
    fragment.voiceIcon.setImageResource(R.drawable.fa_solid_microphone_active);
  }

  /**
   * Level, buffer, partial-result and event callbacks are left empty, so only state changes and
   * final results touch the UI.
   */
  @Override public void onRmsChanged(float rmsdB) {}

  @Override public void onBufferReceived(byte[] buffer) {}

  @Override public void onEndOfSpeech() {
    fragment.voiceIcon.setImageResource(R.drawable.fa_light_microphone);
  }

  /**
   * An error restores the idle microphone icon, in place of the progress view if speech never
   * began.
   */
  @Override public void onError(int error) {
    // Both views are reset because an error can arrive either while the progress view shows or
    // after speech has begun.
    fragment.voiceProgress.setVisibility(View.GONE);
    fragment.voiceIcon.setVisibility(View.VISIBLE);
    fragment.voiceIcon.setImageResource(R.drawable.fa_light_microphone);
  }

  @Override public void onResults(Bundle results) {
    final ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    // Only the first match, index 0, is searched; an empty list does nothing.
    if(matches.size() > 0)
      fragment.searchWeb(matches.get(0));
  }

  @Override public void onPartialResults(Bundle partialResults) {}

  @Override public void onEvent(int eventType, Bundle params) {}
}
