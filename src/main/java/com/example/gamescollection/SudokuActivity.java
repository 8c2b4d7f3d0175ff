/*
 * Sets up a 9 × 9 Sudoku screen and holds the puzzle state it plays on. onCreate reads the
 * difficulty and level extras, fills the labels and collects the number buttons. It then creates
 * the Ticker and an empty 9 × 9 grid, and starts a SudokuBoardBuilder on a new thread with this
 * activity. generatePuzzle fills solution with fillBoard, copies it into puzzle and blanks cells;
 * when cell buttons exist it also redraws them and records the givens, and updateCellColors later
 * recolours filled cells. puzzle, solution, givenCells and cellButtons are shared through public
 * fields, so the builder and the static helpers act on the activity directly.
 */
package com.example.gamescollection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.teldaren.LevelStore;
import app.teldaren.SudokuBoardBuilder;

public class SudokuActivity extends BaseGameActivity {

    public TextView timeView;
    /**
     * Created along with the activity, so its tasks run on the thread that built it; the Ticker
     * reposts itself here.
     */
    public Handler timerHandler = new Handler();
    public Ticker ticker;
    public boolean timerRunning = false;
    /**
     * Seconds counted by Ticker; each run adds one and shows the total as mm:ss.
     */
    public int elapsedSeconds = 0;

    // Sudoku core data
    public int[][] puzzle; // 0 = empty
    /**
     * Complete grid from fillBoard; puzzle is this grid with some of its cells set back to 0.
     */
    public int[][] solution;
    // initial givens mask (true = given)
    public boolean[][] givenCells;

    // selection
    public int selectedRow = -1;
    /**
     * -1 in both row and column means that no cell is selected; generatePuzzle resets the
     * selection to this.
     */
    public int selectedCol = -1;

    /**
     * generatePuzzle clears this flag for each new board.
     */
    public boolean isComplete = false;

    public Button backButton;
    public Button[] numberButtons;
    public Button clearButton;
    public Button restartButton;

    public TextView levelView;
    public TextView difficultyView;
    public GridLayout gridLayout;

    public ToggleButton duplicateToggle;

    // cell buttons
    public Button[][] cellButtons;

