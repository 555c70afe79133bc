package ctrip.business.viewmodel;

/** A city as a row of the city list. */
public class CityModelForCityList {

    /**
     * Null until set; the row holds the model by reference.
     */
    public CityModel cityModel;
}
