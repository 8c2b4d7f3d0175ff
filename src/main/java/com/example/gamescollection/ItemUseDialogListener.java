/*
 * Handles a tap on an inventory item in a MinesweeperActivity's item dialog. It refuses once the
 * game is over, spends one unit from the item store, then turns on the item's effect by setting
 * flags on the activity. Shield and time freeze add to the current state, while thunder, hint,
 * scanner and cleanup are exclusive tap modes, each clearing flag mode and the other three. The
 * dialog is dismissed on every path.
 */
package com.example.gamescollection;

import android.app.AlertDialog;
import android.widget.Toast;

import app.teldaren.ItemInventory;
import app.teldaren.PowerItem;
import app.teldaren.TimeoutRunnable;

/**
 * 道具使用对话框监听器
 */
public class ItemUseDialogListener implements  InventoryAdapter.OnItemUseListener {
        
        public final MinesweeperActivity activity;
        public final AlertDialog dialog;

        @Override
        public void onItemUse(PowerItem item) {
            // Checked before the count is touched, so no item is spent after a win or a loss.
            if (activity.lost || activity.won) {
                Toast.makeText(activity, "游戏已结束，无法使用道具", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
            
            // 道具数量减一，数量不足时不使用
            ItemInventory inventory = activity.itemManager;
            // Decrements by writing count - 1 straight into the inventory's prefs under "item_"
            // plus the id, so holding 2 leaves 1. At 0 or below nothing is written and the use is
            // refused.
            int count = inventory.getCount(item);
            boolean used;
            if (count > 0) {
                inventory.prefs.edit().putInt("item_" + item.id, count - 1).apply();
                used = true;
            } else {
                used = false;
            }
            if (!used) {
                Toast.makeText(activity, "道具数量不足", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
            
            // 根据道具类型执行不同效果
            switch (item) {
                case SHIELD:
                    // 直接激活防爆护盾
                    activity.shieldActive = true;
                    Toast.makeText(activity, "防爆护盾已激活，下次踩雷将受到保护", Toast.LENGTH_SHORT).show();
                    break;
                case THUNDER:
                    // 激活雷暴冲击模式
                    activity.thunderActive = true;
                    // Clearing flag mode and the other three modes keeps just one tap mode active.
                    // updateFlagButton redraws the button for the cleared flag mode; the hint,
                    // scanner and cleanup cases below do the same.
                    activity.flagMode = false;
                    activity.hintActive = false;
                    activity.scannerActive = false;
                    activity.cleanupActive = false;
                    activity.updateFlagButton();
                    Toast.makeText(activity, "雷暴冲击模式已激活，点击一个格子引爆地雷", Toast.LENGTH_SHORT).show();
                    break;
                case HINT:
                    // 激活探路提示模式
                    activity.hintActive = true;
                    activity.flagMode = false;
                    activity.thunderActive = false;
                    activity.scannerActive = false;
                    activity.cleanupActive = false;
                    activity.updateFlagButton();
                    Toast.makeText(activity, "探路提示模式已激活，点击一个格子揭示安全区域", Toast.LENGTH_SHORT).show();
                    break;
                case TIME_FREEZE:
                    // 暂停计时器30秒
                    activity.timeFreezeActive = true;
                    Toast.makeText(activity, "时间冻结已激活，计时暂停30秒", Toast.LENGTH_SHORT).show();
                    // 30秒后恢复
                    activity.handler.postDelayed(new TimeoutRunnable(1, activity),30 * 1000);
                    break;
                case SCANNER:
                    // 激活地雷探测器模式
                    activity.scannerActive = true;
                    activity.flagMode = false;
                    activity.thunderActive = false;
                    activity.hintActive = false;
                    activity.cleanupActive = false;
                    activity.updateFlagButton();
                    Toast.makeText(activity, "地雷探测器已激活，点击一个格子扫描周围地雷", Toast.LENGTH_SHORT).show();
                    break;
                case CLEANUP:
                    // 激活区域清理模式
                    activity.cleanupActive = true;
                    activity.flagMode = false;
                    activity.thunderActive = false;
                    activity.hintActive = false;
                    activity.scannerActive = false;
                    activity.updateFlagButton();
                    Toast.makeText(activity, "区域清理模式已激活，点击一个格子消除2x2区域", Toast.LENGTH_SHORT).show();
                    break;
            }

            dialog.dismiss();
        }


    public ItemUseDialogListener(MinesweeperActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
