/*
 * Draws a fixed list of 100 levels numbered from 1. Levels up to unlockedLevel are shown as open,
 * and selectedLevel is highlighted among them. Each row gets a LevelClickListener carrying its
 * level number. That listener reads the adapter's fields and, for an open level, moves the
 * selection and refreshes the list. No data list is held: each row is computed from its position
 * and the two level numbers.
 */
package com.example.gamescollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 关卡列表适配器
 */
public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
    
    public Context context;
    /**
     * Highest playable level, inclusive: with 5, levels 1 to 5 are open and 6 onward are locked.
     */
    public int unlockedLevel;
    /**
     * Highlighted only when it is also unlocked; a selected level above unlockedLevel is drawn as
     * locked.
     */
    public int selectedLevel;
    /**
     * Declared with the interface type, but the constructor takes a
     * GameSelectActivity.LevelSelectHandler, and LevelClickListener casts it back to that type.
     */
    public LevelSelectListener listener;
    
    /**
     * Declares no methods.
     */
    public interface LevelSelectListener {
    }
    
    public LevelAdapter(Context context, int unlockedLevel, int selectedLevel, GameSelectActivity.LevelSelectHandler listener) {
        this.context = context;
        this.unlockedLevel = unlockedLevel;
        this.selectedLevel = selectedLevel;
        this.listener = listener;
    }
    
    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_level, parent, false);
        return new LevelViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(LevelViewHolder vh, int position) {
        // Position 0 is level 1 and position 99 is level 100.
        int level = position + 1; // 关卡从1开始
        
        // 设置关卡号
        vh.numberView.setText("LV." + level);
        
        // 判断是否是已解锁关卡
        if (level <= unlockedLevel) {
            // Every branch sets the background, colors, icons and selected marker, because
            // recycled rows would otherwise keep a previous level's look.
            vh.itemView.setEnabled(true);
            vh.numberView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            vh.statusIcon.setImageResource(android.R.drawable.ic_menu_myplaces); // 已解锁图标
            vh.statusIcon.setColorFilter(context.getResources().getColor(R.color.colorAccent));
            
            // 如果是当前选中的关卡，高亮显示
            if (level == selectedLevel) {
                vh.container.setBackground(context.getResources().getDrawable(R.drawable.button_game_selected));
                vh.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                vh.container.setBackground(context.getResources().getDrawable(R.drawable.button_game));
                vh.selectedIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // 未解锁关卡
            vh.itemView.setEnabled(false);
            vh.container.setBackground(context.getResources().getDrawable(R.drawable.button_difficulty));
            vh.numberView.setTextColor(context.getResources().getColor(R.color.colorTextSecondary));
            vh.statusIcon.setImageResource(android.R.drawable.ic_lock_idle_lock); // 锁定图标
            vh.statusIcon.setColorFilter(context.getResources().getColor(R.color.colorTextSecondary));
            // Locked rows still get a click listener below; LevelClickListener checks
            // unlockedLevel again, so a locked level is never selected.
            vh.selectedIcon.setVisibility(View.INVISIBLE);
        }
        
        // 点击事件
        vh.itemView.setOnClickListener(new LevelClickListener(this, level));
    }
    
    @Override
    public int getItemCount() {
        // Fixed and independent of unlockedLevel, so locked levels are listed too.
        return 100; // 100个关卡
    }
    
    public static class LevelViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView numberView;
        public ImageView statusIcon;
        public ImageView selectedIcon;
        
        public LevelViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.level_container);
            numberView = itemView.findViewById(R.id.tv_level_number);
            statusIcon = itemView.findViewById(R.id.iv_status);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }
}
