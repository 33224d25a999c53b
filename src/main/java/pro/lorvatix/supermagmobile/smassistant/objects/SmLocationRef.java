/*
 * Loads active local store locations and keeps them both in server order and in a map keyed by ID
 * for find. read calls clear before readData, so each load replaces the previous contents instead
 * of adding to them.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.utils.SmJSONObject;

public class SmLocationRef extends InfoObjectRef {
    private final ArrayList<SmLocation> mLocationArray = new ArrayList<SmLocation>();
    private final ConcurrentHashMap<Integer, SmLocation> mLocationMap =
            new ConcurrentHashMap<Integer, SmLocation>();

    public SmLocationRef() {
        super("SMIOSTORELOCATIONS");
    }

    /**
     * Returns the internal list itself, which the next read empties and refills.
     */
    public ArrayList<SmLocation> getLocationArray() {
        return mLocationArray;
    }

    public Boolean isEmpty() { return (mLocationMap == null) || mLocationMap.isEmpty(); }

    @Override
    protected String[] getJsonParams(SmSettings settings) {
        return new String[] {
            toJsonParam("pOnlyActive", "1"),
            toJsonParam("pOnlyLocal", "1")
        };
    }

    @Override
    protected void clear() {
        mLocationArray.clear();
        mLocationMap.clear();
    }

    @Override
    protected void readData(SmApplication smApplication) throws Exception {
        JSONArray jsonArray = getJsonArray(smApplication);
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SmJSONObject smJSONObject = new SmJSONObject(jsonArray.getJSONObject(i));
                SmLocation smLocation = new SmLocation(
                        smJSONObject.getInt("iLocID"),
                        smJSONObject.getString("sLocName"),
                        smJSONObject.getString("sAddress")
                );
                mLocationArray.add(
                        smLocation
                );
                // A repeated ID keeps both entries in the list but only the last one in the map.
                mLocationMap.put(smLocation.getID(), smLocation);
            }
        }
    }

    /**
     * Returns null for an unknown ID, and ConcurrentHashMap.get throws on a null ID.
     */
    public SmLocation find(Integer locationID) {
        return mLocationMap.get(locationID);
    }


}
