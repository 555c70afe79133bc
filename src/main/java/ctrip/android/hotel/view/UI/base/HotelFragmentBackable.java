package ctrip.android.hotel.view.UI.base;

/** A fragment that handles the Back key itself while it is on top of the back stack. */
public interface HotelFragmentBackable {
    void onBackPressed();
}
