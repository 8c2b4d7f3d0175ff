/*
 * Plays the minesweeper screen through taps, long taps, the items dialog and simulated looper
 * time. Tests wait for the timer ticker before acting, then replace the mine array with placeMines
 * so every reveal is predictable. Column 4 splits the 9x9 board into a left part with one corner
 * mine and a mine-free right part. restartWith compares ticker objects to know that a rebuilt
 * board is live. Item counts persist in the item manager's preferences, so they carry across
 * screens within one test.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.teldaren.ElapsedTimeTicker;
import app.teldaren.LevelStore;
import app.teldaren.PowerItem;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MinesweeperTest {
    @Before
    @After
    public void reset() {
        AntiAddictionManager.instance = null;
    }

    static MinesweeperActivity start() {
        MinesweeperActivity activity = Screens.game(MinesweeperActivity.class, "easy", "minesweeper");
        // Waiting for the ticker is how these tests know the board is ready for taps.
        Screens.waitUntil(() -> activity.timerTick != null);
        return activity;
    }

    static void restartWith(MinesweeperActivity activity, Runnable action) {
        // A restart replaces the ticker, so a different object means the new board is running.
        ElapsedTimeTicker old = activity.timerTick;
        action.run();
        Screens.waitUntil(() -> activity.timerTick != old);
    }

    /** Ten mines: the whole column 4 and the corner (0, 0). */
    static void placeMines(MinesweeperActivity activity) {
        // Replacing the array after the board was built discards the random layout; the numbers
        // shown later match these mines.
        activity.mines = new boolean[9][9];
        for (int r = 0; r < 9; r++) activity.mines[r][4] = true;
        activity.mines[0][0] = true;
    }

    static int revealedCount(MinesweeperActivity activity) {
        int n = 0;
        for (boolean[] row : activity.revealed) for (boolean cell : row) if (cell) n++;
        return n;
    }

    static String text(MinesweeperActivity activity, int r, int c) {
        return activity.cells[r][c].getText().toString();
    }

    static void tap(MinesweeperActivity activity, int r, int c) {
        activity.cells[r][c].performClick();
    }

    /** Uses an item through the items dialog's list. */
    static void useItem(MinesweeperActivity activity, PowerItem item) {
        // Adding one first guarantees the dialog lists the item with a usable count.
        activity.itemManager.addItem(item, 1);
        int before = activity.itemManager.getCount(item);
        activity.btnItems.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_items);
        // Laying out the list creates its view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        Screens.layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            InventoryAdapter.InventoryViewHolder row =
                    (InventoryAdapter.InventoryViewHolder) list.findViewHolderForAdapterPosition(i);
            if (row.nameView.getText().toString().equals(item.title)) row.useButton.performClick();
        }
        // Using an item must close the dialog and spend exactly one.
        assertFalse(dialog.isShowing());
        assertEquals(before - 1, activity.itemManager.getCount(item));
    }

    @Test
    public void playToWinSavesScoreAdvancesLevelAndWinDialogButtons() {
        MinesweeperActivity activity = start();
        placeMines(activity);
        // (8,8) has no mine neighbours and floods the right part, and (8,0) floods the left.
        // Together they open 36 + 35 = 71 cells, every non-mine cell, which wins.
        tap(activity, 8, 8);
        tap(activity, 8, 0);
        assertTrue(activity.won);
        assertEquals(71, revealedCount(activity)); // 81 cells - 10 mines

        ArrayList<ScoreRecorder.ScoreEntry> scores = ScoreRecorder.parseScores(
                activity.scoreRecorder.prefs.getString("minesweeper_easy", ""));
        assertEquals(1, scores.size());
        assertTrue(scores.get(0).score >= 100);
        assertEquals(2, new LevelStore(activity).getLevel("minesweeper", "easy"));

        AlertDialog win = ShadowAlertDialog.getLatestAlertDialog();
        // Next level rebuilds the board, so wait for the new ticker before checking the reset
        // state.
        restartWith(activity, () -> win.findViewById(R.id.btn_next).performClick());
        assertFalse(win.isShowing());
        assertEquals(2, activity.level);
        assertEquals(activity.getString(R.string.level, 2), activity.tvLevel.getText().toString());
        assertFalse(activity.won);
        assertEquals(0, revealedCount(activity));

        placeMines(activity);
        tap(activity, 8, 8);
        tap(activity, 8, 0);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(win, second);
        // The second win shows a fresh dialog, whose back button returns to this game's list and
        // finishes the screen.
        second.findViewById(R.id.btn_back).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameSelectActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("minesweeper", back.getStringExtra("gameType"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floodFillFlagsWinCountLossSoundAndRestart() {
        MinesweeperActivity activity = start();
        placeMines(activity);

        tap(activity, 8, 8);
        // Column 5 touches the mine column, so its cells are numbered and the flood stops there: 4
        // columns x 9 rows = 36. (0,5) sees mines in rows 0-1 of column 4, giving 2; (4,5) sees
        // rows 3-5, giving 3.
        assertEquals(36, revealedCount(activity)); // columns 5-8, stopped by the numbered column 5
        assertEquals("2", text(activity, 0, 5));
        assertEquals("3", text(activity, 4, 5));
        assertFalse(activity.revealed[8][3]);

        // A long tap flags a cell: 10 - 1 = 9 left.
        activity.cells[2][1].performLongClick();
        assertEquals(9, activity.minesLeft);
        assertEquals(activity.getString(R.string.mines_remaining, 9), activity.tvMines.getText().toString());
        // In flag mode a plain tap flags too, taking the count to 8; turning the mode off makes
        // the next tap dig.
        activity.btnFlagMode.performClick();
        tap(activity, 3, 1);
        assertEquals(8, activity.minesLeft);
        activity.btnFlagMode.performClick();
        tap(activity, 3, 1); // digging on a flag removes it
        assertFalse(activity.flagged[3][1]);
        // A long tap on a flag unflags it. Digging already cleared (3,1), so this brings the count
        // back to 10.
        activity.cells[2][1].performLongClick();
        assertEquals(10, activity.minesLeft);

        restartWith(activity, () -> activity.btnRestart.performClick());
        assertEquals(0, revealedCount(activity));
        placeMines(activity);
        // (3,4) is a mine, so the round is lost, and the untouched corner mine is shown as well.
        tap(activity, 3, 4);
        assertTrue(activity.lost);
        assertEquals("💣", text(activity, 0, 0));
        assertEquals(activity.getString(R.string.game_over), ShadowToast.getTextOfLatestToast());

        assertTrue(activity.soundManager.usingTone); // no raw sounds ship
        // Turning sound off must carry into a freshly started screen, whose button shows the off
        // label.
        activity.btnSound.performClick();
        assertFalse(activity.soundManager.enabled);
        assertEquals("音效: 关", start().btnSound.getText().toString());
    }

    @Test
    public void rewardsAndEachItemsEffect() {
        MinesweeperActivity activity = start();
        // First install grants five items; a second start on the same day adds none.
        assertEquals(5, sum(activity)); // first install
        assertEquals(5, sum(start())); // same day: nothing more
        // Changing the stored last-login date makes the next start a new day's login: 5 + 2 = 7.
        activity.itemManager.prefs.edit().putString("last_login_date", "yesterday").commit();
        assertEquals(7, sum(start()));
        placeMines(activity);

        // A shield absorbs the tap on the corner mine. There is no loss, the cell stays hidden
        // behind a shield mark, and the shield is spent.
        useItem(activity, PowerItem.SHIELD);
        tap(activity, 0, 0);
        assertFalse(activity.lost);
        assertFalse(activity.revealed[0][0]);
        assertEquals("🛡️", text(activity, 0, 0));
        assertFalse(activity.shieldActive);

        useItem(activity, PowerItem.HINT);
        // With a hint active, tapping the mine at (1,4) does not reveal it, and the hint is used
        // up.
        tap(activity, 1, 4);
        assertFalse(activity.revealed[1][4]);
        assertFalse(activity.hintActive);

        useItem(activity, PowerItem.SCANNER);
        // The scanner at (8,5) marks the neighbouring mine at (7,4) without revealing it.
        tap(activity, 8, 5);
        assertEquals("💣", text(activity, 7, 4));
        assertFalse(activity.revealed[7][4]);

        useItem(activity, PowerItem.CLEANUP);
        // Cleanup at (0,2) opens the 2x2 block to its right and below; column 4 keeps mines out of
        // it.
        tap(activity, 0, 2);
        assertTrue(activity.revealed[0][2] && activity.revealed[0][3] && activity.revealed[1][2] && activity.revealed[1][3]);
        assertFalse(activity.lost);

        useItem(activity, PowerItem.THUNDER);
        // Thunder on the corner mine removes it and reveals the cell, so the total and the
        // remaining count both fall from 10 to 9.
        tap(activity, 0, 0);
        assertFalse(activity.lost);
        assertFalse(activity.mines[0][0]);
        assertTrue(activity.revealed[0][0]);
        assertEquals(9, activity.totalMines);
        assertEquals(9, activity.minesLeft);

        useItem(activity, PowerItem.TIME_FREEZE);
        int frozenAt = activity.elapsedSeconds;
        // The freeze outlasts 20 seconds of looper time and is over by 35, after which the clock
        // moves again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(frozenAt, activity.elapsedSeconds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(activity.timeFreezeActive);
        assertTrue(activity.elapsedSeconds > frozenAt);
    }

    static Intent easy() {
        return new Intent(RuntimeEnvironment.getApplication(), MinesweeperActivity.class).putExtra("difficulty", "easy");
    }

    static int mineCount(MinesweeperActivity activity) {
        int n = 0;
        for (boolean[] row : activity.mines) for (boolean mine : row) if (mine) n++;
        return n;
    }

    @Test
    public void theBoardIsMinedBeforeItShowsAndARestartBuildsOneBoard() {
        // create() alone must already produce cells, and all ten mines must be placed by the time
        // any cell exists.
        MinesweeperActivity activity = Robolectric.buildActivity(MinesweeperActivity.class, easy()).create().get();
        Screens.waitUntil(() -> activity.minefield.getChildCount() > 0);
        assertEquals(10, mineCount(activity));

        // Restarting before the first build finishes must leave one board of 81 cells and ten
        // mines, not two boards added together.
        restartWith(activity, () -> activity.btnRestart.performClick()); // while the first board is still being built
        assertEquals(81, activity.minefield.getChildCount());
        assertEquals(10, mineCount(activity));
    }

    @Test
    public void withoutADifficultyTheEasyBoardPlaysToAWin() {
        MinesweeperActivity activity = Screens.game(MinesweeperActivity.class, null, "minesweeper");
        Screens.waitUntil(() -> activity.timerTick != null);
        assertEquals(9, activity.rows);
        placeMines(activity);
        tap(activity, 8, 8);
        tap(activity, 8, 0);
        assertTrue(activity.won);
        // With no difficulty the score key takes the literal "null".
        assertTrue(ScoreRecorder.parseScores(activity.scoreRecorder.prefs.getString("minesweeper_null", "")).get(0).score > 100);
    }

    @Test
    public void theTimerHoldsWhilePausedAndRunsOnAfterResume() {
        ActivityController<MinesweeperActivity> screen = Robolectric.buildActivity(MinesweeperActivity.class, easy()).setup();
        MinesweeperActivity activity = screen.get();
        Screens.waitUntil(() -> activity.timerTick != null);
        // While paused, five seconds of looper time add nothing; after resume the same span adds
        // exactly five.
        screen.pause();
        int pausedAt = activity.elapsedSeconds;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(pausedAt, activity.elapsedSeconds);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(pausedAt + 5, activity.elapsedSeconds);
    }

    static int sum(MinesweeperActivity activity) {
        int n = 0;
        for (PowerItem item : PowerItem.values()) n += activity.itemManager.getCount(item);
        return n;
    }
}
