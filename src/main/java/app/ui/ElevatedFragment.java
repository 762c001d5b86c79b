/*
 * Base fragment that can lift its view to a set z translation when an animation is created. It
 * turns pause, resume and hide/show changes into onHidden and onShown calls, with a flag that
 * tells a lifecycle pause or resume apart from a plain hide or show. TabInfo holds a tab's index,
 * fragment and title.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

abstract public class ElevatedFragment extends Fragment {
    /**
     * A value of -1 or below means no z translation is applied; 0 and above is used as the
     * translationZ value.
     */
    public int elevation = -1;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        View view = getView();
        if (view != null && elevation > -1) {
            view.setTranslationZ(elevation);
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment that is currently shown reports a pause, so a hidden fragment gets no
        // second onHidden.
        if (isVisible()) {
            onHidden(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            onShown(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHidden(false);
        } else {
            onShown(false);
        }
    }

    /**
     * Called with paused true from onPause and false from onHiddenChanged, and the same pattern
     * holds for onShown; both are empty hooks for subclasses.
     */
    public void onHidden(boolean paused) {}

    public void onShown(boolean resumed) {}

    public boolean consumeBack() { return false; }

    public static class TabInfo {
        public int index;
        public Fragment fragment;
        public String title;

        public TabInfo(int index, Fragment fragment, String title) {
            this.index = index;
            this.fragment = fragment;
            this.title = title;
        }
    }
}
