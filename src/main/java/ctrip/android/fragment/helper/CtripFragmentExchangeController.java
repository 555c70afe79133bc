package ctrip.android.fragment.helper;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class CtripFragmentExchangeController {

    /**
     * Dismisses or removes the fragment with that tag, including one whose add is still pending.
     */
    public static void removeFragment(FragmentManager fragmentManager, String tag) {
        try {
            // Flushes pending transactions first; otherwise findFragmentByTag misses a fragment
            // that was only just committed.
            fragmentManager.executePendingTransactions();
        } catch (RuntimeException e) {
            // inside another transaction or after destroy: look at what is already added
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A dialog is dismissed rather than only removed; state loss is tolerated so this also
        // works after onSaveInstanceState.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        } else if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
