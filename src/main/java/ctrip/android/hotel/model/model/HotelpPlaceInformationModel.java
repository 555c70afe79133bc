package ctrip.android.hotel.model.model;

import java.io.Serializable;

/**
 * A place (traffic hub) near a hotel, handed to the detail map in an Intent.
 */
public class HotelpPlaceInformationModel implements Serializable {
}
