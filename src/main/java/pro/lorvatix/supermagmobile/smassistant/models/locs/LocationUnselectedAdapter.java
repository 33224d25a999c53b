/*
 * Location adapter that draws no check icon beside location names and otherwise acts as its base
 * class.
 */
package pro.lorvatix.supermagmobile.smassistant.models.locs;

import android.content.Context;

import java.util.ArrayList;

import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;

public class LocationUnselectedAdapter extends LocationAdapter {
    public LocationUnselectedAdapter(Context context, ArrayList<SmLocation> objects) {
        super(context, objects);
    }

    @Override
    protected boolean shouldShowCheckmark() {
        return false;
    }
}
