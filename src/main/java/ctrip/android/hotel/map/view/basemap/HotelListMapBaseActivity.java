/*
 * A map-based hotel list screen that turns filter-bar choices into hotel list requests and hands
 * the outcome to a subclass. Taps on the location, filter, price/star and sort items open a
 * fragment or popup. Filter choices come back through onSelectFinish, and a sort choice comes back
 * through the popup's item callback. Both paths end in resolveAndSearch, which picks the
 * coordinates and enter type, then sendHotelListRequest. The shared HotelListCacheBean holds all
 * search state. The request's parameters are written into it only on success; failure or cancel
 * restores the filter roots, and onListLoadState reports 1, 2 or 3.
 */
package ctrip.android.hotel.map.view.basemap;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ctrip.android.hotel.map.R;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.hotel.sender.hotel.HotelListSender;
import ctrip.android.hotel.view.UI.filter.AdvancedFilterTargetFragmentCallback;
import ctrip.android.hotel.view.UI.filter.HotelFilterBarHolder;
import ctrip.android.hotel.view.UI.filter.HotelIndividualFilterServiceHelper;
import ctrip.android.hotel.view.UI.filter.HotelListFilterFragment;
import ctrip.android.hotel.view.UI.filter.HotelLocationFilterFragment;
import ctrip.android.hotel.view.UI.filter.HotelPriceStarPopWindow;
import ctrip.android.hotel.view.common.tools.HotelLogUtil;
import ctrip.android.hotel.view.common.tools.HotelUtils;
import ctrip.android.hotel.view.common.view.HotelSortPopWindow;
import ctrip.android.hotel.view.common.view.HotelSortPopWindow.HotelSortModel;
import ctrip.android.hotel.view.common.view.HotelSortTypeList;
import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.android.hotel.viewmodel.filter.FilterRoot;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterRoot;
import ctrip.android.hotel.viewmodel.filter.advanced.HotelAdvancedFilterUtils;
import ctrip.android.hotel.viewmodel.filter.advanced.group.KeywordFilterGroup;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.HotelListEnterType;
import ctrip.android.hotel.viewmodel.hotel.HotelInquireMainCacheBean.SortTypeOfHotel;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.hotel.viewmodel.utils.HotelDefine;
import ctrip.android.location.CTCountryType;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.map.CtripBaiduMapBaseActivity;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.List;

public abstract class HotelListMapBaseActivity extends CtripBaiduMapBaseActivity implements AdvancedFilterTargetFragmentCallback {
    /**
     * Passed to cancelOtherSession along with each new request's token, and to the error dialog.
     */
    protected String sessionKey = "";//session key
    protected boolean defaultEnabled = true;
    //filterBar
    protected HotelFilterBarHolder filterBarHolder;
    /**
     * Shared search state that almost every method here reads or writes without a null check;
     * initObjects is the only place that checks for null.
     */
    protected HotelListCacheBean cacheBean;

    // Handles clicks on the filter bar items
    protected View.OnClickListener filterBarClickListener = new View.OnClickListener() {
        // After each branch opens its UI, the bar is rebound and the sort button text is reset
        // from cacheBean, so the bar reflects the current filter and sort state.
        @Override
        public void onClick(View view) {
            // Fast repeated taps are ignored, so one gesture cannot open the same fragment or
            // popup twice.
            if (!CheckDoubleClick.isFastDoubleClick()) {
                if (filterBarHolder.mLocationFilterView == view) {
                    CtripActionLogUtil.logCode("c_region");
                    showLocationFilterFragment();
                    filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                    filterBarHolder.setInitSortButtonText(getResources().getString(906625519), cacheBean.sortType);
                } else if (filterBarHolder.mListFilterView == view) {
                    CtripActionLogUtil.logCode("c_filter");
                    showListFilterFragment();
                    filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                    filterBarHolder.setInitSortButtonText(getResources().getString(906625519), cacheBean.sortType);
                } else if (filterBarHolder.mPriceFilterView == view) {
                    showPriceStarPopWindow(view);
                    CtripActionLogUtil.logCode("c_price_star");
                    filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                    filterBarHolder.setInitSortButtonText(getResources().getString(906625519), cacheBean.sortType);
                } else if (filterBarHolder.mOrderFilterView == view) {
                    showSortPopWindow(view);
                    CtripActionLogUtil.logCode("c_sort");
                    filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                    filterBarHolder.setInitSortButtonText(getResources().getString(906625519), cacheBean.sortType);
                }
            }
        }
    };


