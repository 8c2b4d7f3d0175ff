/*
 * Runs a 2048 board inside an activity. onCreate reads the difficulty and level from the launching
 * intent, picks the board size, loads the best score and calls startGame, which builds a grid of
 * buttons that mirrors the int board. Each swipe, caught in dispatchTouchEvent, goes to move,
 * which rewrites the board line by line and updates the score and best score. On a 2048 it also
 * saves the score and advances the level. Only a changed board gets a new tile, a game-over check
 * and a redraw. board, cells and boardSize are shared by every method, and startGame is the only
 * place that replaces them, always together.
 */
package com.example.gamescollection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.teldaren.LevelStore;

/**
 * The 2048 game: swipes slide the tiles, two equal tiles merge into their double once per swipe,
 * and a 2048 tile wins. Scores are saved under "game1024" (the scoreboard's key), levels under
 * "game2048" (the picker's gameType).
 */
public class Game2048Activity extends BaseGameActivity {
    /**
     * Side length of both board and cells. Restart reuses it, so the board keeps the size the
     * difficulty chose.
     */
    public int boardSize;
    /**
     * Holds 0 for an empty cell, or the tile's value (2, 4, 8, ...).
     */
    public int[][] board;
    /**
     * Buttons at the same indices as board; redrawBoard copies each value into its button.
     */
    public Button[][] cells;
    public int score;
    /**
     * Once set, swipes are ignored until startGame clears it.
     */
    public boolean gameOver;
    /**
     * Where the current touch went down; dispatchTouchEvent measures the swipe from this point on
     * release.
     */
    public float touchDownX, touchDownY;
    public TextView scoreText, bestScoreText, levelText, difficultyText;
    public GridLayout gridLayout;
    public Button backButton, restartButton;

    public LevelStore progressStore;

    public int level;
    public String difficulty;
    public ScoreRecorder scoreRecorder;

