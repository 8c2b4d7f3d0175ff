/*
 * Tests GameSelectActivity under Robolectric. open starts the picker for one game type, and row
 * lays out the level list before fetching a row. The tests unlock levels through LevelStore, then
 * check that choosing a difficulty selects its highest unlocked level and that locked rows are
 * disabled. They also check that confirm starts the right game activity with difficulty, level and
 * type extras. A second pass over all six games checks that levels and the chosen difficulty are
 * kept per game.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.teldaren.LevelStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSelectTest {
    /**
     * The gameType extra decides the title, the items button and which game confirm starts.
     */
    static GameSelectActivity open(String gameType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameSelectActivity.class)
                .putExtra("gameType", gameType);
        return Robolectric.buildActivity(GameSelectActivity.class, intent).setup().get();
    }

    static LevelAdapter.LevelViewHolder row(GameSelectActivity activity, int level) {
        Screens.layout(activity.levelList);
        // Rows are 1-based levels at 0-based adapter positions. Layout has to run first, or no
        // view holder exists yet.
        return (LevelAdapter.LevelViewHolder) activity.levelList.findViewHolderForAdapterPosition(level - 1);
    }

    @Test
    public void pickDifficultyAndLevelThenStartTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        LevelStore levels = new LevelStore(context);
        // Advancing twice unlocks levels 2 and 3 for minesweeper on hard.
        levels.advanceLevel("minesweeper", "hard");
        levels.advanceLevel("minesweeper", "hard");

        GameSelectActivity activity = open("minesweeper");
        assertEquals(context.getString(R.string.title_minesweeper), activity.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.itemsButton.getVisibility());
        // The list always shows 100 levels; unlocking only changes which are enabled.
        assertEquals(100, activity.levelList.getAdapter().getItemCount());

        activity.hardButton.performClick();
        // Picking a difficulty selects its highest unlocked level, here 3.
        assertEquals(3, activity.level);
        assertEquals(View.VISIBLE, row(activity, 3).selectedIcon.getVisibility());
        assertTrue(row(activity, 2).itemView.isEnabled());
        // Level 4 is not unlocked yet, so its row is disabled but still shows its number.
        assertFalse(row(activity, 4).itemView.isEnabled());
        assertEquals("LV.4", row(activity, 4).numberView.getText().toString());

        row(activity, 2).itemView.performClick();
        assertEquals(2, activity.level);
        assertEquals(View.VISIBLE, row(activity, 2).selectedIcon.getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 3).selectedIcon.getVisibility());
        // A click on a locked row leaves the selection at 2.
        row(activity, 5).itemView.performClick(); // locked
        assertEquals(2, activity.level);

        activity.itemsButton.performClick();
        // getNextStartedActivity takes intents off the queue in order, so the items intent is
        // consumed here and the game intent comes next.
        assertEquals(ItemListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.confirmButton.performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(MinesweeperActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("hard", game.getStringExtra("difficulty"));
        // The selected level 2 is passed on, not the highest unlocked level 3.
        assertEquals(2, game.getIntExtra("level", 0));
        assertEquals("minesweeper", game.getStringExtra("gameType"));
    }

    @Test
    public void eachGameKeepsItsTitleDifficultyAndLevels() {
        String[] types = {"minesweeper", "game2048", "letter2048", "sudoku", "fifteenpuzzle", "shultegrid"};
        int[] titles = {R.string.title_minesweeper, R.string.title_2048, R.string.title_letter_2048,
                R.string.title_sudoku, R.string.title_fifteen_puzzle, R.string.title_shulte_grid};
        Class<?>[] games = {MinesweeperActivity.class, Game2048Activity.class, Letter2048Activity.class,
                SudokuActivity.class, FifteenPuzzleActivity.class, ShulteGridActivity.class};
        for (int i = 0; i < types.length; i++) {
            GameSelectActivity first = open(types[i]);
            assertEquals(first.getString(titles[i]), first.titleView.getText().toString());
            // Only minesweeper, the first type, shows the items button.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, first.itemsButton.getVisibility());
            assertEquals("easy", first.difficulty);
            // Medium is picked before confirm, and the reopened picker below comes back on medium.
            first.mediumButton.performClick();
            first.confirmButton.performClick();
            assertEquals(games[i].getName(),
                    shadowOf(first).getNextStartedActivity().getComponent().getClassName());
            // Levels are kept per game and difficulty.
            new LevelStore(first).advanceLevel(types[i], "medium");

            GameSelectActivity again = open(types[i]);
            // The medium level advanced above is selected, which shows that levels are kept per
            // game.
            assertEquals(types[i], "medium", again.difficulty);
            assertEquals(types[i], 2, again.level);
        }
        // Advancing medium for sudoku leaves sudoku easy at level 1, because each difficulty has
        // its own level.
        assertEquals(1, new LevelStore(RuntimeEnvironment.getApplication()).getLevel("sudoku", "easy"));
    }
}