    public String difficulty;
    public ScoreRecorder scoreStore;
    public LevelStore progressTracker;
    public int level;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudoku);

        // init views
        backButton = findViewById(R.id.btn_back);
        restartButton = findViewById(R.id.btn_restart);
        clearButton = findViewById(R.id.btn_clear);
        duplicateToggle = findViewById(R.id.toggle_duplicate_check);
        levelView = findViewById(R.id.tv_level);
        difficultyView = findViewById(R.id.tv_difficulty);
        timeView = findViewById(R.id.tv_time);
        gridLayout = findViewById(R.id.gl_sudoku);
        progressTracker = new LevelStore(this);
        scoreStore = new ScoreRecorder(this);

        // read intent params
        Intent intent = getIntent();
        difficulty = intent.getStringExtra("difficulty");
        level = intent.getIntExtra("level", 1);

        // level display
        showLevel();

        // difficulty display
        String difficultyName = "";
        // A missing difficulty extra is shown as easy; any other unknown value leaves the name
        // empty.
        switch (difficulty != null ? difficulty : "easy") {
            case "easy":
                difficultyName = getString(R.string.easy);
                break;
            case "medium":
                difficultyName = getString(R.string.medium);
                break;
            case "hard":
                difficultyName = getString(R.string.hard);
                break;
        }
        difficultyView.setText(getString(R.string.difficulty_label, difficultyName));

        //number buttons
        numberButtons = new Button[9];
        // Index i holds the button for digit i + 1.
        numberButtons[0] = findViewById(R.id.btn_1);
        numberButtons[1] = findViewById(R.id.btn_2);
        numberButtons[2] = findViewById(R.id.btn_3);
        numberButtons[3] = findViewById(R.id.btn_4);
        numberButtons[4] = findViewById(R.id.btn_5);
        numberButtons[5] = findViewById(R.id.btn_6);
        numberButtons[6] = findViewById(R.id.btn_7);
        numberButtons[7] = findViewById(R.id.btn_8);
        numberButtons[8] = findViewById(R.id.btn_9);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ticker = new Ticker(this);

        // set up the grid and start the background builder
        gridLayout.removeAllViews();
        gridLayout.setRowCount(9);
        gridLayout.setColumnCount(9);
        // Allocated empty here, so every slot stays null until buttons are created for it;
        // generatePuzzle skips null slots.
        cellButtons = new Button[9][9];

        // Board building runs off the UI thread with a reference to this activity, so onCreate
        // returns before the grid is ready.
        new Thread(new SudokuBoardBuilder(this)).start();
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    /**
     * Filled cells take the accent colour when they are given and the normal text colour when
     * entered; empty cells keep whatever colour they had. This needs puzzle, givenCells and a
     * fully populated cellButtons array.
     */
    public final void updateCellColors() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (puzzle[r][c] != 0) {
                    if (givenCells[r][c]) {
                        cellButtons[r][c].setTextColor(getResources().getColor(R.color.colorAccent));
                    }

                    else {
                        cellButtons[r][c].setTextColor(getResources().getColor(R.color.colorText));
                    }
                }
            }
        }
    }

    public final void showLevel() {
        levelView.setText(getString(R.string.level, level));
    }

    // generate a solvable sudoku with some holes
    public static void generatePuzzle(SudokuActivity activity, int removeCount) {
        // Fresh arrays replace any previous board, so givenCells starts all false and is set only
        // in the button loop below.
        activity.puzzle = new int[9][9];
        activity.solution = new int[9][9];
        activity.givenCells = new boolean[9][9];

        // fill full solution using backtracking
        fillBoard(activity.solution);

        // copy solution to puzzle
        for (int r = 0; r < 9; r++) {
            System.arraycopy(activity.solution[r], 0, activity.puzzle[r], 0, 9);
        }

        // remove numbers to create puzzle
        int removed = 0;
        // Picks random cells until removeCount distinct ones are empty, retrying any cell already
        // blanked; the loop only ends when removeCount is at most 81.
        while (removed < removeCount) {
            int row = (int) (Math.random() * 9);
            int col = (int) (Math.random() * 9);
            if (activity.puzzle[row][col] != 0) {
                activity.puzzle[row][col] = 0;
                removed++;
            }
        }

        // update UI if buttons exist
        if (activity.cellButtons != null) {
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    Button b = activity.cellButtons[row][col];
                    if (b != null) {
                        // decide drawable
                        boolean isRightThick = (col == 2 || col == 5);
                        boolean isBottomThick = (row == 2 || row == 5);
                        int drawableRes = R.drawable.sudoku_cell;
                        if (isRightThick && isBottomThick) drawableRes = R.drawable.sudoku_cell_right_bottom_thick;
                        else if (isRightThick) drawableRes = R.drawable.sudoku_cell_right_thick;
                        else if (isBottomThick) drawableRes = R.drawable.sudoku_cell_bottom_thick;

                        if (activity.puzzle[row][col] == 0) {
                            b.setText("");
                            // Given status follows the blanked puzzle: empty cells are open, and
                            // filled ones are givens.
                            if (activity.givenCells!=null) activity.givenCells[row][col]=false;
                        } else {
                            b.setText(String.valueOf(activity.puzzle[row][col]));
                            if (activity.givenCells!=null) activity.givenCells[row][col]=true;
                            b.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                        }
                        b.setBackground(activity.getResources().getDrawable(drawableRes));
                    }
                }
            }
        }

        // reset selection
        activity.selectedRow=-1; activity.selectedCol=-1;
        // Selection and completion are reset on every call, even when no buttons exist.
        activity.isComplete = false;
    }

    /**
     * Backtracking fill: it finds the first empty cell in row-major order, tries the digits 1 to 9
     * in shuffled order, places the first digit absent from that cell's row, column and 3 × 3 box,
     * and recurses. It returns true once no empty cell is left. It returns false when no digit
     * fits, so the caller clears its own cell and tries its next digit.
     */
    public static boolean fillBoard(int[][] board) {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (board[row][col] == 0) {
                    int[] numbers = new int[]{1,2,3,4,5,6,7,8,9};
                    // shuffle
                    for (int i = numbers.length - 1; i > 0; i--) {
                        // Fisher–Yates shuffle: swaps position i with a random position from 0 to
                        // i.
                        int j = (int) (Math.random() * (i + 1));
                        int tmp = numbers[i];
                        numbers[i] = numbers[j];
                        numbers[j] = tmp;
                    }
                    for (int num : numbers) {
                        boolean safe = true;
                        // row
                        for (int c = 0; c < 9 && safe; c++) if (board[row][c] == num) safe = false;
                        // col
                        for (int r = 0; r < 9 && safe; r++) if (board[r][col] == num) safe = false;
                        // box
                        int boxRow = row - row % 3;
                        // Rounds down to the box's top-left corner; for example, row 4, column 7
                        // gives the box starting at row 3, column 6.
                        int boxCol = col - col % 3;
                        for (int r = boxRow; r < boxRow + 3 && safe; r++) {
                            for (int c = boxCol; c < boxCol + 3 && safe; c++) if (board[r][c] == num) safe = false;
                        }
                        if (safe) {
                            board[row][col] = num;
                            if (fillBoard(board)) return true;
                            // Undoes the placement so that a later candidate, or an earlier cell's
                            // retry, sees this cell empty.
                            board[row][col] = 0;
                        }
                    }
                    return false;
                }
            }
        }
        return true;
    }
}