    /**
     * cacheBean is passed to the individual-filter service even when null, and queryBitmap is
     * cleared to 0 only when a cache bean exists.
     */
    public void initObjects() {
        HotelIndividualFilterServiceHelper.sendHotelIndividualFilterService(this, cacheBean, null);

        if (cacheBean != null){
            cacheBean.queryBitmap = 0;
        }
    }

    /**
     * Receives the result of a filter selection, adjusts enter type, sort and default distance
     * according to actionCode, then runs a search with the cached sort and dates.
     */
    @Override
    public void onSelectFinish(HotelAdvancedFilterRoot filterRoot
            , CityModel cityModel, String actionCode) {

        if (filterRoot != null) {
            cacheBean.filterRoot = filterRoot;
        }
        // Captured before any city change: if cityModel is given, later location and keyword rules
        // act on this root, while the search uses the new-city root built below.
        HotelAdvancedFilterRoot tempFilterRoot = cacheBean.filterRoot;

        if (cityModel != null) {
            cacheBean.cityModel = cityModel;
            // The combined city name replaces the plain name, so later reads of cityName see the
            // combined form.
            cacheBean.cityModel.cityName = cacheBean.cityModel.cityName_Combine;

            cacheBean.filterRoot = HotelAdvancedFilterRoot.getNewCityFilterRoot(cacheBean.filterRoot, cityModel);
            // Clearing the coordinates and switching to CITY_CENTER makes resolveAndSearch fall
            // through to a city-center search unless the new filters supply coordinates.
            cacheBean.longitude = "";
            cacheBean.latitude = "";
            cacheBean.enterType = HotelListEnterType.CITY_CENTER;
        }

        if ("location".equals(actionCode)) {

            // When no location is selected and the user entered by location or current position, a
            // default distance is applied to the captured root.
            if (!tempFilterRoot.getVirtualFilterRoot("filter_root_location").isSelected()) {
                if (cacheBean.enterType == HotelListEnterType.LOCATION || cacheBean.enterType == HotelListEnterType.CURRENT) {
                    tempFilterRoot.setDefaultDistance(true);
                }
            }
        } else if ("district_reset".equals(actionCode)) {
            // After a district reset, a Distance_UP sort falls back to CTRIP, so a distance sort
            // is not left over.
            if (cacheBean.sortType == SortTypeOfHotel.Distance_UP) {
                cacheBean.sortType = SortTypeOfHotel.CTRIP;
            }
        }

        FilterSimpleDataModel keywordModel = HotelAdvancedFilterUtils.getSelectKeywordModel(tempFilterRoot);
        // An overseas keyword that carries a non-empty baiduUID switches the search to LANDMARK
        // with Distance_UP. The second setDefaultDistance argument is true here, because the
        // condition has just required it.
        if ("keyword".equals(actionCode) && keywordModel != null && keywordModel.baiduUID != null && !keywordModel.baiduUID.isEmpty() && HotelUtils.isOverseasCity(cacheBean)) {
            tempFilterRoot.setDefaultDistance(true, HotelUtils.isOverseasCity(cacheBean));
            cacheBean.enterType = HotelListEnterType.LANDMARK;
            cacheBean.sortType = SortTypeOfHotel.Distance_UP;
        }
        logTrace("o_hotel_list_trace", HotelLogUtil.traceHotelListLog(cacheBean));
        // Searches with cacheBean.filterRoot, which is the new-city root when a city was chosen.
        searchHotelList(cacheBean.filterRoot);
    }


