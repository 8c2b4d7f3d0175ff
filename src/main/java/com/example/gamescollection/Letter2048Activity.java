/*
 * Runs a letter version of 2048 on a square grid whose side (4, 5 or 6) comes from the
 * "difficulty" intent extra. Tile values live as integers in board, where 1 is shown as 'A', 2 as
 * 'B' and so on, and cells holds one Button per square at the same indices. onCreate wires the
 * views and calls startGame, which builds the buttons on a worker thread and then places two tiles
 * and redraws on the UI thread. dispatchTouchEvent turns each down/up touch pair into a swipe that
 * slides and merges tiles, spawns one tile, checks for a stuck board and calls redrawBoard.
 * redrawBoard also ends the round as a win when it finds a tile of value 10.
 */
package com.example.gamescollection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.teldaren.LevelStore;

public class Letter2048Activity extends BaseGameActivity {
    /**
     * Side length of the square board, set only by startGame and used as the loop bound by every
     * method that walks board or cells.
     */
    public int boardSize;
    /**
     * Tile values for the current round: EMPTY_CELL for a free square, n >= 1 for the n-th letter;
     * a new array replaces it on each startGame.
     */
    public int[][] board;
    /**
     * Buttons matching board index for index; the identity of this array tells the worker thread
     * whether its round is still the current one.
     */
    public Button[][] cells;
    /**
     * Sum of the values of the tiles produced by merges in this round, e.g. two 'B' (2) merging
     * into 'C' (3) adds 3.
     */
    public int score;
    /**
     * Set by a win in redrawBoard or by a stuck board after a swipe; while true, swipes change
     * nothing, and only startGame clears it.
     */
    public boolean gameOver;
    /**
     * Position of the last ACTION_DOWN, compared with the ACTION_UP position to find the swipe
     * direction.
     */
    public float touchDownX, touchDownY;
    public float touchUpX;
    public TextView scoreText, bestScoreText, levelText, difficultyText;
    public GridLayout gridLayout;
    public Button backButton, restartButton;

    /**
     * Used only on a win, to move this game and difficulty on to its next level.
     */
    public LevelStore progressStore;

    /**
     * Starts from the "level" extra (1 when absent) and rises by one on each win.
     */
    public int level;
    /**
     * Null when the intent carries no "difficulty" extra; the label and board size then fall back
     * to the easy choices.
     */
    public String difficulty;
    public ScoreRecorder scoreRecorder;

    public static final int EMPTY_CELL = 0;

    /**
     * Loaded from preferences in onCreate and raised only by saveBestScore.
     */
    public int bestScore;

