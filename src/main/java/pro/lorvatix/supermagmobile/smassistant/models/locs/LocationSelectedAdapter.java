/*
 * Location adapter that draws a check icon beside every location name and otherwise acts as its
 * base class.
 */
package pro.lorvatix.supermagmobile.smassistant.models.locs;

import android.content.Context;

import java.util.ArrayList;

import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;

public class LocationSelectedAdapter extends LocationAdapter {
    public LocationSelectedAdapter(Context context, ArrayList<SmLocation> objects) {
        super(context, objects);
    }

    @Override
    protected boolean shouldShowCheckmark() {
        return true;
    }
}
