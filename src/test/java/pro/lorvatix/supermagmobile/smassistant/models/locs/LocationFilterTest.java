/*
 * Checks LocationFilter over three stores. setFilter returns the stores whose name or address
 * contains the query regardless of case. getItemCount, getPosition and getItem then follow the
 * filtered list, and an empty query restores all three stores.
 */
package pro.lorvatix.supermagmobile.smassistant.models.locs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;

public class LocationFilterTest {

    @Test
    public void testFiltersByNameOrAddressIgnoringCase() {
        SmLocation lenina = new SmLocation(1, "Магазин на Ленина", "г. Тверь, ул. Ленина, 12");
        SmLocation sadovaya = new SmLocation(2, "Магазин на Садовой", "г. Тверь, ул. Садовая, 5");
        SmLocation station = new SmLocation(3, "Магазин у вокзала", "г. Тверь, Привокзальная пл., 1");
        LocationFilter filter = new LocationFilter(new ArrayList<>(List.of(lenina, sadovaya, station)));

        assertEquals(List.of(lenina), filter.setFilter("ЛЕНИНА"));
        assertEquals(List.of(station), filter.setFilter("ПРИВОКЗАЛЬНАЯ"));
        assertEquals(1, filter.getItemCount());
        // getPosition takes a store id: after ПРИВОКЗАЛЬНАЯ only id 3 is left, at position 0, and
        // id 1, which was filtered out, gives -2.
        assertEquals(0, filter.getPosition(3));
        assertEquals(-2, filter.getPosition(1));
        // A query that matches nothing yields an empty list, not null.
        assertEquals(List.of(), filter.setFilter("Клин"));

        assertEquals(3, filter.setFilter("").size());
        // With the empty query the list is back in its original order, so id 3 sits at position 2.
        assertEquals(2, filter.getPosition(3));
        assertSame(station, filter.getItem(2));
    }
}
