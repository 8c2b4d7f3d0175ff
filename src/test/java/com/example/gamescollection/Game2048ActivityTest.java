/*
 * Tests Game2048Activity under Robolectric. The first test starts a game the way the picker does
 * and checks board size, labels, a merging swipe, restart and back. The second sets boards by hand
 * and swipes to check merge scoring, no-op and short swipes, the win at 2048, the kept best score,
 * and game over. Swipes are given as start and end points, so their direction and length decide
 * the move.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.teldaren.LevelStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Game2048ActivityTest {
    /**
     * Counts non-empty cells; 0 marks an empty cell.
     */
    static int tiles(Game2048Activity game) {
        int count = 0;
        for (int[] row : game.board) for (int value : row) if (value != 0) count++;
        return count;
    }

    @Test
    public void confirmInThePickerStartsABoardThatPlays() {
        Context context = RuntimeEnvironment.getApplication();
        GameSelectActivity picker = GameSelectTest.open("game2048");
        picker.mediumButton.performClick();
        picker.confirmButton.performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // Builds the game from the intent the picker actually started, so the picker's extras
        // decide the setup.
        Game2048Activity game = Robolectric.buildActivity(Game2048Activity.class, intent).setup().get();

        // Medium gives a 5 by 5 board.
        assertEquals(5, game.board.length);
        assertEquals(25, game.gridLayout.getChildCount());
        // A new game starts with two tiles.
        assertEquals(2, tiles(game));
        assertEquals(context.getString(R.string.difficulty_label, context.getString(R.string.medium)),
                game.difficultyText.getText().toString());
        assertEquals(context.getString(R.string.level, 1), game.levelText.getText().toString());
        assertEquals(context.getString(R.string.score, 0), game.scoreText.getText().toString());

        // The board is replaced by hand; the swipe below acts on this array.
        game.board = new int[5][5];
        game.board[0][4] = 2;
        game.board[0][2] = 2;
        // Moves 500 px left and 20 px down, so the horizontal direction wins.
        Screens.swipe(game, 600, 300, 100, 320); // left
        assertEquals(4, game.board[0][0]);
        // The two 2s merge into one 4 at the left edge, and the move adds one new tile: 2 tiles.
        assertEquals(2, tiles(game)); // the merged tile and a new one
        assertEquals("4", game.cells[0][0].getText().toString());
        assertEquals(context.getString(R.string.score, 4), game.scoreText.getText().toString());

        game.restartButton.performClick();
        assertEquals(0, game.score);
        assertEquals(2, tiles(game));
        game.backButton.performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void mergeScoreWinAndGameOverRules() {
        Context context = RuntimeEnvironment.getApplication();
        Game2048Activity game = Screens.game(Game2048Activity.class, "easy", "game2048");

        // Each pair merges into its double and adds it to the score; a merged tile merges no more.
        game.board = new int[][]{{2, 2, 4, 4}, {4, 2, 2, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        // Each row slides right and merges from the right edge first.
        Screens.swipe(game, 100, 300, 600, 310); // right
        // Row {2,2,4,4} becomes {0,0,4,8}: the two 4s make 8 and the two 2s make 4.
        assertArrayEquals(new int[]{8, 4}, new int[]{game.board[0][3], game.board[0][2]});
        // Row {4,2,2,0} becomes {0,0,4,4}: the 2s merge into 4, and that new 4 does not merge
        // again with the old 4.
        assertArrayEquals(new int[]{4, 4}, new int[]{game.board[1][3], game.board[1][2]});
        // 8 + 4 + 4 = 16.
        assertEquals(16, game.score);
        // Four merged tiles plus one new tile.
        assertEquals(5, tiles(game));
        assertEquals(context.getString(R.string.best_score, 16), game.bestScoreText.getText().toString());

        // A swipe that changes nothing adds no tile; a short drag is no swipe.
        game.board = new int[][]{{2, 0, 0, 0}, {4, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        // Both tiles already sit on the left edge, so nothing moves and no tile is added.
        Screens.swipe(game, 600, 300, 100, 300); // left
        // A 40 px drag is too short to count as a swipe.
        Screens.swipe(game, 300, 300, 300, 340);
        assertEquals(2, tiles(game));

        // Reaching 2048 saves the score under game1024 and advances the game2048 level.
        game.board = new int[][]{{1024, 1024, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        Screens.swipe(game, 600, 300, 100, 300); // left
        assertEquals(2048, game.board[0][0]);
        assertEquals(16 + 2048, game.score);
        // The stored scores are comma-separated, and the first entry is this game's 2064.
        assertEquals("2064", new ScoreRecorder(context).prefs.getString("game1024_easy", "").split(",")[0]);
        assertEquals(2, new LevelStore(context).getLevel("game2048", "easy"));
        assertEquals(context.getString(R.string.level, 2), game.levelText.getText().toString());
        assertEquals(context.getString(R.string.you_win), ShadowToast.getTextOfLatestToast());

        // The best score is kept across starts.
        Game2048Activity again = Screens.game(Game2048Activity.class, "easy", "game2048");
        // A fresh activity reads back the best score saved by the earlier one.
        assertEquals(2064, again.bestScore);

        // A move that leaves no empty cell and no equal neighbours ends the game.
        game.board = new int[][]{{0, 8, 16, 32}, {64, 128, 256, 512}, {8, 16, 32, 64}, {64, 128, 256, 512}};
        // The row becomes {8,16,32,0}, and the new tile fills the last gap. With no equal
        // neighbours anywhere, the board is over.
        Screens.swipe(game, 600, 300, 100, 300); // left
        assertArrayEquals(new int[]{8, 16, 32}, new int[]{game.board[0][0], game.board[0][1], game.board[0][2]});
        assertTrue(game.gameOver);
        assertEquals(context.getString(R.string.game_over), ShadowToast.getTextOfLatestToast());
        // The board is full: 16 tiles.
        assertEquals(16, tiles(game));
        game.board[0][3] = 0;
        // A right swipe would slide row 0, but after game over the board stays as set.
        Screens.swipe(game, 100, 300, 600, 300); // ignored once over
        assertEquals(0, game.board[0][3]);
    }
}
