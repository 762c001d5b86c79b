/*
 * Handles taps on a suggestion row, finding the item by the holder's adapter position in the
 * fragment's suggestions list. Kind 0 acts on the item: a Suggestion of type NAVIGATION loads its
 * text as a URL and any other Suggestion searches it, a HitItem loads its url, and a String
 * renavigates the current tab to the current url. Any other kind copies the item's text into the
 * input box instead and puts the cursor at its end.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import app.bookmarks.HitDatabase;
import app.theme.SearchQueryParser;

public final class SuggestionClickListener implements View.OnClickListener {
  public final int kind;
  public final InputFragment.SuggestionAdapter.SuggestionHolder holder;

  public SuggestionClickListener(InputFragment.SuggestionAdapter.SuggestionHolder holder, int kind) {
    this.kind = kind;
    this.holder = holder;
  }

  @Override
  public final void onClick(View v) {
    switch (this.kind) {
      case 0: {
        InputFragment.SuggestionAdapter.SuggestionHolder h = holder;
        Object item = h.adapter.fragment.suggestions.get(h.getAdapterPosition());
        if (item instanceof InputFragment.Suggestion) {
          InputFragment.Suggestion suggestion = (InputFragment.Suggestion) item;
          String type = suggestion.type;
          // The type is normalised so only NAVIGATION survives; every other value, null included,
          // becomes QUERY and is searched.
          if ("NAVIGATION".equals(type))
            type = suggestion.type;
          else
            type = "QUERY";
          if ("NAVIGATION".equals(type)) {
            h.adapter.fragment.loadUrl(suggestion.text);
          } else {
            h.adapter.fragment.searchWeb(suggestion.text);
          }
        }

        if (item instanceof HitDatabase.HitItem) {
          HitDatabase.HitItem hit = (HitDatabase.HitItem) item;
          h.adapter.fragment.loadUrl(hit.url);
        }

        if (item instanceof String) {
          InputFragment fragment = h.adapter.fragment;
          // A String item reloads the fragment's current url in its current tab; the string's own
          // text is not used.
          fragment.getBrowser().tabController.navigateTab(fragment.currentTabId, fragment.currentUrl);
        }

        return;
      }
      default: {
        InputFragment.SuggestionAdapter.SuggestionHolder h = holder;
        Object item = h.adapter.fragment.suggestions.get(h.getAdapterPosition());
        if (item instanceof InputFragment.Suggestion) {
          InputFragment.Suggestion suggestion = (InputFragment.Suggestion) item;
          h.adapter.fragment.inputEdit.setText(suggestion.text);
        }
        if (item instanceof HitDatabase.HitItem) {
          HitDatabase.HitItem hit = (HitDatabase.HitItem) item;
          String text = hit.url;
          // A hit url that parses as a search is reduced to its query text before it fills the
          // input.
          final SearchQueryParser.SearchQuery search = h.adapter.fragment.getBrowser().searchQueryParser.parseSearchQuery(text);
          if (null != search)
            text = search.query;
          h.adapter.fragment.inputEdit.setText(text);
        }
        EditText input = h.adapter.fragment.inputEdit;
        // The cursor goes to the end even when the item was neither type and the text is
        // unchanged.
        input.setSelection(input.getText().length());
      }
    }
  }


}
