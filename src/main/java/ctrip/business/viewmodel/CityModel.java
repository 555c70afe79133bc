package ctrip.business.viewmodel;

import java.io.Serializable;

public class CityModel implements Serializable {

    public int cityID;
    public String cityName = "";
    /** Combined display name, copied into cityName when the city changes. */
    public String cityName_Combine = "";
    public int districtID;
    public int provinceId;
    /**
     * A new model is domestic until set otherwise, and its IDs default to 0.
     */
    public CountryEnum countryEnum = CountryEnum.Domestic;

    public enum CountryEnum {
        Domestic,
        /** Overseas. */
        Global
    }
}
