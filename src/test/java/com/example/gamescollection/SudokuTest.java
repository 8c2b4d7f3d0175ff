/*
 * Drives SudokuActivity through its buttons and checks winning, scoring, level progress, the
 * duplicate check and a wrong final board, plus the board generator on its own. The helpers press
 * a cell and then a number button, so every entry takes the same click path as a player's. A win's
 * side effects are read back from the screen's score preferences, from LevelStore and from the
 * level label.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.teldaren.LevelStore;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SudokuTest {
    /**
     * Runs both before and after each test, so the AntiAddictionManager singleton never carries
     * over from one test to the next.
     */
    @Before
    @After
    public void reset() {
        AntiAddictionManager.instance = null;
    }

    static SudokuActivity start() {
        SudokuActivity activity = Screens.game(SudokuActivity.class, "easy", "sudoku");
        Screens.waitUntil(() -> activity.timerRunning);
        return activity;
    }

    static void enter(SudokuActivity activity, int r, int c, int digit) {
        activity.cellButtons[r][c].performClick();
        // numberButtons is indexed from zero, so digits 1 to 9 map to indexes 0 to 8, and the
        // digit goes into the cell clicked just before.
        activity.numberButtons[digit - 1].performClick();
    }

    /** Fills every empty cell from the solution; the last one gets lastDigit (or its solution). */
    static void fill(SudokuActivity activity, int lastDigit) {
        // Each empty cell is entered one step late, when the next empty one is found, so the last
        // empty cell in row-major order is left for the final call and can get a wrong digit.
        // Entering only touches cells already passed, so the scan still sees the original gaps
        // ahead. With no empty cell lastR stays -1 and the final call fails on the array index.
        int lastR = -1, lastC = -1;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (activity.puzzle[r][c] == 0) {
                    if (lastR >= 0) enter(activity, lastR, lastC, activity.solution[lastR][lastC]);
                    lastR = r;
                    lastC = c;
                }
        enter(activity, lastR, lastC, lastDigit > 0 ? lastDigit : activity.solution[lastR][lastC]);
    }

    @Test
    public void solvingTheBoardWinsSavesScoreAndAdvancesLevel() {
        SudokuActivity activity = start();
        int empty = 0;
        for (int[] row : activity.puzzle) for (int v : row) if (v == 0) empty++;
        // An easy board starts with 40 empty cells.
        assertEquals(40, empty);

        fill(activity, 0);
        assertEquals(activity.getString(R.string.you_win), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ScoreRecorder.parseScores(activity.scoreStore.prefs.getString("sudoku_easy", "")).size());
        assertEquals(2, new LevelStore(activity).getLevel("sudoku", "easy"));
        assertEquals(activity.getString(R.string.level, 2), activity.levelView.getText().toString());
        assertTrue(!activity.timerRunning);

        // Entering a player's digit again leaves the board solved, but it is not won twice.
        int r = 0, c = 0;
        // Steps row-major to the first cell that is not given, that is, one the player filled.
        while (activity.givenCells[r][c]) if (++c == 9) { c = 0; r++; }
        enter(activity, r, c, activity.solution[r][c]);
        assertEquals(1, ScoreRecorder.parseScores(activity.scoreStore.prefs.getString("sudoku_easy", "")).size());
        assertEquals(2, new LevelStore(activity).getLevel("sudoku", "easy"));
    }

    @Test
    public void withoutADifficultyTheBoardPlaysAndScoresAsEasy() {
        SudokuActivity activity = Screens.game(SudokuActivity.class, null, "sudoku");
        Screens.waitUntil(() -> activity.timerRunning);
        assertEquals(activity.getString(R.string.difficulty_label, activity.getString(R.string.easy)),
                activity.difficultyView.getText().toString());
        fill(activity, 0);
        assertEquals(activity.getString(R.string.you_win), ShadowToast.getTextOfLatestToast());
        // The label reads easy, but the score is stored under sudoku_null, a key built from the
        // missing difficulty.
        assertTrue(ScoreRecorder.parseScores(activity.scoreStore.prefs.getString("sudoku_null", "")).get(0).score > 100);
    }

    @Test
    public void duplicateCheckAndWrongBoard() {
        SudokuActivity activity = start();
        // An empty cell and a digit given in its row.
        int r = -1, c = -1, given = 0;
        // Stops after the first row that has both an empty cell and a given digit. Within that row
        // the last empty column and the last given digit are kept, so entering that digit repeats
        // one already in the row.
        for (int row = 0; row < 9 && r < 0; row++) {
            int empty = -1, digit = 0;
            for (int col = 0; col < 9; col++) {
                if (activity.puzzle[row][col] == 0) empty = col;
                else digit = activity.puzzle[row][col];
            }
            if (empty >= 0 && digit != 0) { r = row; c = empty; given = digit; }
        }

        activity.duplicateToggle.setChecked(true);
        enter(activity, r, c, given);
        assertEquals(0, activity.puzzle[r][c]);
        assertEquals("数字 " + given + " 在当前行、列或九宫格中已存在", ShadowToast.getTextOfLatestToast());

        activity.duplicateToggle.setChecked(false);
        enter(activity, r, c, given);
        assertEquals(given, activity.puzzle[r][c]);
        // The cell stays selected after enter, so clear resets that same cell to zero, and fill
        // later enters it again.
        activity.clearButton.performClick();
        assertEquals(0, activity.puzzle[r][c]);

        fill(activity, findLastWrong(activity));
        assertEquals(activity.getString(R.string.incorrect_solution), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new LevelStore(activity).getLevel("sudoku", "easy"));
    }

    static int findLastWrong(SudokuActivity activity) {
        for (int r = 8; r >= 0; r--)
            for (int c = 8; c >= 0; c--)
                if (activity.puzzle[r][c] == 0) return activity.solution[r][c] % 9 + 1;
        throw new AssertionError();
    }

    @Test
    public void fillBoardGivesAValidGrid() {
        int[][] board = new int[9][9];
        assertTrue(SudokuActivity.fillBoard(board));
        for (int i = 0; i < 9; i++) {
            Set<Integer> row = new HashSet<>(), col = new HashSet<>(), box = new HashSet<>();
            for (int j = 0; j < 9; j++) {
                row.add(board[i][j]);
                col.add(board[j][i]);
                // Maps i to box i and j to a cell in it: for i = 4 and j = 5 it reads row 3 + 1 =
                // 4 and column 3 + 2 = 5, inside the centre box.
                box.add(board[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3]);
            }
            Set<Integer> digits = Set.of(1, 2, 3, 4, 5, 6, 7, 8, 9);
            // Nine entries whose set equals 1 to 9 means each row, column and box holds every
            // digit exactly once.
            assertEquals(digits, row);
            assertEquals(digits, col);
            assertEquals(digits, box);
        }
    }
}