    /**
     * Order matters here: views are looked up before refreshLevel and the listeners use them, and
     * startGame runs last because it writes into scoreText and gridLayout.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter2048);

        // Initialize UI elements
        backButton = findViewById(R.id.btn_back);
        restartButton = findViewById(R.id.btn_restart);
        scoreText = findViewById(R.id.tv_score);
        bestScoreText = findViewById(R.id.tv_best_score);
        levelText = findViewById(R.id.tv_level);
        difficultyText = findViewById(R.id.tv_difficulty);
        gridLayout = findViewById(R.id.gl_letter2048);

        progressStore = new LevelStore(this);
        scoreRecorder = new ScoreRecorder(this);

        // Get intent data (difficulty, level)
        Intent intent = getIntent();
        // getStringExtra gives null for a missing extra, which the switches below handle; level
        // defaults to 1.
        difficulty = intent.getStringExtra("difficulty");
        level = intent.getIntExtra("level", 1);

        refreshLevel();

        // Set difficulty text dynamically
        String difficultyString;
        // Null maps to the easy label, while an unknown string gives an empty label.
        switch (difficulty != null ? difficulty : "easy") {
            case "easy":
                difficultyString = getString(R.string.easy);
                break;
            case "medium":
                difficultyString = getString(R.string.medium);
                break;
            case "hard":
                difficultyString = getString(R.string.hard);
                break;
            default:
                difficultyString = "";
        }
        difficultyText.setText(getString(R.string.difficulty_label, difficultyString));

        // Reads the same preferences file and key that saveBestScore writes, so the best score
        // survives across launches; 0 when nothing is stored yet.
        SharedPreferences preferences = getSharedPreferences("Letter1024Prefs", Context.MODE_PRIVATE);
        bestScore = preferences.getInt("bestScore", 0);
        bestScoreText.setText(getString(R.string.best_score, bestScore));

        // Set back button functionality
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); // Close the activity
            }
        });

        // Restart button to restart the game
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts at the current board size, so the difficulty chosen at launch is kept.
                startGame(boardSize); // Restart the game
            }
        });

        // Start the game with the respective board size based on difficulty
        if (difficulty != null) {
            switch (difficulty) {
                case "easy":
                    startGame(4); // 4x4 board for easy
                    break;
                case "medium":
                    startGame(5); // 5x5 board for medium
                    break;
                case "hard":
                    startGame(6); // 6x6 board for hard
                    break;
                default:
                    startGame(4); // Default 4x4 board
                    break;
            }
        } else {
            startGame(4); // Default 4x4 board
        }
    }

    /**
     * Resets the round state, clears the grid and allocates fresh arrays on the calling thread.
     * The actual cell building is handed to a worker thread, so board holds only zeros and cells
     * only nulls until the final UI task runs.
     */
    public final void startGame(final int size) {
        boardSize = size;
        score = 0;
        gameOver = false;

        // Update score UI
        scoreText.setText(getString(R.string.score, score));

        // Clear the previous grid layout
        gridLayout.removeAllViews();
        // Row and column counts are set before any cell is added, so each button's spec(i) and
        // spec(j) position fits inside the grid.
        gridLayout.setRowCount(size);
        gridLayout.setColumnCount(size);

        // Initialize the board and cells. The builder thread below fills this round's arrays; once
        // a restart replaces them, what it still builds is not shown.
        final int[][] roundBoard = board = new int[size][size];
        final Button[][] roundCells = cells = new Button[size][size];

        // Build the cells on a background thread; views are added and the first tiles placed on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Initialize the board with empty tiles
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < size; j++) {
                        roundBoard[i][j] = EMPTY_CELL;

                        Button button = new Button(Letter2048Activity.this);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        // Zero width and height with weight 1f on both specs make every cell take
                        // an equal share of the grid's rows and columns.
                        params.width = 0;
                        params.height = 0;
                        params.rowSpec = GridLayout.spec(i, 1f);
                        params.columnSpec = GridLayout.spec(j, 1f);
                        button.setLayoutParams(params);

                        button.setMinWidth(80); // Set a minimum width if needed
                        button.setMinHeight(80); // Set a minimum height if needed
                        button.setTextColor(getResources().getColor(R.color.colorBackground));
                        button.setBackground(getResources().getDrawable(R.drawable.game_cell)); // Apply background
                        button.setTextSize(24); // Set text size
                        button.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Swipes are read in the activity's dispatchTouchEvent, which sees
                                // each event before any view does, so the buttons need no touch
                                // handling of their own.
                                return false; // Allow touch events to propagate to the activity
                            }
                        });

                        roundCells[i][j] = button;

                        // Each button is posted separately to the UI thread; the identity check
                        // drops buttons from a round a restart has already replaced.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (roundCells == cells) gridLayout.addView(button);
                            }
                        });
                    }
                }

                // Posted after every addView task and run in posting order, so by the time it runs
                // every cell exists and redrawBoard can index all of them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale round returns here without spawning tiles onto the newer round's
                        // board.
                        if (roundCells != cells) return;
                        spawnRandomTile(); // Initial tile spawn
                        spawnRandomTile();
                        redrawBoard(); // Draw the board after spawning tiles
                    }
                });
            }
        }).start();
    }

    /**
     * Works in two passes: count the empty squares, pick a uniform index in [0, emptyCount) and
     * walk the board row by row to the empty square with that index. Example: three empties and
     * Math.random() of 0.7 give index 2, the third empty square in row-major order. A full board
     * is left unchanged.
     */
    public final void spawnRandomTile() {
        int emptyCount = 0;

        // Count the number of empty tiles
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                if (board[i][j] == EMPTY_CELL) {
                    emptyCount++;
                }
            }
        }

        // If there are empty tiles, place a random tile
        if (emptyCount > 0) {
            int randomIndex = (int) (Math.random() * emptyCount);
            int index = 0;

            // Iterate through the board to find the empty cell
            for (int i = 0; i < boardSize; i++) {
                for (int j = 0; j < boardSize; j++) {
                    if (board[i][j] == EMPTY_CELL) {
                        if (index == randomIndex) {
                            // Place a random tile (90% 'A', 10% 'B')
                            board[i][j] = Math.random() < 0.9 ? 1 : 2;
                            return;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Rewrites the score label and every cell from board, so it must run after board changes and
     * only once cells is filled. Reaching value 10 is detected here, which ties winning to
     * redrawing.
     */
    public final void redrawBoard() {
        // Update the score display
        scoreText.setText(getString(R.string.score, score));

        // Loop through the board and update each cell
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                int tileValue = board[i][j];
                Button cell = cells[i][j];

                // An empty cell shows no text and gets the plain cell background.
                if (tileValue == EMPTY_CELL) {
                    cell.setText("");
                    cell.setBackground(getResources().getDrawable(R.drawable.game_cell)); // Default cell background
                } else {
                    // Set the text to letter values (A, B, C, ...)
                    char letter = (char) ('A' + tileValue - 1);
                    cell.setText(String.valueOf(letter));

                    // Change the background color based on tile value
                    switch (board[i][j]) {
                        case 9:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_512)); // Color for 512
                            break;
                        case 10:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_1024)); // Color for 1024
                            // This runs inside the redraw loop whenever a redraw finds a tile of
                            // value 10. It records the score, advances the stored level, bumps and
                            // shows the level, and sets gameOver so further swipes are ignored.
                            scoreRecorder.saveScore(this.score, "letter1024", difficulty);
                            progressStore.advanceLevel("letter2048", difficulty);
                            level++;
                            refreshLevel();
                            Toast.makeText(Letter2048Activity.this, getString(R.string.you_win), Toast.LENGTH_SHORT).show();
                            gameOver = true;
                            break;
                        case 8:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_256)); // Color for 256
                            break;
                        case 7:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_128)); // Color for 128
                            break;
                        case 6:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_64)); // Color for 64
                            break;
                        case 5:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_32)); // Color for 32
                            break;
                        case 4:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_16)); // Color for 16
                            break;
                        case 3:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_8)); // Color for 8
                            break;
                        case 2:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_4)); // Color for 4
                            break;
                        case 1:
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_2)); // Color for 2
                            break;
                        default:
                            // Values outside 1 to 10 land here.
                            cell.setBackgroundColor(getResources().getColor(R.color.color1024_2048)); // Default color
                            break;
                    }
                }
            }
        }
    }

    /**
     * Called after every single merge, so the best score and its label can rise partway through a
     * swipe; it writes only when the current score beats the stored best, and apply() saves in the
     * background.
     */
    public final void saveBestScore() {
        if (score > bestScore) {
            bestScore = score;
            bestScoreText.setText(getString(R.string.best_score, bestScore));
            SharedPreferences.Editor editor = getSharedPreferences("Letter1024Prefs", Context.MODE_PRIVATE).edit();
            editor.putInt("bestScore", bestScore);
            editor.apply();
        }
    }

    /**
     * Handling touches at the activity level catches swipes that start or end on any cell. The
     * event is still passed on at the end, so the back and restart buttons keep receiving their
     * clicks.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchUpX = event.getX();
                float touchUpY = event.getY();

                if (!gameOver) {
                    float deltaX = touchUpX - touchDownX;
                    float deltaY = touchUpY - touchDownY;
                    boolean moved = false;

                    // The larger of the two deltas picks the axis, and a tie counts as vertical. A
                    // swipe shorter than 50 along that axis is ignored. Example: deltaX 120 and
                    // deltaY -30 give a right swipe.
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (Math.abs(deltaX) > 50) {
                            if (deltaX > 0) { // Swipe right
                                for (int i = 0; i < boardSize; i++) {
                                    // A tile made by a merge in this swipe does not merge again.
                                    boolean[] merged = new boolean[boardSize];
                                    // Scans from the second-to-last column leftward, so tiles
                                    // nearer the right edge settle first. Each tile slides across
                                    // empty squares, then merges at most once with the tile it
                                    // stops against. Example: row [A,A,A,A] becomes [_,_,B,B] and
                                    // score rises by 4, because merged stops a tile that slid in
                                    // from merging into an already-merged square.
                                    for (int j = boardSize - 2; j >= 0; j--) {
                                        if (board[i][j] != EMPTY_CELL) {
                                            int k = j;
                                            while (k < boardSize - 1 && board[i][k + 1] == EMPTY_CELL) {
                                                board[i][k + 1] = board[i][k];
                                                board[i][k] = EMPTY_CELL;
                                                k++;
                                                moved = true;
                                            }
                                            // The merged target's value rises by one and its score
                                            // is added, while the source square is emptied; the
                                            // merged flag is set on the target square so no other
                                            // tile merges into it in this swipe.
                                            if (k < boardSize - 1 && board[i][k + 1] == board[i][k] && !merged[k + 1]) {
                                                merged[k + 1] = true;
                                                board[i][k + 1]++;
                                                score += board[i][k + 1];
                                                board[i][k] = EMPTY_CELL;
                                                saveBestScore();
                                                moved = true;
                                            }
                                        }
                                    }
                                }
                            } else { // Swipe left
                                for (int i = 0; i < boardSize; i++) {
                                    boolean[] merged = new boolean[boardSize];
                                    // Mirror of the right swipe, scanning from column 1 rightward
                                    // and sliding toward column 0.
                                    for (int j = 1; j < boardSize; j++) {
                                        if (board[i][j] != EMPTY_CELL) {
                                            int k = j;
                                            while (k > 0 && board[i][k - 1] == EMPTY_CELL) {
                                                board[i][k - 1] = board[i][k];
                                                board[i][k] = EMPTY_CELL;
                                                k--;
                                                moved = true;
                                            }
                                            if (k > 0 && board[i][k - 1] == board[i][k] && !merged[k - 1]) {
                                                merged[k - 1] = true;
                                                board[i][k - 1]++;
                                                score += board[i][k - 1];
                                                board[i][k] = EMPTY_CELL;
                                                saveBestScore();
                                                moved = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (Math.abs(deltaY) > 50) {
                            if (deltaY > 0) { // Swipe down
                                // Same rule applied to each column, scanning from the
                                // second-to-last row upward so tiles settle toward the bottom.
                                for (int j = 0; j < boardSize; j++) {
                                    boolean[] merged = new boolean[boardSize];
                                    for (int i = boardSize - 2; i >= 0; i--) {
                                        if (board[i][j] != EMPTY_CELL) {
                                            int k = i;
                                            while (k < boardSize - 1 && board[k + 1][j] == EMPTY_CELL) {
                                                board[k + 1][j] = board[k][j];
                                                board[k][j] = EMPTY_CELL;
                                                k++;
                                                moved = true;
                                            }
                                            if (k < boardSize - 1 && board[k + 1][j] == board[k][j] && !merged[k + 1]) {
                                                merged[k + 1] = true;
                                                board[k + 1][j]++;
                                                score += board[k + 1][j];
                                                board[k][j] = EMPTY_CELL;
                                                saveBestScore();
                                                moved = true;
                                            }
                                        }
                                    }
                                }
                            } else { // Swipe up
                                for (int j = 0; j < boardSize; j++) {
                                    boolean[] merged = new boolean[boardSize];
                                    // Column-wise mirror of the down swipe, scanning from row 1
                                    // downward and sliding toward row 0.
                                    for (int i = 1; i < boardSize; i++) {
                                        if (board[i][j] != EMPTY_CELL) {
                                            int k = i;
                                            while (k > 0 && board[k - 1][j] == EMPTY_CELL) {
                                                board[k - 1][j] = board[k][j];
                                                board[k][j] = EMPTY_CELL;
                                                k--;
                                                moved = true;
                                            }
                                            if (k > 0 && board[k - 1][j] == board[k][j] && !merged[k - 1]) {
                                                merged[k - 1] = true;
                                                board[k - 1][j]++;
                                                score += board[k - 1][j];
                                                board[k][j] = EMPTY_CELL;
                                                saveBestScore();
                                                moved = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A swipe that neither slides nor merges any tile spawns nothing and skips the
                    // redraw.
                    if (moved) {
                        spawnRandomTile();
                        // The stuck check runs after the new tile is placed, so a full board means
                        // the spawn took the last free square.
                        boolean hasEmptyCell = false;
                        for (int i = 0; i < boardSize; i++) {
                            for (int j = 0; j < boardSize; j++) {
                                if (board[i][j] == EMPTY_CELL) {
                                    hasEmptyCell = true;
                                    break;
                                }
                            }
                            if (hasEmptyCell) {
                                break;
                            }
                        }
                        if (!hasEmptyCell) {
                            boolean canMove = false;
                            // On a full board, two equal side-by-side tiles mean a horizontal
                            // swipe can still merge.
                            for (int k = 0; k < boardSize; k++) {
                                for (int j = 0; j < boardSize - 1; j++) {
                                    if (board[k][j] == board[k][j + 1]) {
                                        canMove = true;
                                        break;
                                    }
                                }
                                if (canMove) {
                                    break;
                                }
                            }
                            if (!canMove) {
                                // Checked only when no horizontal pair is found: two equal tiles
                                // stacked vertically also leave a move.
                                for (int k = 0; k < boardSize - 1; k++) {
                                    for (int j = 0; j < boardSize; j++) {
                                        if (board[k][j] == board[k + 1][j]) {
                                            canMove = true;
                                            break;
                                        }
                                    }
                                    if (canMove) {
                                        break;
                                    }
                                }
                            }
                            // No empty square and no equal neighbours in either direction ends the
                            // round.
                            if (!canMove) {
                                gameOver = true;
                                Toast.makeText(Letter2048Activity.this, getString(R.string.game_over), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Also runs after a game over, so the final board and score are shown;
                        // this redraw can itself detect a win.
                        redrawBoard();
                    }
                }
                break;
        }
        // Passing the event on lets the buttons handle their own clicks after the swipe logic has
        // run.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Shows the level field; called at start-up and again after each win.
     */
    public final void refreshLevel() {
        levelText.setText(getString(R.string.level, level));
    }

    /**
     * Closes the screen the same way as the back button.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }

}
