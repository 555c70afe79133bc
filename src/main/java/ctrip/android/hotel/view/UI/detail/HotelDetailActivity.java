package ctrip.android.hotel.view.UI.detail;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.hotel.viewmodel.hotel.HotelDetailCacheBean;
import ctrip.business.util.DeviceInfoUtil;

/**
 * The hotel detail page of the hotel module, as far as the maps use it: it shows the hotel of its
 * view data and gives the stay dates back when it closes.
 */
public class HotelDetailActivity extends CtripBaseActivityV2 {
    private HotelDetailCacheBean detailBean;
    private TextView textView;

    @Override
    public void initView() {
        detailBean = mViewData instanceof HotelDetailCacheBean ? (HotelDetailCacheBean) mViewData : new HotelDetailCacheBean();
        LinearLayout page = new LinearLayout(this);
        int padding = DeviceInfoUtil.getPixelFromDip(16);
        page.setPadding(padding, padding, padding, padding);
        textView = new TextView(this);
        page.addView(textView);
        setContentView(page);
    }

    /** The detail request fills the bean after the page opened, so it is shown again on each resume. */
    @Override
    protected void onResume() {
        super.onResume();
        textView.setText(detailBean.hotelBasicInfo.hotelName + "\n" + detailBean.hotelBasicInfo.hotelAddress
                + "\n" + detailBean.checkInDate + " - " + detailBean.checkOutDate);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("hotel_checkinDate", detailBean.checkInDate);
        data.putExtra("hotel_checkoutDate", detailBean.checkOutDate);
        data.putExtra("hotel_is_todaybeforedawn", detailBean.isTodayBeforeDawn);
        data.putExtra("hotel_room_num", detailBean.quantity);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
