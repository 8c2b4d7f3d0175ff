/*
 * Shows the power items the player owns, plus a catalogue of every item. refreshItems reads the
 * counts from ItemInventory and shows either the owned list or, when the map is empty, the
 * empty-state text; tapping an owned item opens a detail dialog. The catalogue is filled once in
 * onCreate from PowerItem.values(). The owned list is rebuilt by refreshItems both in onCreate and
 * in every onResume.
 */
package com.example.gamescollection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.teldaren.ItemAdapter;
import app.teldaren.ItemInventory;
import app.teldaren.PowerItem;

import java.util.ArrayList;
import java.util.HashMap;

import base.BaseActivity;

public class ItemListActivity extends BaseActivity {
    public RecyclerView myItemsList;
    public RecyclerView allItemsList; 
    public ImageButton backButton;
    public TextView emptyView;
    public ItemInventory itemStore;

    /**
     * Builds a new layout manager and a new InventoryAdapter on each call rather than updating the
     * old ones, so counts changed on other screens show on return.
     */
    public final void refreshItems() {
        HashMap<PowerItem, Integer> items = itemStore.getAllCounts();
        
        if (items.isEmpty()) {
            myItemsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            myItemsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            myItemsList.setLayoutManager(new LinearLayoutManager(this));
            myItemsList.setAdapter(new InventoryAdapter(items, item -> {
                // The dialog view is inflated without a parent; the builder attaches it through
                // setView.
                View dialogView = LayoutInflater.from(ItemListActivity.this).inflate(R.layout.dialog_item_detail, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(ItemListActivity.this);
                builder.setView(dialogView);
                builder.setCancelable(true);
                
                TextView titleView = dialogView.findViewById(R.id.tv_title);
                TextView descriptionView = dialogView.findViewById(R.id.tv_description);
                
                titleView.setText(item.title);
                descriptionView.setText(item.description);
                Dialog dialog = builder.create();
                // The window background is made transparent so only the inflated layout's own
                // background shows.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                
                Button confirmButton = dialogView.findViewById(R.id.btn_confirm);
                // Confirm closes the dialog; because it is cancelable, back or a tap outside also
                // closes it.
                confirmButton.setOnClickListener(v -> dialog.dismiss());
                
                dialog.show();
            }));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        backButton = findViewById(R.id.btn_back);
        myItemsList = findViewById(R.id.rv_my_items);
        allItemsList = findViewById(R.id.rv_all_items);
        emptyView = findViewById(R.id.tv_no_my_items);
        itemStore = new ItemInventory(this);

        backButton.setOnClickListener(v -> finish());

        refreshItems();

        ArrayList<PowerItem> items = new ArrayList<>();
        // The catalogue lists every item in enum declaration order, owned or not.
        for (PowerItem item : PowerItem.values()) {
            items.add(item);
        }
        
        allItemsList.setLayoutManager(new LinearLayoutManager(this));
        ItemAdapter itemAdapter = new ItemAdapter(items);
        allItemsList.setAdapter(itemAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshItems();
    }
}
