package ctrip.android.hotel.view.UI.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.hotel.view.UI.base.HotelFragmentBackable;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.business.viewmodel.CityModel;

/**
 * A full-screen filter page over the host. Choices change the host's filter tree at once; the
 * tree is saved when the page opens, so that Back (or leaving without confirming) restores it and
 * a failed search after the confirm can restore it too.
 */
public abstract class HotelFilterBaseFragment extends Fragment implements HotelFragmentBackable {
    protected HotelAdvancedFilterRoot filterRoot;
    protected FilterChoiceList choices;
    private boolean finished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (filterRoot == null) {
            // Recreated by the system without its tree: nothing to show.
            finished = true;
            getFragmentManager().popBackStack();
        } else {
            filterRoot.save();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        choices = new FilterChoiceList(getActivity());
        if (filterRoot != null) {
            addGroups(choices);
        }
        return choices.buildPage(getTitle(), v -> onClear(), v -> onConfirm());
    }

    protected abstract String getTitle();

    protected abstract void addGroups(FilterChoiceList choices);

    protected abstract void onConfirm();

    protected void onClear() {
        choices.clear();
    }

    /** Closes the page and hands the tree to the host. */
    protected void finish(CityModel city, String tag) {
        finished = true;
        getFragmentManager().popBackStack(getTag(), android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (getActivity() instanceof AdvancedFilterTargetFragmentCallback) {
            ((AdvancedFilterTargetFragmentCallback) getActivity()).onSelectFinish(filterRoot, city, tag);
        }
    }

    /** Drops the unconfirmed choices; the host's normal Back then pops the page. */
    @Override
    public void onBackPressed() {
        if (!finished) {
            finished = true;
            filterRoot.restore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onBackPressed();
    }
}
