// Stand-in for the app's backend server: answers the requests in-process from cities.csv, hotels.csv and facilities.csv beside it.
package ctrip.business.comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ctrip.android.hotel.model.HotelDetailSearchV2Request;
import ctrip.android.hotel.model.HotelDetailSearchV2Response;
import ctrip.android.hotel.model.HotelIndividualFilterRequest;
import ctrip.android.hotel.model.HotelIndividualFilterResponse;
import ctrip.android.hotel.model.HotelListSearchV2Request;
import ctrip.android.hotel.model.HotelListSearchV2Response;
import ctrip.android.hotel.model.NearbyFacilitySearchV2Request;
import ctrip.android.hotel.model.NearbyFacilitySearchV2Response;
import ctrip.android.hotel.model.enumclass.HotelStarTypeEnum;
import ctrip.android.hotel.model.model.HotelListInformationModel;
import ctrip.android.hotel.model.model.HotelNearbyFacilityInformationModel;
import ctrip.android.hotel.model.model.HotelQuerySettingModel;
import ctrip.android.hotel.model.model.HotelTinyPriceModel;
import ctrip.android.hotel.viewmodel.FilterSimpleDataModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.basicModel.BasicCoordinateModel;
import ctrip.business.enumclass.BasicCoordinateTypeEnum;
import ctrip.business.enumclass.BasicDirectionTypeEnum;

/**
 * Data rows keep the CSV header names. Positions in the files are GCJ-02 (AMap); BD-09 is computed
 * from them, and the Google position is the same (Google's maps of mainland China use GCJ-02, which
 * equals WGS-84 elsewhere). A request's positions, and those answered to it, are in the system of its mapType (4 = BD-09).
 */
public class BusinessServer {

    // Query items of a list request (HotelQuerySettingModel.itemType), as HotelListSender writes them.
    private static final int ITEM_ZONE = 1;
    private static final int ITEM_CITY = 4;
    private static final int ITEM_PRICE = 5;
    private static final int ITEM_STAR = 6;
    private static final int ITEM_BRAND = 7;
    private static final int ITEM_KEYWORD = 8;
    // "lat|lon" or "lat|lon|radius in km": the search position
    private static final int ITEM_POSITION = 9;
    // "lat|lon" (GCJ-02): the user's position
    private static final int ITEM_USER_POSITION = 10;

    private static final double NO_CITY_RADIUS_KM = 10;
    private static final double CITY_OF_POINT_KM = 100;
    private static final int FACILITY_RADIUS_M = 5000;
    private static final int MAX_FACILITIES = 50;
    private static final long SCENIC_FLAGS = 0x10L | 0x200L;

    private static List<Map<String, String>> cities;
    private static List<Map<String, String>> hotels;
    private static List<Map<String, String>> facilities;

    public static CtripBusinessBean answer(CtripBusinessBean request) throws Exception {
        load();
        if (request instanceof HotelListSearchV2Request) {
            return searchHotels((HotelListSearchV2Request) request);
        } else if (request instanceof NearbyFacilitySearchV2Request) {
            return searchFacilities((NearbyFacilitySearchV2Request) request);
        } else if (request instanceof HotelDetailSearchV2Request) {
            return hotelDetail((HotelDetailSearchV2Request) request);
        } else if (request instanceof HotelIndividualFilterRequest) {
            return cityFilters((HotelIndividualFilterRequest) request);
        }
        throw new IllegalArgumentException("unknown request: " + (request == null ? null : request.getClass().getName()));
    }

