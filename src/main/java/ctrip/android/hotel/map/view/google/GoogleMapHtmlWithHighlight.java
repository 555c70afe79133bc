/*
 * Builds a second single-string Google Maps page, with its own singleton and its own static host,
 * whose marker script highlights one chosen item and opens the info window only on request. The
 * constructor resolves serverUrl from the cached country type, then fixes the head, style, loader
 * and body fragments. buildHtml wraps a freshly generated inline script between those fragments.
 * The page exchanges data and events with the host through window.mapDAO, and every function other
 * than initialize relies on the map that initialize creates, so callers wait for onMapLoaded.
 */
package ctrip.android.hotel.map.view.google;

import android.os.Build;
import android.text.TextUtils;

import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTLocationUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class GoogleMapHtmlWithHighlight {
    static String googleChinaUrl = "https://ditu.google.cn";
    private static String googleOverseasUrl = "https://maps.googleapis.com";
    /**
     * This copy is independent of GoogleMapHtml.serverUrl; resolveServerUrl sets it when
     * getInstance first builds this class's instance.
     */
    public static String serverUrl = googleChinaUrl;

    /**
     * Lazily created and then reused, so the host choice and the fragments are fixed after the
     * first getInstance call.
     */
    private static GoogleMapHtmlWithHighlight instance = null;
    private String headHtml;
    private String styleHtml;
    private String scriptSrcHtml;
    private String bodyHtml;
    /**
     * Inserted into mapOptions between zoom and mapTypeControl, hence its trailing comma.
     */
    private String zoomControlOption;

    /**
     * initHtmlParts reads serverUrl, so resolveServerUrl must come first.
     */
    private GoogleMapHtmlWithHighlight() {
        resolveServerUrl();
        initHtmlParts();
    }

    /**
     * Domestic takes the non-empty record fetched for id 150010, OVERSEA takes the googleapis
     * host, and any other value keeps whatever serverUrl already held.
     */
    private void resolveServerUrl() {
        CTCountryType countryType = CTLocationUtil.getCachedCountryType();
        if (countryType == CTCountryType.Domestic) {
            String remark = HotelDBUtils.getRemarkSpecialOfferByID(150010);
            if (!StringUtil.emptyOrNull(remark)) {
                serverUrl = remark;
            }
        } else if (countryType == CTCountryType.OVERSEA) {
            serverUrl = googleOverseasUrl;
        }
    }

    private void initHtmlParts() {
        headHtml = "<!DOCTYPE html>" +
                "<html><head>" +
                "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\" />";

        styleHtml = "<style type=\"text/css\">" +
                "html { height: 100% } " +
                "body { height: 100%; margin: 0; padding: 0 } " +
                "#map_canvas { height: 100% }" +
                "</style>";


        LogUtil.d("tag", "googleMapServerAdress" + serverUrl);
        // The China-host tag is kept only when serverUrl is null or empty; otherwise the tag
        // points at serverUrl.
        scriptSrcHtml = "<script type=\"text/javascript\" src=\"" + googleChinaUrl + "/maps/api/js?libraries=geometry&sensor=true&language=zhCN\"></script>";
        if (!TextUtils.isEmpty(serverUrl)) {
            scriptSrcHtml = "<script type=\"text/javascript\" src=\"" + serverUrl + "/maps/api/js?libraries=geometry&sensor=true&language=zhCN\"></script>";
        }

        // Starts by closing the head opened in headHtml, so it goes last; its onload calls
        // initialize() once the loader script has run or failed.
        bodyHtml = "</head><body onload=\"initialize()\">" +
                "<div id=\"map_canvas\" style=\"width:100%; height:100%\"></div>" +
                "</body></html>";

        // Devices at API 10 or below get the map's built-in zoom buttons at the left centre; later
        // versions hide them.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            zoomControlOption = "zoomControl: true, zoomControlOptions: {position: google.maps.ControlPosition.LEFT_CENTER},";
        } else {
            zoomControlOption = "zoomControl: false,";
        }
    }

    public static GoogleMapHtmlWithHighlight getInstance() {
        if (null == instance) {
            instance = new GoogleMapHtmlWithHighlight();
        }
        return instance;
    }

    /**
     * Nothing is cached here, so each call rebuilds the inline script between the fixed fragments.
     */
    public String buildHtml() {
        StringBuilder sb = new StringBuilder();

        sb.append(headHtml).append(styleHtml).append(scriptSrcHtml).append(buildScriptHtml()).append(bodyHtml);

        return sb.toString();
    }

    /**
     * initialize builds the map at zoom 15 with road tiles and no map-type or street-view
     * controls. It sizes the info window to a quarter of the available screen width, forwards
     * center and zoom changes to mapDAO, then calls onMapLoaded; when google is undefined it calls
     * onMapLoadFailed and returns.
     */
    private String buildScriptHtml() {
        StringBuilder sb = new StringBuilder();

        // addMarkerWithHightLight(index) first empties markers through clearMarker, then creates
        // one marker per item from getDataSize, so markers[i] stays aligned with item i. The item
        // whose position equals index gets getHighlightMarkerIcon and z-index 100; the rest get
        // getMarkerIcon and z-index 0, which keeps the highlight on top. With five items and index
        // 2, only markers[2] is highlighted, and an index outside the range highlights none. A
        // marker click only reports onMarkerClicked and opens no info window.
        sb.append("<script type=\"text/javascript\">")

                // global
                .append("var map = null; var markers = []; var infoWindow = null; var star = null; var myLocation = null;")

                // map
                .append("function initialize() { ")
                .append("console.log('initialize()');")

                // check google map
                .append("if (typeof(google) === 'undefined'){console.log('google load error.'); window.mapDAO.onMapLoadFailed(); return;}")
                .append("console.log('init ok?');")

                .append("var mapOptions = { zoom: 15, ").append(zoomControlOption).append("mapTypeControl: false, streetViewControl: false, mapTypeId: google.maps.MapTypeId.ROADMAP };")
                .append("map = new google.maps.Map(document.getElementById('map_canvas'), mapOptions);")
                .append("infoWindow = new google.maps.InfoWindow({maxWidth:window.screen.availWidth/4 });")

                .append("google.maps.event.addListener(map, 'center_changed', function() { var center = map.getCenter(); window.mapDAO.onMapCenterChanged(center.lat(), center.lng()) }); ")

                .append("google.maps.event.addListener(map, 'zoom_changed', function() { window.mapDAO.onMapZoomChanged(map.getZoom()) }); ")

                .append("window.mapDAO.onMapLoaded(); }")

                // markers
                .append("function addMarkerWithHightLight(index) {console.log('addMarkerWithHightLight()'); clearMarker();if (markers.length > 0) { console.log('?! markers is not empty'); return;\t" +
                        " } var markerSize = window.mapDAO.getDataSize();console.log('markerSize = '+markerSize); for (var i = 0; i < markerSize; i++) { addMarkerInternalWithHighLight(i,index); } }")

                .append("function clearMarker() {console.log('clearMarker()'); for (var i in markers){ console.log('clearMarker() '+i); " +
                        "+markers[i].setMap(null); } markers.length = 0; }")

                .append("function zoomToSpan(swLat,swLng,neLat,neLng) { " +
                        "console.log('zoomToSpan()'); " +
                        "var swLatLng = new google.maps.LatLng(swLat, swLng); " +
                        "var neLatLng = new google.maps.LatLng(neLat, neLng); " +
                        "var latLngBounds = new google.maps.LatLngBounds(swLatLng, neLatLng); " +
                        "map.fitBounds(latLngBounds); " +
                        "console.log('map.fitBounds()'); }")

                .append("function addMarkerInternalWithHighLight(index,hightlightIndex) { console.log('addMarkerInternalWithHighLight()'); var coordinate = new google.maps.LatLng(window.mapDAO.getItemLat(index), window.mapDAO.getItemLon(index));" +
                        " var marker = null ;" +
                        "if(index == hightlightIndex){  marker = new google.maps.Marker({ position: coordinate, map: map, draggable: false, " +
                        "icon: window.mapDAO.getHighlightMarkerIcon(index) });" +
                        "marker.setZIndex(100); }  else { marker = new google.maps.Marker({ position: coordinate, map: map, draggable: false, " +
                        "icon: window.mapDAO.getMarkerIcon(index) }); marker.setZIndex(0);}" +
                        " markers.push(marker); ")
                .append(" google.maps.event.addListener(marker, 'click', function() {   window.mapDAO.onMarkerClicked(index);" +
                        "}); }")


                .append("function searchOnMap() { " +
                        "window.mapDAO.searchOnScreenMapBy(map.getCenter().lat(), map.getCenter().lng(), getScreenMapRadius()); }")

                .append("function getScreenMapRadius() { var center = map.getCenter(); " +
                        "var topCenter = new google.maps.LatLng(map.getBounds().getNorthEast().lat(), center.lng()); " +
                        "return google.maps.geometry.spherical.computeDistanceBetween(center, topCenter); }")

                // map
                .append("function setMapCenter(lat, lng) {console.log('setMapCenter()'); map.setCenter(new google.maps.LatLng(lat, lng)); }")


                .append("function setMapCenterAndZoom(lat, lng, zoom) { console.log('setMapCenterAndZoom('+lat+','+lng+','+zoom+')'); " +
                        "map.setCenter(new google.maps.LatLng(lat, lng)); " +
                        "map.setZoom(zoom); }")
                .append("function setMapCenterZoom(lat, lng) { console.log('setMapCenterZoom('+lat+','+lng+','+')');"
                        + " map.setCenter(new google.maps.LatLng(lat, lng)); map.setZoom(map.getZoom()+1);  map.setZoom(map.getZoom()-1);}")


                // star marker
                .append("function addStar(lat,lng,title,iconPath){console.log('addStar()'); if(star !== null){ star.setMap(null); } " +
                        "var starLatLng = new google.maps.LatLng(lat, lng); " +
                        "star = new google.maps.Marker({ position: starLatLng, map: map, draggable: false, icon: iconPath }); " +
                        "if(title !== undefined && title.length > 0){ google.maps.event.addListener(star, 'click', function() { " +
                        "infoWindow.setContent(title); infoWindow.open(map, star); });} " +
                        "google.maps.event.addListener(star, 'click', function () { window.mapDAO.onStarMarkerClicked(); });}")

                .append("function removeStar(){console.log('removeStar()');\tstar.setMap(null); star = null;\t}")

                .append("function setMyLocation(lat,lng){console.log('setMyLocation()');if(myLocation !== null){myLocation.setMap(null);} " +
                        "var latLng = new google.maps.LatLng(lat, lng); " +
                        "myLocation = new google.maps.Marker({ position: latLng, map: map, draggable: false, icon: 'file:///android_asset/ico_map_locate.png' }); " +
                        " }")

                .append("function performClickMarker(index){google.maps.event.trigger(markers[index],'click');}")

                .append("function firstShowInfoWindow(){console.log('firstShowInfoWindow');" +
                        "infoWindow.setContent(window.mapDAO.getItemName(0)); infoWindow.open(map, markers[0]);} ")

                .append("function showHotelPoiInfoWindow(index){console.log('ShowInfoWindow');" +
                        "infoWindow.setContent(window.mapDAO.getItemName(index)); infoWindow.open(map, markers[index]);} ")

                .append("function zoomIn(){ console.log('zoomIn'); + map.setZoom(map.getZoom()+1); }")
                .append("function zoomOut(){ console.log('zoomOut'); + " +
                        " map.setZoom(map.getZoom()-1); }")


                .append("</script>");

        // firstShowInfoWindow and showHotelPoiInfoWindow open the shared info window over
        // markers[0] or markers[index] with that item's name, so the markers must already exist.
        // getScreenMapRadius returns meters from the centre to the north edge along the centre's
        // longitude. setMapCenterZoom ends at the same zoom but steps it up and back, firing
        // zoom_changed twice. addStar and setMyLocation replace earlier markers of their kind, and
        // zoomIn and zoomOut move the zoom by one level.
        return sb.toString();
    }
}
