/*
 * Keeps a count for each PowerItem in the item_prefs SharedPreferences file, keyed by "item_" plus
 * the item's id, so HINT (id 3) is stored as item_3.
 */
package app.teldaren;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;


public final class ItemInventory {
    public SharedPreferences prefs;

    public ItemInventory(Context context) {
        prefs = context.getSharedPreferences("item_prefs", Context.MODE_PRIVATE);
    }

    public final void addItem(PowerItem item, int count) {
        int current = getCount(item);
        // Reads, then writes: with HINT at 2, addItem(HINT, 1) stores 3, and a missing key counts
        // as 0.
        prefs.edit().putInt("item_" + item.id, current + count).apply();
    }

    public final int getCount(PowerItem item) {
        return prefs.getInt("item_" + item.id, 0);
    }

    public final HashMap<PowerItem, Integer> getAllCounts() {
        HashMap<PowerItem, Integer> map = new HashMap<>();
        for (PowerItem item : PowerItem.values()) {
            int c = getCount(item);
            // Items whose count is zero or below are left out of the map.
            if (c > 0) map.put(item, c);
        }
        return map;
    }
}