    /**
     * In-memory copy of the saved best score, compared with score after every swipe.
     */
    public int bestScore;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game2048);

        backButton = findViewById(R.id.btn_back);
        restartButton = findViewById(R.id.btn_restart);
        scoreText = findViewById(R.id.tv_score);
        bestScoreText = findViewById(R.id.tv_best_score);
        levelText = findViewById(R.id.tv_level);
        difficultyText = findViewById(R.id.tv_difficulty);
        gridLayout = findViewById(R.id.gl_game2048);

        progressStore = new LevelStore(this);
        scoreRecorder = new ScoreRecorder(this);

        Intent intent = getIntent();
        difficulty = intent.getStringExtra("difficulty");
        // A missing level extra starts at 1, and the label is set before the board exists.
        level = intent.getIntExtra("level", 1);
        refreshLevel();

        // 4x4 for easy, 5x5 for medium, 6x6 for hard; anything else is a 4x4 with an empty label.
        int size = 4;
        String difficultyString = "";
        if ("easy".equals(difficulty)) {
            difficultyString = getString(R.string.easy);
        } else if ("medium".equals(difficulty)) {
            size = 5;
            difficultyString = getString(R.string.medium);
        } else if ("hard".equals(difficulty)) {
            size = 6;
            difficultyString = getString(R.string.hard);
        }
        difficultyText.setText(getString(R.string.difficulty_label, difficultyString));

        // Kept in its own preferences file, apart from the score lists that ScoreRecorder keeps.
        bestScore = getSharedPreferences("Game1024Prefs", Context.MODE_PRIVATE).getInt("bestScore", 0);
        bestScoreText.setText(getString(R.string.best_score, bestScore));

        backButton.setOnClickListener(v -> finish());
        // Restart rebuilds the grid at the current size and resets the score and game-over flag,
        // but leaves the level and best score as they are.
        restartButton.setOnClickListener(v -> startGame(boardSize));
        startGame(size);
    }

    public final void startGame(int size) {
        boardSize = size;
        score = 0;
        gameOver = false;
        // Old buttons are removed first, so a restart does not stack a second grid on top of the
        // first.
        gridLayout.removeAllViews();
        gridLayout.setRowCount(size);
        gridLayout.setColumnCount(size);
        board = new int[size][size];
        cells = new Button[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                Button button = new Button(this);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Zero size with weight 1f on both specs gives every cell an equal share.
                params.width = 0;
                params.height = 0;
                params.rowSpec = GridLayout.spec(i, 1f);
                params.columnSpec = GridLayout.spec(j, 1f);
                button.setLayoutParams(params);
                button.setMinWidth(80);
                button.setMinHeight(80);
                button.setTextColor(getResources().getColor(R.color.colorBackground));
                button.setTextSize(24);
                cells[i][j] = button;
                gridLayout.addView(button);
            }
        }
        spawnRandomTile();
        spawnRandomTile();
        redrawBoard();
    }

    /**
     * Puts a 2 (90%) or a 4 (10%) on an empty cell picked uniformly; a full board stays as it is.
     */
    public final void spawnRandomTile() {
        int emptyCount = 0;
        for (int[] row : board) {
            for (int value : row) {
                if (value == 0) emptyCount++;
            }
        }
        // Chooses the index-th empty cell in row-major order. With 3 empty cells, a random value
        // of 0.7 gives index 2, so the third empty cell met is filled. The post-decrement counts
        // down only on empty cells.
        int index = emptyCount == 0 ? -1 : (int) (Math.random() * emptyCount);
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                if (board[i][j] == 0 && index-- == 0) {
                    board[i][j] = Math.random() < 0.9 ? 2 : 4;
                    return;
                }
            }
        }
    }

    public final void redrawBoard() {
        scoreText.setText(getString(R.string.score, score));
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                int tileValue = board[i][j];
                Button cell = cells[i][j];
                // Empty cells get the cell drawable back; otherwise the color of a tile that moved
                // away would stay on the cell.
                if (tileValue == 0) {
                    cell.setText("");
                    cell.setBackground(getResources().getDrawable(R.drawable.game_cell));
                    continue;
                }
                cell.setText(String.valueOf(tileValue));
                int color;
                switch (tileValue) {
                    case 2: color = R.color.color1024_2; break;
                    case 4: color = R.color.color1024_4; break;
                    case 8: color = R.color.color1024_8; break;
                    case 16: color = R.color.color1024_16; break;
                    case 32: color = R.color.color1024_32; break;
                    case 64: color = R.color.color1024_64; break;
                    case 128: color = R.color.color1024_128; break;
                    case 256: color = R.color.color1024_256; break;
                    case 512: color = R.color.color1024_512; break;
                    case 1024: color = R.color.color1024_1024; break;
                    // Every value above 1024 falls to this case, so 2048 and 4096 share one color.
                    default: color = R.color.color1024_2048; break;
                }
                cell.setBackgroundColor(getResources().getColor(color));
            }
        }
    }

    /**
     * Stores the score as the best one when it is higher, in the label and across starts.
     */
    public final void saveBestScore() {
        if (score > bestScore) {
            bestScore = score;
            bestScoreText.setText(getString(R.string.best_score, bestScore));
            getSharedPreferences("Game1024Prefs", Context.MODE_PRIVATE).edit().putInt("bestScore", bestScore).apply();
        }
    }

    /**
     * Slides every line toward (dRow, dCol), merging each pair of equal tiles once; a merge adds
     * the new value to the score. Returns whether the board changed; a 2048 made here wins.
     */
    public final boolean move(int dRow, int dCol) {
        boolean moved = false, won = false;
        // For a horizontal swipe, line is a row index and pos a column. For a vertical swipe, line
        // is a column and pos a row.
        for (int line = 0; line < boardSize; line++) {
            // Walks the line from the edge the tiles slide toward, packing them into values.
            int[] values = new int[boardSize];
            int count = 0;
            boolean lastMerged = false;
            for (int step = 0; step < boardSize; step++) {
                // dRow + dCol is 1 for right or down, so the walk starts at the far end; for left
                // or up it starts at index 0.
                int pos = dRow + dCol > 0 ? boardSize - 1 - step : step;
                int value = dRow == 0 ? board[line][pos] : board[pos][line];
                if (value == 0) continue;
                // lastMerged stops a freshly merged tile from merging again: swiping 2,2,4 left
                // gives 4,4, not 8. Swiping 2,2,2,0 left merges the first pair into 4 (score +4)
                // and keeps the third 2, which gives 4,2,0,0.
                if (count > 0 && values[count - 1] == value && !lastMerged) {
                    values[count - 1] *= 2;
                    score += values[count - 1];
                    won |= values[count - 1] == 2048;
                    lastMerged = true;
                } else {
                    values[count++] = value;
                    lastMerged = false;
                }
            }
            // Writes the values back from the same edge the walk started at, so 2,2,2,0 swiped
            // right packs to 4,2 and becomes 0,0,2,4. Slots past count are still 0, which clears
            // the cells the tiles left, and moved records any cell that differs before it is
            // overwritten.
            for (int step = 0; step < boardSize; step++) {
                int pos = dRow + dCol > 0 ? boardSize - 1 - step : step;
                int[] row = dRow == 0 ? board[line] : board[pos];
                int col = dRow == 0 ? pos : line;
                moved |= row[col] != values[step];
                row[col] = values[step];
            }
        }
        // Runs after every swipe, changed or not. Only a merge raises score, so otherwise it does
        // nothing.
        saveBestScore();
        // Set at most once per swipe, even when two 2048s form. gameOver stays false, so play goes
        // on and a later 2048 wins again.
        if (won) {
            scoreRecorder.saveScore(score, "game1024", difficulty);
            progressStore.advanceLevel("game2048", difficulty);
            level++;
            refreshLevel();
            Toast.makeText(this, getString(R.string.you_win), Toast.LENGTH_SHORT).show();
        }
        return moved;
    }

    /**
     * True while a cell is empty or two equal tiles sit side by side in a row or a column.
     */
    public final boolean canMove() {
        // Compares each cell only with its right and lower neighbours, which covers every adjacent
        // pair once. A full board with no equal neighbours gives false.
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                if (board[i][j] == 0
                        || (j + 1 < boardSize && board[i][j] == board[i][j + 1])
                        || (i + 1 < boardSize && board[i][j] == board[i + 1][j])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Handled at the activity level, so swipes that start on a cell button still count.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !gameOver) {
            float deltaX = event.getX() - touchDownX;
            float deltaY = event.getY() - touchDownY;
            // The axis with the larger movement decides; 50 pixels or less on it is no swipe.
            boolean horizontal = Math.abs(deltaX) > Math.abs(deltaY);
            float delta = horizontal ? deltaX : deltaY;
            if (Math.abs(delta) > 50) {
                int sign = delta > 0 ? 1 : -1;
                // A new tile comes only after a swipe that changed the board.
                if (horizontal ? move(0, sign) : move(sign, 0)) {
                    spawnRandomTile();
                    // Checked only after the new tile lands, because the spawn may fill the last
                    // empty cell.
                    if (!canMove()) {
                        gameOver = true;
                        Toast.makeText(this, getString(R.string.game_over), Toast.LENGTH_SHORT).show();
                    }
                    redrawBoard();
                }
            }
        }
        // Always passed on, so taps still reach the buttons.
        return super.dispatchTouchEvent(event);
    }

    public final void refreshLevel() {
        levelText.setText(getString(R.string.level, level));
    }
}