    private static HotelListSearchV2Response searchHotels(HotelListSearchV2Request request) {
        int cityId = request.searchSettingModel.cityID;
        boolean baidu = request.mapType == 4;
        double[] center = null;
        String[] centerText = null;
        double[] user = null;
        double radiusKm = 0;
        Set<String> zones = new HashSet<String>();
        Set<String> brands = new HashSet<String>();
        Set<String> stars = new HashSet<String>();
        String[] price = null;
        String keyword = null;
        for (HotelQuerySettingModel item : request.hotelQuerySettingList) {
            String value = item.itemValue == null ? "" : item.itemValue.trim();
            switch (item.itemType) {
                case ITEM_POSITION:
                    centerText = (value + "||").split("\\|", -1);
                    center = toGcj(point(centerText[0], centerText[1]), baidu);
                    radiusKm = centerText[2].isEmpty() ? 0 : Double.parseDouble(centerText[2]);
                    break;
                case ITEM_USER_POSITION:
                    String[] userText = (value + "|").split("\\|", -1);
                    user = point(userText[0], userText[1]);
                    break;
                case ITEM_ZONE:
                    zones.add(value);
                    break;
                case ITEM_BRAND:
                    brands.add(value);
                    break;
                case ITEM_STAR:
                    stars.add(value);
                    break;
                case ITEM_CITY:
                    cityId = Integer.parseInt(value);
                    break;
                case ITEM_PRICE:
                    price = (value + "|").split("\\|", -1);
                    break;
                case ITEM_KEYWORD:
                    keyword = value.toLowerCase(Locale.ROOT);
                    break;
                default:
                    break;
            }
        }
        if (cityId <= 0 && center == null) {
            throw new IllegalArgumentException("a city or a position is needed");
        }
        if (cityId <= 0 && radiusKm <= 0) {
            radiusKm = NO_CITY_RADIUS_KM;
        }
        double[] from = center != null ? center : user;

        final ArrayList<Map<String, String>> found = new ArrayList<Map<String, String>>();
        final IdentityHashMap<Map<String, String>, Double> distances = new IdentityHashMap<Map<String, String>, Double>();
        for (Map<String, String> hotel : hotels) {
            int dataType = num(hotel, "dataType");
            double distance = from == null ? -1 : distance(from, position(hotel));
            if ((cityId > 0 && num(hotel, "city") != cityId)
                    || (center != null && radiusKm > 0 && distance > radiusKm * 1000)
                    || (request.subBusinessType == 1 && dataType == 2)
                    || (request.subBusinessType == 2 && dataType != 2)
                    || hotel.get("id").equals(request.hiddenHotelID)
                    || (!zones.isEmpty() && !zones.contains(hotel.get("zone")))
                    || (!brands.isEmpty() && !brands.contains(hotel.get("brand")))
                    || (!stars.isEmpty() && !starMatches(stars, num(hotel, "star")))
                    || (price != null && !priceMatches(price, num(hotel, "price")))
                    || (keyword != null && !keywordMatches(keyword, hotel))) {
                continue;
            }
            found.add(hotel);
            distances.put(hotel, distance);
        }
        found.sort(order(request, distances, from != null));

        HotelListSearchV2Response response = new HotelListSearchV2Response();
        response.hotelTotal = found.size();
        int size = request.sortingInfoModel.pageSize > 0 ? request.sortingInfoModel.pageSize : 25;
        int start = Math.max(request.sortingInfoModel.pageIndex - 1, 0) * size;
        for (int i = start; i < found.size() && i < start + size; i++) {
            Map<String, String> hotel = found.get(i);
            HotelListInformationModel item = hotelItem(hotel, request.mapType);
            item.distanceRemark = from == null ? "未知距离" : distanceText(distances.get(hotel));
            response.hotelInfoList.add(item);
        }
        response.cityID = cityId > 0 ? cityId : cityOfPoint(center);
        if (center != null) {
            setCoordinate(response.currentPositionModel.coordinateInfoModel, centerText[0].trim(), centerText[1].trim(), request.mapType);
            // searched around a point: a positional keyword type
            response.currentPositionModel.keywordType = 1;
        } else {
            Map<String, String> city = find(cities, "id", String.valueOf(cityId));
            if (city != null) {
                double[] p = inSystem(position(city), request.mapType);
                setCoordinate(response.currentPositionModel.coordinateInfoModel, text(p[0]), text(p[1]), request.mapType);
            }
        }
        return response;
    }

