/*
 * Drives the letter-tile 2048 screen through its real swipe handling and checks the board each
 * swipe leaves behind. Each test starts the screen with Screens.game, then overwrites the public
 * board array with a hand-made layout, so the result of one swipe is fully known. Values are ranks
 * shown as letters: 1 is A and 10 is J. The helpers count tiles, swipe left and deep-copy boards
 * for before-and-after comparison.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.teldaren.LevelStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Letter2048Test {
    /**
     * Runs before and after every test, so the static AntiAddictionManager instance from one test
     * never carries into the next.
     */
    @Before
    @After
    public void reset() {
        AntiAddictionManager.instance = null;
    }

    static Letter2048Activity start() {
        Letter2048Activity activity = Screens.game(Letter2048Activity.class, "easy", "letter2048");
        // The board is built off the main thread; the last cell view existing together with two
        // starting tiles means the screen is ready for input.
        Screens.waitUntil(() -> activity.cells[3][3] != null && tiles(activity) == 2);
        return activity;
    }

    static int tiles(Letter2048Activity activity) {
        int n = 0;
        for (int[] row : activity.board) for (int v : row) if (v != 0) n++;
        return n;
    }

    static void left(Letter2048Activity activity) {
        // A negative dx is a leftward swipe.
        Screens.swipe(activity, -200, 0);
    }

    @Test
    public void reachingJSavesTheScoreWhereTheScoreboardReadsIt() {
        Letter2048Activity activity = start();
        // Only two 9s sit on an empty board, so one left swipe merges them into 10, the J that
        // wins.
        activity.board = new int[4][4];
        activity.board[0][0] = 9;
        activity.board[0][1] = 9;
        left(activity);
        assertEquals(10, activity.board[0][0]);
        assertEquals("J", activity.cells[0][0].getText().toString());
        assertEquals(activity.getString(R.string.you_win), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.level);
        assertEquals(2, new LevelStore(activity).getLevel("letter2048", "easy"));
        // The board now holds J plus one new tile; a second swipe must neither raise the level
        // again nor add a second score row.
        left(activity); // the win counts once
        assertEquals(2, new LevelStore(activity).getLevel("letter2048", "easy"));

        ScoreboardActivity board = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
        board.selectedGameIndex = 2; // "Letter 2048"
        board.loadScores();
        assertEquals(1, board.scoreAdapter.getItemCount());
        assertEquals(10, board.scoreAdapter.scores.get(0).score);
    }

    @Test
    public void slideMergeScoreAndGameOver() {
        Letter2048Activity activity = start();
        // Row 0 slides A and A into one B in column 0, and row 1's B is already there. The score
        // goes 0 + 2 = 2, and the swipe adds one tile, making three in all.
        activity.board = new int[][]{{0, 1, 0, 1}, {2, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        left(activity);
        assertEquals(2, activity.board[0][0]); // A + A = B
        assertEquals(2, activity.board[1][0]);
        assertEquals(2, activity.score);
        assertEquals(3, tiles(activity)); // B, B and one new tile
        assertEquals(activity.getString(R.string.score, 2), activity.scoreText.getText().toString());
        assertEquals(activity.getString(R.string.best_score, 2), activity.bestScoreText.getText().toString());

        // A tile made by a merge does not merge again in the same swipe, in any direction.
        activity.board = new int[][]{{1, 1, 2, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        left(activity);
        assertEquals(2, activity.board[0][0]);
        assertEquals(2, activity.board[0][1]);
        activity.board = new int[][]{{0, 2, 1, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        Screens.swipe(activity, 200, 0);
        assertEquals(2, activity.board[0][2]);
        assertEquals(2, activity.board[0][3]);
        activity.board = new int[][]{{1, 0, 0, 0}, {1, 0, 0, 0}, {2, 0, 0, 0}, {0, 0, 0, 0}};
        Screens.swipe(activity, 0, -200);
        assertEquals(2, activity.board[0][0]);
        assertEquals(2, activity.board[1][0]);
        activity.board = new int[][]{{0, 0, 0, 0}, {2, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}};
        Screens.swipe(activity, 0, 200);
        assertEquals(2, activity.board[2][0]);
        assertEquals(2, activity.board[3][0]);

        // There is no empty cell and no equal neighbour in any row or column, so a left swipe
        // changes nothing; copy keeps a separate snapshot to compare against.
        int[][] still = {{1, 2, 3, 4}, {2, 3, 4, 5}, {3, 4, 5, 6}, {4, 5, 6, 7}};
        activity.board = copy(still);
        left(activity); // nothing can move: no new tile
        assertArrayEquals(still, activity.board);

        // After the slide only the top-right cell is empty; the spawned tile fills it, and the
        // test expects no equal pair to remain, so the game ends.
        activity.board = new int[][]{{0, 3, 4, 5}, {4, 5, 6, 7}, {5, 6, 7, 8}, {6, 7, 8, 9}};
        left(activity);
        assertTrue(activity.gameOver);
        assertEquals(activity.getString(R.string.game_over), ShadowToast.getTextOfLatestToast());
        int[][] over = copy(activity.board);
        // Once the game is over, a swipe leaves the board as it was.
        Screens.swipe(activity, 200, 0);
        assertArrayEquals(over, activity.board);

        activity.restartButton.performClick();
        assertFalse(activity.gameOver);
        assertEquals(0, activity.score);
        // Restart refills the board asynchronously, so wait for the two starting tiles.
        Screens.waitUntil(() -> tiles(activity) == 2);
    }

    @Test
    public void withoutADifficultyTheEasyBoardStarts() {
        // A null difficulty extra must still give the four-by-four easy board and the easy label.
        Letter2048Activity activity = Screens.game(Letter2048Activity.class, null, "letter2048");
        Screens.waitUntil(() -> tiles(activity) == 2);
        assertEquals(4, activity.boardSize);
        assertEquals(activity.getString(R.string.difficulty_label, activity.getString(R.string.easy)),
                activity.difficultyText.getText().toString());
    }

    /**
     * Clones each row, so the result shares no arrays with the source and later in-place changes
     * to the source rows don't reach it.
     */
    static int[][] copy(int[][] board) {
        int[][] out = new int[board.length][];
        for (int i = 0; i < board.length; i++) out[i] = board[i].clone();
        return out;
    }
}
