/*
 * Shows each owned power item with its count in a RecyclerView and wires each row's use button
 * through ActionClickListener. The given map's entries are put into a list once, in HashMap
 * iteration order at that moment. Keys added to or removed from the map later are not shown.
 */
package com.example.gamescollection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.teldaren.ActionClickListener;
import app.teldaren.PowerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 道具列表适配器
 */
public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.InventoryViewHolder> {
    
    /**
     * Entry list taken at construction; getItemCount is its size, and rows are bound by index into
     * it.
     */
    public ArrayList<Map.Entry<PowerItem, Integer>> items;
    public OnItemUseListener listener;
    
    public interface OnItemUseListener {
        void onItemUse(PowerItem item);
    }
    
    public InventoryAdapter(HashMap<PowerItem, Integer> itemMap, OnItemUseListener listener) {
        this.items = new ArrayList<>(itemMap.entrySet());
        this.listener = listener;
    }
    
    @Override
    public InventoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inventory, parent, false);
        return new InventoryViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(InventoryViewHolder vh, int position) {
        Map.Entry<PowerItem, Integer> entry = items.get(position);
        PowerItem item = entry.getKey();
        // Unboxes the count, so a null value in the map throws here; a count of 3 shows as "x3".
        int count = entry.getValue();
        
        vh.iconView.setText(item.icon);
        vh.nameView.setText(item.title);
        vh.descView.setText(item.description);
        vh.countView.setText("x" + count);
        
        // A new listener is attached on every bind because holders are recycled.
        // ActionClickListener gets this adapter and the row's item, so a tap acts on the item
        // shown in that row.
        vh.useButton.setOnClickListener(new ActionClickListener(this, 0, item));
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    /**
     * Looks up the five views once per inflated row, so binding does not search the view hierarchy
     * again.
     */
    public static class InventoryViewHolder extends RecyclerView.ViewHolder {
        public TextView iconView;
        public TextView nameView;
        public TextView descView;
        public TextView countView;
        public Button useButton;
        
        public InventoryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.tv_item_icon);
            nameView = itemView.findViewById(R.id.tv_item_name);
            descView = itemView.findViewById(R.id.tv_item_description);
            countView = itemView.findViewById(R.id.tv_item_count);
            useButton = itemView.findViewById(R.id.btn_use_item);
        }
    }
}
