/*
 * Immutable store location with ID, name and address. INVALID_LOCATION_ID (-2) is InfoObject's
 * default forward store ID, and toString gives "(12) Main" for ID 12 named Main.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

public class SmLocation {
    public static final int INVALID_LOCATION_ID = -2;
    private final Integer mLocationID;
    private final String mLocationName;
    private final String mLocationAddress;

    public SmLocation(Integer locationID, String locationName, String locationAddress) {
        mLocationID = locationID;
        mLocationName = locationName;
        mLocationAddress = locationAddress;
    }

    @Override
    public String toString() {
        return "(" + mLocationID + ") " + mLocationName;
    }

    public Integer getID() { return mLocationID; }
    public String getName() { return mLocationName; }
    public String getAddress() { return mLocationAddress; }

}
