/*
 * Tests ItemListActivity under Robolectric. It starts with no items, then adds items through
 * ItemInventory on the application context and starts a new activity to check the owned-items row,
 * its detail dialog and the full catalogue list. A fresh ItemInventory reads the same stored
 * counts, which is how the test sees what the activity shows.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.teldaren.ItemAdapter;
import app.teldaren.ItemInventory;
import app.teldaren.PowerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {
    @Test
    public void ownedItemsWithCountsDetailDialogAndCatalogue() {
        // With nothing owned, the empty view shows and the owned list is hidden.
        ItemListActivity empty = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        assertEquals(View.GONE, empty.myItemsList.getVisibility());

        // Added before this activity is built, so the new activity shows the item.
        new ItemInventory(RuntimeEnvironment.getApplication()).addItem(PowerItem.SCANNER, 3);
        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        Screens.layout(activity.myItemsList);
        assertEquals(1, activity.myItemsList.getAdapter().getItemCount());
        InventoryAdapter.InventoryViewHolder row = (InventoryAdapter.InventoryViewHolder)
                activity.myItemsList.findViewHolderForAdapterPosition(0);
        assertEquals(PowerItem.SCANNER.title, row.nameView.getText().toString());
        // The count is shown with an x prefix.
        assertEquals("x3", row.countView.getText().toString());

        // The use button only opens the detail dialog with the item's description.
        row.useButton.performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(PowerItem.SCANNER.description,
                ((TextView) detail.findViewById(R.id.tv_description)).getText().toString());
        detail.findViewById(R.id.btn_confirm).performClick();
        assertFalse(detail.isShowing());
        // Closing the detail leaves the count at 3, so viewing an item does not consume it.
        assertEquals(3, new ItemInventory(activity).getCount(PowerItem.SCANNER));

        Screens.layout(activity.allItemsList);
        // The catalogue lists all six power items whether owned or not, and CLEANUP is the last
        // one.
        assertEquals(6, activity.allItemsList.getAdapter().getItemCount());
        ItemAdapter.ItemViewHolder last = (ItemAdapter.ItemViewHolder)
                activity.allItemsList.findViewHolderForAdapterPosition(5);
        assertEquals(PowerItem.CLEANUP.icon, last.iconText.getText().toString());
        assertEquals(PowerItem.CLEANUP.title, last.nameText.getText().toString());
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
