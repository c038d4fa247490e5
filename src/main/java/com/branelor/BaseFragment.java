package com.branelor;

import android.support.v4.app.Fragment;

/**
 * Base class of the pages' fragments.
 */
public class BaseFragment extends Fragment {

    public void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public void invalidateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Called with true when the page becomes active (resumed) and false when it stops being so.
     */
    public void onActiveChanged(boolean active) {
    }

    @Override
    public void onResume() {
        super.onResume();
        onActiveChanged(true);
    }

    @Override
    public void onPause() {
        onActiveChanged(false);
        super.onPause();
    }
}
