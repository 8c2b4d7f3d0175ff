/*
 * Stores the current level for each game and difficulty in the game_levels preferences, under keys
 * such as minesweeper_easy_level for game "minesweeper" and difficulty "easy".
 */
package app.teldaren;

import android.content.Context;
import android.content.SharedPreferences;

public final class LevelStore {
    public SharedPreferences prefs;

    public LevelStore(Context context) {
        prefs = context.getSharedPreferences("game_levels", Context.MODE_PRIVATE);
    }
    public final int getLevel(String game, String difficulty) {
        String key = game + "_" + difficulty + "_level";
        // A pair with no saved level starts at 1, so the first advanceLevel stores 2.
        return prefs.getInt(key, 1);
    }
    public final void advanceLevel(String game, String difficulty) {
        int current = getLevel(game, difficulty);
        String key = game + "_" + difficulty + "_level";
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, current + 1);
        editor.apply();
    }
}