    private static Comparator<Map<String, String>> order(HotelListSearchV2Request request,
                                                         final Map<Map<String, String>, Double> distances, boolean hasDistance) {
        Comparator<Map<String, String>> recommended = Comparator.<Map<String, String>>comparingDouble(h -> -dbl(h, "score"))
                .thenComparingInt(h -> -num(h, "star")).thenComparingInt(h -> num(h, "id"));
        Comparator<Map<String, String>> key;
        switch (request.sortingInfoModel.orderBy) {
            case 1:
            case 2:
                // hotels without a price last, in either direction
                key = Comparator.<Map<String, String>>comparingInt(h -> num(h, "price") == 0 ? 1 : 0)
                        .thenComparing(directed(request, Comparator.comparingInt(h -> num(h, "price"))));
                break;
            case 3:
                key = directed(request, Comparator.comparingInt(h -> num(h, "star")));
                break;
            case 4:
                key = hasDistance ? directed(request, Comparator.comparingDouble(distances::get)) : recommended;
                break;
            case 5:
                key = directed(request, Comparator.comparingDouble(h -> dbl(h, "score")));
                break;
            default:
                key = recommended;
        }
        return key.thenComparing(recommended);
    }

    private static Comparator<Map<String, String>> directed(HotelListSearchV2Request request, Comparator<Map<String, String>> comparator) {
        return request.sortingInfoModel.direction == BasicDirectionTypeEnum.DESC ? comparator.reversed() : comparator;
    }

    // "2" means two stars or fewer
    private static boolean starMatches(Set<String> stars, int star) {
        return stars.contains(String.valueOf(star)) || (star <= 2 && stars.contains("2"));
    }

    // "low|high" in yuan, an empty high has no limit
    private static boolean priceMatches(String[] range, int price) {
        return price > 0 && (range[0].isEmpty() || price >= Integer.parseInt(range[0]))
                && (range[1].isEmpty() || price < Integer.parseInt(range[1]));
    }

