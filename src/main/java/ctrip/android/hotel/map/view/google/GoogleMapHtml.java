/*
 * Builds once, then hands out as one string, the HTML page that hosts a Google Maps JavaScript
 * map. The constructor first picks the map script host from the cached country type, then fixes
 * the head, style, loader and body fragments. buildHtml joins those fragments around an inline
 * script that it generates on each call. The script keeps the map, markers, info window, star and
 * location markers in page globals, and reaches the host through window.mapDAO for item data and
 * events. Callers use the page's other functions only after onMapLoaded, since they rely on the
 * map that initialize() creates.
 */
package ctrip.android.hotel.map.view.google;

import android.os.Build;
import android.text.TextUtils;

import ctrip.android.hotel.sender.database.HotelDBUtils;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTLocationUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class GoogleMapHtml {

    /**
     * Default host, and the loader fallback whenever serverUrl is null or empty.
     */
    static String googleChinaUrl = "https://ditu.google.cn";
    private static String googleOverseasUrl = "https://maps.googleapis.com";
    /**
     * Static and public, so it is shared by every caller; resolveServerUrl overwrites it, so its
     * value depends on the country type cached when the singleton was first built.
     */
    public static String serverUrl = googleChinaUrl;

    /**
     * Created by the first getInstance call and reused, so the fragments below are computed only
     * once.
     */
    private static GoogleMapHtml instance = null;
    private String headHtml;
    private String styleHtml;
    private String scriptSrcHtml;
    private String bodyHtml;
    /**
     * Spliced into the JavaScript mapOptions literal between zoom and mapTypeControl, which is why
     * it ends with a comma.
     */
    private String zoomControlOption;

    /**
     * resolveServerUrl has to run first because initHtmlParts reads serverUrl when it builds the
     * loader tag.
     */
    private GoogleMapHtml() {
        resolveServerUrl();
        initHtmlParts();
    }

    /**
     * A Domestic type uses the record stored under id 150010 when it is non-empty, an OVERSEA type
     * switches to the googleapis host, and any other value leaves serverUrl as it was.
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
        // The tag starts on the China host and is rebuilt on serverUrl only when TextUtils.isEmpty
        // rejects neither null nor empty.
        scriptSrcHtml = "<script type=\"text/javascript\" src=\"" + googleChinaUrl + "/maps/api/js?libraries=geometry&sensor=true&language=zhCN\"></script>";
        if (!TextUtils.isEmpty(serverUrl)) {
            scriptSrcHtml = "<script type=\"text/javascript\" src=\"" + serverUrl + "/maps/api/js?libraries=geometry&sensor=true&language=zhCN\"></script>";
        }

        // Opens with the closing head tag, so buildHtml must append it last; onload then runs
        // initialize(), after the loader script has had its chance to define google.
        bodyHtml = "</head><body onload=\"initialize()\">" +
                "<div id=\"map_canvas\" style=\"width:100%; height:100%\"></div>" +
                "</body></html>";

        // API 10 and below show the map's own zoom buttons at the left centre; newer versions hide
        // them, and the page's zoomIn and zoomOut still work.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            zoomControlOption = "zoomControl: true, zoomControlOptions: {position: google.maps.ControlPosition.LEFT_CENTER},";
        } else {
            zoomControlOption = "zoomControl: false,";
        }
    }

    public static GoogleMapHtml getInstance() {
        if (null == instance) {
            instance = new GoogleMapHtml();
        }
        return instance;
    }

    /**
     * Appends head, style, loader tag, a freshly generated inline script and body in that order,
     * so every earlier part ends up inside the head.
     */
    public String buildHtml() {
        StringBuilder sb = new StringBuilder();

        sb.append(headHtml).append(styleHtml).append(scriptSrcHtml).append(buildScriptHtml()).append(bodyHtml);

        return sb.toString();
    }

    /**
     * initialize creates the map at zoom 15 on road tiles and sizes the info window to a quarter
     * of the available screen width. It forwards every center and zoom change to mapDAO and only
     * then calls onMapLoaded; if google is undefined, it calls onMapLoadFailed and stops.
     */
    private String buildScriptHtml() {
        StringBuilder sb = new StringBuilder();

        // addMarker and addHotelDetailMapMarker behave alike: while markers is non-empty they add
        // nothing, so callers run clearMarker first. Otherwise they create one marker per item
        // index from getDataSize, keeping markers[i] aligned with item i for performClickMarker.
        // Clicking a marker shows the item name in the shared info window and reports the index
        // through onMarkerClicked.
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
                .append("function addMarker() {console.log('addMarker()'); if (markers.length > 0) { console.log('?! markers is not empty'); return;\t" +
                        " } var markerSize = window.mapDAO.getDataSize();console.log('markerSize = '+markerSize); for (var i = 0; i < markerSize; i++) { addMarkerInternal(i); } }")

                .append("function addHotelDetailMapMarker() {console.log('addMarker()'); if (markers.length > 0) { console.log('?! markers is not empty'); return;\t" +
                        " } var markerSize = window.mapDAO.getDataSize();console.log('markerSize = '+markerSize); for (var i = 0; i < markerSize; i++) { addMarkerInternal(i); } }")


                .append("function clearMarker() {console.log('clearMarker()'); for (var i in markers) { console.log('clearMarker() '+i); " +
                        "+markers[i].setMap(null); } markers.length = 0; }")

                .append("function zoomToSpan(swLat,swLng,neLat,neLng) { " +
                        "console.log('zoomToSpan()'); " +
                        "var swLatLng = new google.maps.LatLng(swLat, swLng); " +
                        "var neLatLng = new google.maps.LatLng(neLat, neLng); " +
                        "var latLngBounds = new google.maps.LatLngBounds(swLatLng, neLatLng); " +
                        "map.fitBounds(latLngBounds); " +
                        "console.log('map.fitBounds()'); }")

                .append("function addMarkerInternal(index) { console.log('addMarkerInternal()'); var coordinate = new google.maps.LatLng(window.mapDAO.getItemLat(index), window.mapDAO.getItemLon(index));" +
                        " var marker = new google.maps.Marker({ position: coordinate, map: map, draggable: false, " +
                        "icon: window.mapDAO.getMarkerIcon(index) });" +
                        " markers.push(marker); ")
                        // info-window
                .append(" google.maps.event.addListener(marker, 'click', function() {" +
                        " infoWindow.setContent(window.mapDAO.getItemName(index)); " +
                        "infoWindow.open(map, marker);" +
                        " window.mapDAO.onMarkerClicked(index); }); }")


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

                .append("function zoomIn(){ map.setZoom(map.getZoom()+1);}")
                .append("function zoomOut(){ map.setZoom(map.getZoom()-1);}")


                .append("</script>");

        // getScreenMapRadius gives the distance in meters from the centre to the north edge at the
        // centre's longitude, which searchOnMap sends to mapDAO with the centre. setMapCenterZoom
        // steps the zoom up and back, for example 15 to 16 to 15, which fires zoom_changed twice.
        // addStar and setMyLocation replace any earlier marker of their kind, and removeStar
        // expects a star to exist.
        return sb.toString();
    }
}
