/*
 * Keeps the full location list and a current view of it. The view starts as the same list and is
 * narrowed by setFilter, and callers read counts, items and positions from that view.
 */
package pro.lorvatix.supermagmobile.smassistant.models.locs;

import java.util.ArrayList;

import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;

public class LocationFilter {
    private ArrayList<SmLocation> mLocList;
    private ArrayList<SmLocation> mFilteredLocList;


    public LocationFilter(ArrayList<SmLocation> locations) {
        mLocList = locations;
        mFilteredLocList = mLocList;
    }

    public int getItemCount() {
        return mFilteredLocList.size();
    }

    public SmLocation getItem(int position) {
        return mFilteredLocList.get(position);
    }

    /**
     * Searches only the filtered view and returns -2 when the id is not among the rows shown.
     */
    public int getPosition(Integer id) {
        for (int i=0; i<mFilteredLocList.size(); i++) {
            if (mFilteredLocList.get(i).getID().equals(id)) return i;
        }
        return -2;
    }

    /**
     * Matching ignores case and looks for the query inside the name or the address, with a null
     * field counted as empty, so "park" keeps a location named "Central Park". An empty query
     * restores the full list.
     */
    public ArrayList<SmLocation> setFilter(CharSequence charSequence) {
        String query = charSequence.toString();

        if (query.isEmpty()) {
            mFilteredLocList = mLocList;
        } else {
            ArrayList<SmLocation> filteredList = new ArrayList<>();

            for (SmLocation loc : mLocList) {
                String locName = loc.getName() != null ? loc.getName().toLowerCase() : "";
                String locAddress = loc.getAddress() != null ? loc.getAddress().toLowerCase() : "";
                if (locName.contains(query.toLowerCase())
                        || locAddress.contains(query.toLowerCase())) {
                    filteredList.add(loc);
                }
            }
            mFilteredLocList = filteredList;
        }
        return mFilteredLocList;
    }
}
