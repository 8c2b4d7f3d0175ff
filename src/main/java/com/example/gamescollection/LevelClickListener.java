/*
 * Handles a tap on one level row. If the adapter has a listener and the level is unlocked, it
 * stores the level on the GameSelectActivity behind that listener, marks it selected in the
 * activity's levelAdapter, and redraws every row so the old highlight disappears.
 */
package com.example.gamescollection;

import android.view.View;

public class LevelClickListener implements View.OnClickListener {
    public final LevelAdapter adapter;
    public final int level;

    @Override
    public void onClick(View v) {
        if (adapter.listener != null && level <= adapter.unlockedLevel) {
            // The cast needs the listener to be a GameSelectActivity.LevelSelectHandler, which is
            // the type LevelAdapter's constructor takes.
            GameSelectActivity.LevelSelectHandler levelHandler=(GameSelectActivity.LevelSelectHandler) adapter.listener;
            levelHandler.activity.level=level;
            LevelAdapter levelAdapter = levelHandler.activity.levelAdapter;
            levelAdapter.selectedLevel = level;
            // Rebinds every row, because both the old and the new selected rows change.
            levelAdapter.notifyDataSetChanged();
        }
    }

    public LevelClickListener(LevelAdapter adapter, int level) {
        this.adapter = adapter;
        this.level = level;
    }
}
