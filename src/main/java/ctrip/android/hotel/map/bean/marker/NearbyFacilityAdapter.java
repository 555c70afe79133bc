/*
 * List adapter for nearby facilities in which every row holds two layouts, one for hotel POIs and
 * one for other POIs. getView inflates or reuses a row and caches its child views in a ViewHolder.
 * bindItem then shows one layout, using the POI type code from HotelMapPoiHelper, where 24 means
 * hotel. Hotel rows take price, star, score and distance text from model.poiHotel. Other rows get
 * a navigation button that calls the hosting map activity and a phone button offering the split
 * numbers. setModels, clearModels and setModelsWithSelection replace the contents and set the
 * highlighted row.
 */
package ctrip.android.hotel.map.bean.marker;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ctrip.android.hotel.map.R;
import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.hotel.map.nav.HotelMapPoiHelper;
import ctrip.android.hotel.map.view.amap.HotelDetailMapActivity;
import ctrip.android.hotel.map.view.baidumap.HotelDetailBaiduMapActivityV2;
import ctrip.android.hotel.map.view.google.OverseaHotelDetailMapActivity;
import ctrip.android.hotel.model.enumclass.HotelStarTypeEnum;
import ctrip.android.hotel.model.model.HotelActiveInformationModel;
import ctrip.android.hotel.model.model.HotelTinyPriceModel;
import ctrip.android.hotel.view.common.tools.HotelUtils;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelAddInfoViewModel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelNearbyFacilityInformationViewModel;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.WiseHotelInfoViewModel;
import ctrip.android.view.view.CtripAlertDialog;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NearbyFacilityAdapter extends BaseAdapter {
    // 周边设施列表的展示数据
    ArrayList<HotelNearbyFacilityInformationViewModel>  models = new ArrayList<HotelNearbyFacilityInformationViewModel>();

    // 当前选中的列表项，-1表示没有选中项
    int selectedPosition = -1;
    // 其他依赖的组件
    // 1. LayoutInflater
    // 2. activity
    LayoutInflater inflater;
    CtripBaseActivityV2 activity;
    /**
     * Rounds customer scores to one decimal place; for example, 4.56 is formatted as "4.6".
     */
    private DecimalFormat scoreFormat = new DecimalFormat("0.0");

    public NearbyFacilityAdapter(CtripBaseActivityV2 activity) {
        super();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return models == null || models.isEmpty() ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return models == null || models.isEmpty()  || position >= models.size() ? null : models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change whenever the
        // contents are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView == null) {
            holder = new ViewHolder();

            // A row is built only when there is no view to recycle. The holder stored as the tag
            // lets recycled rows skip findViewById.
            convertView = inflater.inflate(
                    906166440, null);
            //正常的poi item
            holder.normalLayout=convertView
                    .findViewById(R.id.nearby_poi_item);
            //酒店poi item
            holder.hotelLayout=convertView.findViewById(R.id.layout_poi_item_hotel);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.nearby_facility_name);
            holder.distanceView = (TextView) convertView
                    .findViewById(R.id.nearby_facility_distance);
            holder.openTimeView=(TextView)convertView.findViewById(R.id.nearby_facility_opentime);
            holder.priceView = (TextView) convertView
                    .findViewById(R.id.nearby_facility_price);

            holder.phoneButton = (TextView) convertView
                    .findViewById(R.id.nearby_facility_phone);

            holder.ratingView = (TextView) convertView
                    .findViewById(R.id.nearby_facility_rating);

            holder.detailButton = (TextView) convertView
                    .findViewById(R.id.nearby_facility_naviigation);

            convertView.setTag(holder);
        } else {
            holder=(ViewHolder) convertView.getTag();

        }
        // A row at a position past the list is returned without being bound.
        if (models != null && !models.isEmpty() && position < models.size()) {
            // The background is set on every bind, in both branches, because a recycled row may
            // still carry the highlight from another position.
            bindItem(holder, 0, models.get(position));
            // 选中的列表项背景高亮（F0F6F8）
            if (position == selectedPosition) {
                convertView.setBackgroundColor(Color.parseColor("#f0f6f8"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        return convertView;
    }


    //常规设施，非酒店的item绑定数据
    private void bindBasicInfo(ViewHolder holder,final HotelNearbyFacilityInformationViewModel model) {
        // The listener is replaced on each bind so a recycled row navigates to its current model.
        // A null activity, or one that is none of the three map activities, does nothing.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NearbyFacilityAdapter.this.activity != null) {
                    if (NearbyFacilityAdapter.this.activity instanceof HotelDetailMapActivity) {
                        ((HotelDetailMapActivity)NearbyFacilityAdapter.this.activity).navigateToPoi(model);
                    } else if (NearbyFacilityAdapter.this.activity instanceof OverseaHotelDetailMapActivity) {
                        ((OverseaHotelDetailMapActivity)NearbyFacilityAdapter.this.activity).navigateToFacility(model);
                    } else if (NearbyFacilityAdapter.this.activity instanceof HotelDetailBaiduMapActivityV2) {
                        ((HotelDetailBaiduMapActivityV2)NearbyFacilityAdapter.this.activity).navigateToFacility(model);
                    }
                }
            }
        });

        // phones is final so the click listener and the dialog callback both capture this row's
        // numbers.
        final String[] phones = HotelMapPoiHelper.splitTelephones(model);

        // With no numbers the button is hidden, so a recycled row does not show a button for the
        // previous model.
        if (phones!=null && phones.length>0) {
            holder.phoneButton.setVisibility(View.VISIBLE);
            holder.phoneButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Logs the tap, then shows a chooser listing every number. The chosen
                            // index dials that number.
                            CtripActionLogUtil.logCode("c_phonecall");
                            CtripAlertDialog
                                    .showAlert(
                                            activity,
                                            null,
                                            phones,
                                            null,
                                            new CtripAlertDialog.OnItemSelectedListener() {

                                                @Override
                                                public void onItemSelected(
                                                        int which) {
                                                    // Indexes outside the array are ignored.
                                                    if (which < phones.length) {
                                                        HotelMapPoiHelper.callHotelCustomer(activity, phones[which]);
                                                    }
                                                }
                                            });
                        }
                    });
        } else {
            holder.phoneButton.setVisibility(View.GONE);
        }
        // An empty name clears the text of a recycled row.
        if (!TextUtils.isEmpty(model.name))
            holder.nameView.setText(model.name);
        else
            holder.nameView.setText("");
        // With rating "4.5" and distance "1.2公里" the text becomes "4.5分 离酒店驾车距离1.2公里". With no
        // rating, trim removes the leading space, leaving "离酒店驾车距离1.2公里".
        String distanceText="";
	       if (!TextUtils.isEmpty(model.rating))
			     	distanceText=String.format("%s分",model.rating);
	       
	     String distance=model.distanceDisplayText;
	     //简单屏蔽掉0km的显示
				if (!StringUtil.emptyOrNull(distance)) {
					// Only the exact strings "0.0公里" and "0公里" become "<100米"; other distances
					// pass through unchanged.
					distanceText=distanceText.concat(String.format(" 离酒店驾车距离%s", ("0.0公里".equals(distance) || "0公里".equals(distance)) ? "<100米" : model.distanceDisplayText)).trim();
				}
          // When there is neither a rating nor a distance, the view is made INVISIBLE, so it still
          // takes up its space.
          if (!TextUtils.isEmpty(distanceText)){
             holder.distanceView.setText(distanceText);
              holder.distanceView.setVisibility(View.VISIBLE);
          } else {
              holder.distanceView.setVisibility(View.INVISIBLE);
          }
        if (!TextUtils.isEmpty(model.openTime)) {
            holder.openTimeView.setVisibility(View.VISIBLE);
            // The opening time is inserted into a format string resource. Without one, the view is
            // hidden but keeps its space.
            holder.openTimeView.setText(HotelUtils.getString2FormatFromId(906560025, model.openTime));
        } else {
            holder.openTimeView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 绑定价格的数据
     * @param priceView
     * @param model
     */
    public void bindPrice(TextView priceView,HotelNearbyFacilityInformationViewModel model) {
         WiseHotelInfoViewModel hotelInfo = model.poiHotel;
         // model.poiHotel must be non-null for hotel items. When avgPrice is null the view is
         // hidden.
         HotelTinyPriceModel latestPriceModel = hotelInfo.avgPrice;
        // Visibility is set before the branch. A null avgPrice leaves the view GONE and skips all
        // text.
        priceView.setVisibility(latestPriceModel != null ? View.VISIBLE : View.GONE);
        if (latestPriceModel != null)
        {
            String currency = StringUtil.getFormatCurrency(latestPriceModel.currency);
            // A display price of "0" counts as no price and gets the same text resource as the GHI
            // branch.
            String price = latestPriceModel.price.getPriceValueForDisplay();
            if (HotelUtils.isGHIHotel(hotelInfo.hotelBasicInfo)
                    && hotelInfo.ghiInfoModel.isAllowDisplay)
            {
                priceView.setText(906559522);
                priceView
                        .setTextAppearance(activity,
                                R.style.hotel_price_none);
            } else {
                if ("0".equals(price))
                {
                    priceView.setText(906559522);
                }
                else{
                    // Three spans style the currency, the digits and the "起" suffix. For example,
                    // currency "¥" and price "300" give "¥300起", with span ranges 0–1, 1–4 and
                    // 4–5.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(currency +
                            price +
                            "起");
                    spannableStringBuilder.setSpan(new TextAppearanceSpan(activity, R.style.hotel_price_currency),0,currency.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new TextAppearanceSpan(activity, R.style.hotel_price_digits),currency.length(),(currency +
                            price).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new TextAppearanceSpan(activity, R.style.hotel_price_suffix),(currency +
                            price).length(),(currency +
                            price +
                            "起").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    priceView.setText(spannableStringBuilder);
                }
                priceView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * rating 评分信息
     * @param ratingView 显示评分信息的控件
     * @param model
     * @param showCustomerPoint
     */
    public void bindRating(TextView ratingView,HotelNearbyFacilityInformationViewModel model, boolean showCustomerPoint) {
        // model.poiHotel must be set. hotelAddInfo is read only when showCustomerPoint is true.
        WiseHotelInfoViewModel hotelInfo = model.poiHotel;
        HotelActiveInformationModel activeInformationModel = hotelInfo.hotelActiveInfoModel;
        String starString = "";
        if (activeInformationModel != null) {
            HotelStarTypeEnum starType = activeInformationModel.starEType;
            boolean isVisaChinaStar = activeInformationModel.isLicenseStar;
            starString = HotelMapPoiHelper.getStarText(isVisaChinaStar,starType);
        }
        String customerPoint = "";
	    if (showCustomerPoint) {
	        customerPoint = hotelInfo.hotelAddInfo.customerPoint;
	        if (StringUtil.emptyOrNull(customerPoint) || "0.0".equals(customerPoint)){
	            customerPoint = "";
	        }else {
	            // The score goes through float, is rounded by scoreFormat and parsed back. For
	            // example, "4.56" becomes 4.6 and then " 4.6分", and "5" becomes " 5.0分". A rounded
	            // value of 0 or below keeps the original string.
	            double roundedPoint = StringUtil.toDouble(scoreFormat.format(StringUtil.toFloat(customerPoint)));
	            if (roundedPoint > 0)
	            	customerPoint = (String.format(" %s分", Double.toString(roundedPoint)));
	        }
		}

        // Star text comes first and the score is appended with its leading space, so star text S
        // and score 4.6 give "S 4.6分". If both are empty the view is GONE.
        String description = starString ;
	    if (!StringUtil.emptyOrNull(customerPoint)) {
	    	description += customerPoint;
		}
	    if (StringUtil.emptyOrNull(description)){
	    	ratingView.setVisibility(View.GONE);
        }
        else{
	    	ratingView.setVisibility(View.VISIBLE);
	    	ratingView.setText(description);
		}
    }

    private void bindItem(ViewHolder holder, int position,HotelNearbyFacilityInformationViewModel model) {
        // The layout is chosen per model, so one list can mix hotel rows and other rows.
        int poiType = HotelMapPoiHelper.getPoiTypeCode(model);

        // 24为酒店类型
        if (poiType==24) {
            holder.normalLayout.setVisibility(View.GONE);
            holder.hotelLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(model.name))
                holder.nameView.setText(model.name);
            else
                holder.nameView.setText("");
            this.bindPrice(holder.priceView,model);
            // The score is left out of the rating line here because bindDistance puts it into the
            // distance line.
            this.bindRating(holder.ratingView,model,false);
            this.bindDistance(holder.distanceView,model);
            // The zone name is preferred; the location name is the fallback when it is null or
            // empty. Both need poiHotel.hotelBasicInfo to be non-null.
            String locationText = model.poiHotel.hotelBasicInfo.zoneName;
            if (StringUtil.emptyOrNull(locationText)) {
                locationText = model.poiHotel.hotelBasicInfo.locationName;
            }
            if (!TextUtils.isEmpty(locationText)) {
                holder.openTimeView.setVisibility(View.VISIBLE);
                holder.openTimeView.setText(locationText);
            } else {
                holder.openTimeView.setVisibility(View.INVISIBLE);
            }

        }  else  {

            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.hotelLayout.setVisibility(View.GONE);

            this.bindBasicInfo(holder, model);

        }
    }


    /**
     * 计算距离的信息
     * @param distanceView
     * @param model
     */
    private void bindDistance(TextView distanceView,HotelNearbyFacilityInformationViewModel model) {
        // Reads poiHotel.hotelAddInfo, so both must be non-null.
        HotelAddInfoViewModel addInfo=model.poiHotel.hotelAddInfo;
        String customerPoint = addInfo.customerPoint;
        if (StringUtil.emptyOrNull(customerPoint) || "0.0".equals(customerPoint)){
            customerPoint = "";
        }else {

            double roundedPoint = StringUtil.toDouble(scoreFormat.format(StringUtil.toFloat(customerPoint)));
            if (roundedPoint > 0)
                customerPoint =  String.format("%s分", Double.toString(roundedPoint));
        }
        String distanceDescription = "";
        String distanceRemark=addInfo.distanceRemark;
        // Any other non-empty distanceRemark shows model.distance as a straight-line distance. "0"
        // or "未知距离" shows " 未知距离", and an empty remark adds nothing.
        if (!TextUtils.isEmpty(distanceRemark) && !"0".equals(distanceRemark) && !"未知距离".equals(distanceRemark)) {
            distanceDescription = String.format(" 离酒店直线距离%s", model.distance);
        } else if ("0".equals(distanceRemark) || "未知距离".equals(distanceRemark)) {
            distanceDescription = " 未知距离";
        }

        // Score "4.6分" and distance "800米" give "4.6分 离酒店直线距离800米". With no score, the leading
        // space is trimmed, giving "离酒店直线距离800米".
        distanceDescription=customerPoint+distanceDescription;
        if(StringUtil.emptyOrNull(customerPoint)){
           distanceDescription = customerPoint + distanceDescription.trim();
        }

        // When the text is empty the view is INVISIBLE, so it keeps its space.
        if (!TextUtils.isEmpty(distanceDescription)) {
            distanceView.setVisibility(View.VISIBLE);
            distanceView.setText(distanceDescription);
        } else {
            distanceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null list is ignored and leaves the current rows and selection unchanged. Otherwise the
     * selection resets to -1 and the entries are copied into this adapter's own list.
     */
    public void setModels(ArrayList<HotelNearbyFacilityInformationViewModel> models) {
        if (models != null) {
            selectedPosition = -1;
            this.models.clear();
            this.models.addAll(models);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the rows and drops the highlight.
     */
    public void clearModels() {
        if (this.models != null) {
            selectedPosition = -1;
            this.models.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setModels there is no null check, so models must be non-null. selectItemIndex is not
     * range-checked, and an index past the end matches no row, so nothing is highlighted.
     */
    public void setModelsWithSelection(ArrayList<HotelNearbyFacilityInformationViewModel> models,
            int selectItemIndex) {
        this.models.clear();
        this.models.addAll(models);
        this.selectedPosition = selectItemIndex;
        notifyDataSetChanged();
    }

    // 列表项的控件缓存
    class ViewHolder {
        /**
         * bindItem shows one of these two layouts. nameView, distanceView and openTimeView are
         * filled for both kinds of row, priceView and ratingView only for hotels, and phoneButton
         * and detailButton only for other POIs.
         */
        View normalLayout;
        View hotelLayout;

        TextView nameView;
        TextView distanceView;
        TextView priceView;
        TextView phoneButton;
        TextView ratingView;
        TextView detailButton;
        TextView openTimeView;
    }
}