    /**
     * Adds the location filter fragment on top of the activity content, but only if one with the
     * same tag is not already present.
     */
    private void showLocationFilterFragment() {
        String TAG = HotelLocationFilterFragment.class.getSimpleName();
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragmentByTag == null) {
            // The check-in date is copied onto the filter root before the fragment is built from
            // it.
            cacheBean.filterRoot.setCheckInDate(cacheBean.checkInDate);
            HotelLocationFilterFragment fragment = HotelLocationFilterFragment.instance(cacheBean.filterRoot);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.hotel_filter_show, R.anim.hotel_filter_hide, R.anim.hotel_filter_show, R.anim.hotel_filter_hide);
            transaction.add(android.R.id.content, fragment, TAG);
            // The back-stack entry lets Back remove the overlay.
            transaction.addToBackStack(TAG);
            // Allowing state loss means a commit after the state has been saved does not throw,
            // though the transaction may be lost.
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Same pattern as the location fragment, but without setting the check-in date.
     */
    private void showListFilterFragment() {
        String TAG = HotelListFilterFragment.class.getSimpleName();
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragmentByTag == null) {
            HotelListFilterFragment fragment = HotelListFilterFragment.instance(cacheBean.filterRoot);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.hotel_filter_show, R.anim.hotel_filter_hide, R.anim.hotel_filter_show, R.anim.hotel_filter_hide);
            transaction.add(android.R.id.content, fragment, TAG);
            transaction.addToBackStack(TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * @param view
     */
    private void showPriceStarPopWindow(View view) {
        // A new popup is built for each tap and anchored to the tapped view. It receives
        // cacheBean.filterRoot, and this activity is passed as both the first and third argument.
        HotelPriceStarPopWindow starPopWindow = new HotelPriceStarPopWindow(this, cacheBean.filterRoot, this);
        starPopWindow.setAnchorView(view);
        starPopWindow.showPopWindow();
    }


    /**
     * @param view
     */
    private void showSortPopWindow(View view) {
        // Operator precedence makes this (A && B) || C || D. A is "not overseas, or districtID <=
        // 0", and B is "cityID > 0, or country not Global, or provinceId <= 0". C means no
        // location root exists, and D means an oversea city is selected in it. For example, an
        // overseas hotel with districtID 5 fails A, so distance sorting is offered only through C
        // or D.
        boolean allowDistance = (!cacheBean.isOverseasHotel() || cacheBean.cityModel.districtID <= 0)
                && (cacheBean.cityModel.cityID > 0 || cacheBean.cityModel.countryEnum != CityModel.CountryEnum.Global || cacheBean.cityModel.provinceId <= 0)
                || cacheBean.filterRoot.getLocationFilterRoot() == null
                || cacheBean.filterRoot.getLocationFilterRoot().isSelectOverseaCity();

        // Sale-category hotels use sort list type 4, and all others use 2; the same number goes to
        // both the constructor and the generator.
        int type = (cacheBean.hotelCategoryType == HotelDefine.HotelCategoryType.Sale)? 4 : 2;

        List<HotelSortModel> sortList = new HotelSortTypeList(type).generateSortListByType(type, allowDistance);
        HotelSortPopWindow sortOptionPopWindow = new HotelSortPopWindow(this, sortList, true, cacheBean.sortType);
        sortOptionPopWindow.showHotelSortPopWindow(view);
        sortOptionPopWindow.setHotelSortPopWindow(new HotelSortPopWindow.IHotelSortPopWindow() {
            @Override
            public void OnSortListItemClick(HotelSortModel sortModel) {
                // The bar is rebound with the still-cached sort, because cacheBean.sortType
                // changes only when the request succeeds. The new sort is logged and passed
                // straight to resolveAndSearch.
                filterBarHolder.bindData(cacheBean.filterRoot, cacheBean.sortType);
                filterBarHolder.writeActionCode(sortModel.getSortTypeOfHotel(), false, true);

                filterBarHolder.setInitSortButtonText(getResources().getString(906625519), cacheBean.sortType);
                resolveAndSearch(cacheBean.filterRoot, sortModel.getSortTypeOfHotel(), cacheBean.checkInDate, cacheBean.checkOutDate, cacheBean.isTodayBeforeDawn);
            }
        });
    }


    /**
     * Reuses the cached sort type, dates and before-dawn flag, so only the filters change.
     */
    protected void searchHotelList(HotelAdvancedFilterRoot filterRoot) {
        resolveAndSearch(filterRoot, cacheBean.sortType, cacheBean.checkInDate, cacheBean.checkOutDate, cacheBean.isTodayBeforeDawn);
    }


    /**
     * Works out the search position and enter type from the filters, then sends the list request.
     *
     * @param filterRoot
     * @param sortType
     * @param checkInDate
     * @param checkOutDate
     */
    protected void resolveAndSearch(HotelAdvancedFilterRoot filterRoot, SortTypeOfHotel sortType
            , String checkInDate, String checkOutDate, boolean isTodayBeforeDawn) {

        // Starts from the cached position and enter type, then overrides them by priority. First
        // comes an overseas keyword with baiduUID, then location coordinates, then keyword
        // coordinates, then a selected location node. After that, the
        // current/location/destination-city checks apply, and anything else becomes a city-center
        // search.
        String latitude = cacheBean.latitude;
        String longitude = cacheBean.longitude;
        HotelListEnterType enterType = cacheBean.enterType;

        KeywordFilterGroup keywordGroup = filterRoot.getKeywordFilterGroup();
        String[] keywordCoordinate = keywordGroup.getLocationCoordinate();
        String[] locationCoordinate = filterRoot.getLocationCoordinate();
        FilterRoot locationFilterRoot = filterRoot.getVirtualFilterRoot("filter_root_location");

        FilterSimpleDataModel keywordModel = HotelAdvancedFilterUtils.getSelectKeywordModel(filterRoot);
        // This is the only branch that writes cacheBean.enterType before the request is sent. It
        // also keeps the cached coordinates.
        if (keywordModel != null && keywordModel.baiduUID != null && !keywordModel.baiduUID.isEmpty() && HotelUtils.isOverseasCity(cacheBean)) {
            cacheBean.enterType = HotelListEnterType.LANDMARK;
            enterType = HotelListEnterType.LANDMARK;
        } else if (locationCoordinate != null) {
            // Coordinate arrays hold latitude at index 0 and longitude at index 1.
            latitude = locationCoordinate[0];
            longitude = locationCoordinate[1];
            enterType = HotelListEnterType.LANDMARK;
        } else if (keywordCoordinate != null) {
            latitude = keywordCoordinate[0];
            longitude = keywordCoordinate[1];
            enterType = HotelListEnterType.LANDMARK;
        } else if (locationFilterRoot != null && locationFilterRoot.isSelected()) {
            enterType = HotelListEnterType.LANDMARK;
        } else if (enterType == HotelListEnterType.CURRENT || enterType == HotelListEnterType.LOCATION || enterType ==HotelListEnterType.DESTINATION_CITY) {

            // Without a location root, the method returns without sending any request.
            if (locationFilterRoot == null) {
                return;
            }

            // Any location, keyword-location or direct-search keyword selection turns the search
            // into a city-center one. Otherwise the cached coordinates and enter type, such as
            // CURRENT, are kept.
            if (locationFilterRoot.isSelected() || keywordGroup.isLocationNodeSelected() || filterRoot.isSelectDirectSearchKeyword()) {
                latitude = "";
                longitude = "";
                enterType = HotelListEnterType.CITY_CENTER;
            }
        } else {
            // Cached LANDMARK and CITY_CENTER types also land here, so stale coordinates are
            // cleared.
            latitude = "";
            longitude = "";
            enterType = HotelListEnterType.CITY_CENTER;
        }

        CityModel cityModel = cacheBean.cityModel;
        // A LOCATION search sends a null city, so only the coordinates describe where to search.
        sendHotelListRequest(enterType == HotelListEnterType.LOCATION ? null : cityModel
                , latitude, longitude
                , filterRoot, sortType, enterType, checkInDate, checkOutDate, isTodayBeforeDawn);
    }


    /**
     * @param filterRoot
     * @param sortType
     * @param checkInDate
     * @param checkOutDate
     */
    protected void sendHotelListRequest(final CityModel cityModel, final String latitude
            , final String longitude, final HotelAdvancedFilterRoot filterRoot
            , final SortTypeOfHotel sortType, final HotelListEnterType enterType
            , final String checkInDate, final String checkOutDate, final boolean isTodayBeforeDawn) {

        // The country type follows isOverseasHotel: OVERSEA when true, Domestic otherwise.
        SenderResultModel hotelListRequest = HotelListSender.getInstance().sendGetHotelList(cacheBean, cityModel, latitude, longitude, filterRoot, sortType
                , checkInDate, checkOutDate, isTodayBeforeDawn, 2, cacheBean.isOverseasHotel() ? CTCountryType.OVERSEA : CTCountryType.Domestic, enterType);
        // Runs before the new request is dispatched, with the stored sessionKey and the new
        // request's token.
        cancelOtherSession(sessionKey, hotelListRequest.getToken());
        // cacheBean is reset before dispatch. The callbacks restore the search parameters from the
        // final arguments they capture, not from the bean.
        cacheBean.reset();

        // Shows a cover with progress text, lets the user cancel and shows error info.
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(hotelListRequest);
        builder.setJumpFirst(false)
                .setbShowCover(true)
                .setbIsCancleable(true)
                .setbIsShowErrorInfo(true)
                .setProcessText("\u67e5\u8be2\u4e2d...");
        final CtripBussinessExchangeModel exchangeModel = builder.create();

        exchangeModel.addServerInterface(new CtripServerInterfaceNormal() {
            @Override
            public void bussinessSuccess(String actionCode, ResponseModel responseModel, boolean hasNext) {
                // On success, history is discarded so the filter edits become permanent. The
                // request's position, sort, enter type and dates are stored, so a later
                // searchHotelList repeats them.
                cacheBean.filterRoot.discardAllHistory();
                cacheBean.latitude = latitude;
                cacheBean.longitude = longitude;
                cacheBean.sortType = sortType;
                cacheBean.enterType = enterType;
                cacheBean.isNeedRefreshList = true;
                cacheBean.checkInDate = checkInDate;
                cacheBean.checkOutDate = checkOutDate;
                cacheBean.isTodayBeforeDawn = isTodayBeforeDawn;
                onListLoadState(1);

            }

            @Override
            public void bussinessFail(String actionCode, ResponseModel responseModel, boolean hasNext) {

                // On failure, the filter roots are rolled back to their earlier state and the list
                // is still marked for refresh before the error is shown.
                cacheBean.filterRoot.restoreAllFilterRoot();
                cacheBean.isNeedRefreshList = true;
                showRequestError(responseModel);
                onListLoadState(2);

            }

            @Override
            public void bussinessCancel(String actionCode, ResponseModel responseModel) {
                // On cancel, the filters are rolled back, but unlike success and failure,
                // isNeedRefreshList is not set.
                super.bussinessCancel(actionCode, responseModel);
                cacheBean.filterRoot.restoreAllFilterRoot();
                onListLoadState(3);

            }
        });
        // Dispatches the request with this activity as the host.
        CtripServerManager.getTargetNow(exchangeModel, null, this);
    }

    /**
     * Called with 1 on success, 2 on failure and 3 on cancel of the list request.
     */
    protected abstract void onListLoadState(int state);


    /**
     * @param responseModel
     */
    protected void showRequestError(ResponseModel responseModel) {
        // Shows the response's error through a dialog that also receives sessionKey.
        HotelUtils.showErrorDialog(getSupportFragmentManager(), null, this, responseModel, true, sessionKey);
    }




}
