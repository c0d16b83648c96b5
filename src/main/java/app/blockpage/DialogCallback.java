package app.blockpage;

import android.app.Activity;

/**
 * Where dialogs are shown: the activity that hosts them.
 */
public interface DialogCallback {
    Activity getActivity();
}