    private static boolean keywordMatches(String keyword, Map<String, String> hotel) {
        for (String column : new String[]{"name", "shortName", "address", "zone", "brand"}) {
            if (hotel.get(column).toLowerCase(Locale.ROOT).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + "米" : String.format(Locale.US, "%.1f公里", metres / 1000);
    }

    // the city whose centre is nearest to the point, 0 when none is near
    private static int cityOfPoint(double[] point) {
        int best = 0;
        double bestDistance = CITY_OF_POINT_KM * 1000;
        for (Map<String, String> city : point == null ? new ArrayList<Map<String, String>>() : cities) {
            double d = distance(point, position(city));
            if (d < bestDistance) {
                best = num(city, "id");
                bestDistance = d;
            }
        }
        return best;
    }

    private static NearbyFacilitySearchV2Response searchFacilities(NearbyFacilitySearchV2Request request) {
        boolean baidu = request.mapType == 4;
        double[] center = toGcj(point(request.latitude, request.longitude), baidu);
        ArrayList<HotelNearbyFacilityInformationModel> found = new ArrayList<HotelNearbyFacilityInformationModel>();
        for (Map<String, String> facility : facilities) {
            long flag = Long.parseLong(facility.get("flag"));
            double[] p = position(facility);
            if (p == null || (request.flag != 0 && (flag & request.flag) == 0)) {
                continue;
            }
            double distance = distance(center, p);
            if (distance > FACILITY_RADIUS_M) {
                continue;
            }
            HotelNearbyFacilityInformationModel item = new HotelNearbyFacilityInformationModel();
            item.name = facility.get("name");
            item.address = facility.get("address");
            double[] shown = inSystem(p, request.mapType);
            item.latitude = text(shown[0]);
            item.longitude = text(shown[1]);
            item.distance = (int) Math.round(distance);
            item.telephone = facility.get("phone");
            item.rating = facility.get("rating");
            item.openTime = facility.get("openTime");
            item.flag = flag;
            item.hasCashReturn = "1".equals(facility.get("cashReturn"));
            item.hasDiscount = "1".equals(facility.get("discount"));
            found.add(item);
        }
        found.sort(Comparator.comparingInt(f -> f.distance));
        NearbyFacilitySearchV2Response response = new NearbyFacilitySearchV2Response();
        response.facilityList.addAll(found.subList(0, Math.min(found.size(), MAX_FACILITIES)));
        // street view only where the street-view service covers (mainland China)
        Map<String, String> hotel = find(hotels, "id", String.valueOf(request.hotelID));
        if (hotel != null && num(hotel, "dataType") != 2) {
            double[] p = position(hotel);
            response.optionInfoModel.sosoUrl = String.format(Locale.US,
                    "https://apis.map.qq.com/uri/v1/streetview?coord=%.6f,%.6f&referer=hotel", p[0], p[1]);
        }
        return response;
    }

    private static HotelDetailSearchV2Response hotelDetail(HotelDetailSearchV2Request request) {
        Map<String, String> hotel = find(hotels, "id", String.valueOf(request.hotelID));
        if (hotel == null) {
            throw new IllegalArgumentException("no hotel " + request.hotelID);
        }
        if (!request.checkInDate.matches("\\d{8}") || !request.checkOutDate.matches("\\d{8}")
                || request.checkOutDate.compareTo(request.checkInDate) <= 0) {
            throw new IllegalArgumentException("check-out must be a date after check-in");
        }
        HotelDetailSearchV2Response response = new HotelDetailSearchV2Response();
        response.hotelInfo = hotelItem(hotel, 0);
        return response;
    }

    // zones, brands and landmarks of a city; the cities of a province
    private static HotelIndividualFilterResponse cityFilters(HotelIndividualFilterRequest request) {
        HotelIndividualFilterResponse response = new HotelIndividualFilterResponse();
        if (request.cityID <= 0) {
            if (request.provinceID <= 0) {
                throw new IllegalArgumentException("cityID or provinceID is needed");
            }
            for (Map<String, String> city : cities) {
                if (num(city, "province") == request.provinceID) {
                    response.filterItemList.add(new FilterSimpleDataModel("city", city.get("name"), city.get("id")));
                }
            }
            return response;
        }
        LinkedHashSet<String> zones = new LinkedHashSet<String>();
        LinkedHashSet<String> brands = new LinkedHashSet<String>();
        for (Map<String, String> hotel : hotels) {
            if (num(hotel, "city") == request.cityID) {
                zones.add(hotel.get("zone"));
                brands.add(hotel.get("brand"));
            }
        }
        brands.remove("");
        for (String zone : zones) {
            response.filterItemList.add(new FilterSimpleDataModel("zone", zone, zone));
        }
        for (String brand : brands) {
            response.filterItemList.add(new FilterSimpleDataModel("brand", brand, brand));
        }
        for (Map<String, String> facility : facilities) {
            if (num(facility, "city") == request.cityID && (Long.parseLong(facility.get("flag")) & SCENIC_FLAGS) != 0
                    && position(facility) != null) {
                FilterSimpleDataModel landmark = new FilterSimpleDataModel("landmark", facility.get("name"), facility.get("name"));
                double[] p = inSystem(position(facility), request.mapType);
                landmark.latitude = text(p[0]);
                landmark.longitude = text(p[1]);
                response.filterItemList.add(landmark);
            }
        }
        return response;
    }

    private static HotelListInformationModel hotelItem(Map<String, String> hotel, int mapType) {
        HotelListInformationModel item = new HotelListInformationModel();
        item.hotelBasicInfo.hotelID = num(hotel, "id");
        item.hotelBasicInfo.cityID = num(hotel, "city");
        item.hotelBasicInfo.hotelDataType = num(hotel, "dataType");
        item.hotelBasicInfo.hotelPriceType = num(hotel, "priceType");
        item.hotelBasicInfo.hotelName = hotel.get("name");
        item.hotelBasicInfo.hotelShortName = hotel.get("shortName");
        item.hotelBasicInfo.hotelAddress = hotel.get("address");
        item.hotelBasicInfo.zoneName = hotel.get("zone");
        item.hotelBasicInfo.locationName = hotel.get("zone");
        item.hotelActiveInfo.starEType = HotelStarTypeEnum.values()[num(hotel, "star")];
        item.hotelActiveInfo.isLicenseStar = "1".equals(hotel.get("licensed"));
        // GD (0), BD (4) and GG (2), the one the request's map draws in first
        int[] systems = mapType == 4 ? new int[]{4, 0, 2} : mapType == 2 ? new int[]{2, 0, 4} : new int[]{0, 4, 2};
        for (int system : systems) {
            double[] p = inSystem(position(hotel), system);
            BasicCoordinateModel coordinate = new BasicCoordinateModel();
            setCoordinate(coordinate, text(p[0]), text(p[1]), system);
            item.hotelActiveInfo.coordinateItemList.add(coordinate);
        }
        item.customerPoint = hotel.get("score");
        if (num(hotel, "price") > 0) {
            item.avgPrice = new HotelTinyPriceModel();
            item.avgPrice.currency = hotel.get("currency");
            item.avgPrice.price.priceValue = num(hotel, "price");
        }
        item.hotelStatusBitMap = num(hotel, "status");
        // third-party (GHI) hotels show no price
        item.ghiInfo.isAllowDisplay = item.hotelBasicInfo.hotelDataType == 3;
        item.hasHuaTag = "1".equals(hotel.get("hua"));
        return item;
    }

    private static void setCoordinate(BasicCoordinateModel coordinate, String lat, String lng, int mapType) {
        coordinate.latitude = lat;
        coordinate.longitude = lng;
        coordinate.coordinateEType = mapType == 4 ? BasicCoordinateTypeEnum.BD
                : mapType == 2 ? BasicCoordinateTypeEnum.GG : BasicCoordinateTypeEnum.GD;
    }

    // ---- coordinates

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private static double[] point(String lat, String lng) {
        try {
            double latitude = Double.parseDouble(lat.trim());
            double longitude = Double.parseDouble(lng.trim());
            if (Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && latitude != 0 && longitude != 0) {
                return new double[]{latitude, longitude};
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new IllegalArgumentException("illegal coordinate: " + lat + "," + lng);
    }

    private static double[] position(Map<String, String> row) {
        try {
            return point(row.get("lat"), row.get("lng"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static double[] toGcj(double[] p, boolean fromBaidu) {
        if (!fromBaidu) {
            return p;
        }
        double x = p[1] - 0.0065;
        double y = p[0] - 0.006;
        double radius = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{radius * Math.sin(theta), radius * Math.cos(theta)};
    }

    // a GCJ-02 point in the system of the map type (4 = BD-09)
    private static double[] inSystem(double[] p, int mapType) {
        if (mapType != 4) {
            return p;
        }
        double radius = Math.sqrt(p[1] * p[1] + p[0] * p[0]) + 0.00002 * Math.sin(p[0] * X_PI);
        double theta = Math.atan2(p[0], p[1]) + 0.000003 * Math.cos(p[1] * X_PI);
        return new double[]{radius * Math.sin(theta) + 0.006, radius * Math.cos(theta) + 0.0065};
    }

    // metres on the sphere
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String text(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    // ---- data files

    private static synchronized void load() throws IOException {
        if (hotels == null) {
            cities = read("cities.csv");
            facilities = read("facilities.csv");
            hotels = read("hotels.csv");
        }
    }

    private static List<Map<String, String>> read(String file) throws IOException {
        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try (InputStream in = BusinessServer.class.getResourceAsStream(file)) {
            if (in == null) {
                throw new IOException("missing data file " + file);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String[] header = reader.readLine().split(",");
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] values = line.split(",", -1);
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < values.length ? values[i] : "");
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static int num(Map<String, String> row, String column) {
        return Integer.parseInt(row.get(column));
    }

    private static double dbl(Map<String, String> row, String column) {
        return Double.parseDouble(row.get(column));
    }
}
