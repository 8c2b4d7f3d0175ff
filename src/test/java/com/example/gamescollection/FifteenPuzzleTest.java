/*
 * Drives FifteenPuzzleActivity under Robolectric. One test sets a board one move from solved and
 * swipes to check the win path: toast, game stopped, score saved, next level unlocked, all once
 * only. The other reshuffles many times and checks every board against the parity rule in
 * solvable. Both tests start the game through start, which waits until the activity reports it is
 * running.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.teldaren.LevelStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FifteenPuzzleTest {
    @Before
    @After
    public void reset() {
        // Runs before and after each test, so a manager instance from one test never carries into
        // the next.
        AntiAddictionManager.instance = null;
    }

    static FifteenPuzzleActivity start(String difficulty) {
        FifteenPuzzleActivity activity = Screens.game(FifteenPuzzleActivity.class, difficulty, "fifteenpuzzle");
        // Tests touch the board only once the running flag shows the game has started.
        Screens.waitUntil(() -> activity.running);
        return activity;
    }

    @Test
    public void lastSlideWinsSavesScoreAndAdvancesLevel() {
        FifteenPuzzleActivity activity = start("easy");
        // Easy is a 3 by 3 board: nine cells, the blank included.
        assertEquals(9, activity.gridLayout.getChildCount());
        // The blank fields are set by hand and must point at the 0 in tiles.
        activity.tiles = new int[][]{{1, 2, 3}, {4, 5, 6}, {7, 0, 8}};
        activity.blankRow = 2;
        activity.blankCol = 1;

        Screens.swipe(activity, -200, 0); // blank moves right
        assertEquals(0, activity.tiles[2][2]);
        assertEquals("8", activity.buttons[2][1].getText().toString());
        assertEquals(activity.getString(R.string.you_win), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.running);
        // The score is stored per game and difficulty under fifteenpuzzle_easy. Exactly one entry
        // exists after the first win.
        assertEquals(1, ScoreRecorder.parseScores(activity.scoreStore.prefs.getString("fifteenpuzzle_easy", "")).size());
        assertEquals(2, new LevelStore(activity).getLevel("fifteenpuzzle", "easy"));
        assertEquals(activity.getString(R.string.level, 2), activity.levelText.getText().toString());

        // The tiles still move after the win, but solving the board again adds no second score and
        // no second level.
        Screens.swipe(activity, 200, 0); // away and back: solved again, but not won twice
        Screens.swipe(activity, -200, 0);
        assertEquals(0, activity.tiles[2][2]);
        assertEquals(1, ScoreRecorder.parseScores(activity.scoreStore.prefs.getString("fifteenpuzzle_easy", "")).size());
        assertEquals(2, new LevelStore(activity).getLevel("fifteenpuzzle", "easy"));
    }

    @Test
    public void shuffleStaysSolvable() {
        // A null difficulty is covered as well.
        for (String difficulty : new String[]{"easy", "medium", null}) {
            FifteenPuzzleActivity activity = start(difficulty);
            for (int round = 0; round < 20; round++) {
                // Twenty reshuffles per board give many chances to hit an unsolvable layout. Each
                // must also leave the blank fields on the 0.
                FifteenPuzzleActivity.shuffle(activity, "hard");
                assertTrue(solvable(activity.tiles, activity.size));
                assertEquals(0, activity.tiles[activity.blankRow][activity.blankCol]);
            }
            // Restart must also produce a solvable board and set the game running again.
            activity.restartButton.performClick();
            assertTrue(solvable(activity.tiles, activity.size));
            assertTrue(activity.running);
        }
    }

    /**
     * Collects the tiles in reading order and counts inversions. For even widths, the blank's row
     * counted from the bottom is added before the parity test.
     */
    static boolean solvable(int[][] tiles, int size) {
        List<Integer> order = new ArrayList<>();
        int blankFromBottom = 0;
        for (int r = 0; r < size; r++)
            for (int c = 0; c < size; c++) {
                // Counted from 1 at the bottom: the blank in the last row gives 1.
                if (tiles[r][c] == 0) blankFromBottom = size - r;
                else order.add(tiles[r][c]);
            }
        // n² − 1 distinct tiles means no tile is repeated and there is exactly one blank.
        assertEquals(size * size - 1, order.stream().distinct().count());
        int inversions = 0;
        for (int i = 0; i < order.size(); i++)
            for (int j = i + 1; j < order.size(); j++)
                if (order.get(i) > order.get(j)) inversions++;
        // Examples: a solved 3 by 3 has 0 inversions, which is even, so it is solvable. A solved 4
        // by 4 has 0 inversions plus 1 for the bottom blank, which is odd, so it is also solvable.
        // Swapping any two tiles changes the inversion count by an odd number and flips both
        // results.
        return size % 2 == 1 ? inversions % 2 == 0 : (inversions + blankFromBottom) % 2 == 1;
    }
}
