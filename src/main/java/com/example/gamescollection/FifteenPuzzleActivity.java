/*
 * Runs a sliding-tile puzzle whose board is 3×3, 4×4 or 5×5, chosen by the difficulty intent
 * extra. Swipes slide a neighbouring tile into the blank cell. The shared state is the int grid
 * tiles, with 0 as the blank, plus the tracked blank position. shuffle scrambles that state, the
 * swipe handler mutates it, renderBoard copies it onto the button grid, and checkWin scores a
 * solved board. onCreate must set size before the grid, buttons array and shuffle depend on it,
 * and it passes the activity to a FifteenPuzzleBuilder on a new thread. TimerTick counts seconds
 * through handler until a win removes its callbacks.
 */
package com.example.gamescollection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.teldaren.FifteenPuzzleBuilder;
import app.teldaren.LevelStore;

public class FifteenPuzzleActivity extends BaseGameActivity {
    public Button restartButton;
    public TextView levelText, difficultyText, timeText;
    public GridLayout gridLayout;
    /**
     * Row-major tile numbers, with 0 marking the blank; the solved layout is 1 to size*size-1
     * followed by 0 in the bottom-right cell.
     */
    public int[][] tiles;
    public Button[][] buttons;
    public int size;
    /**
     * Must always match the cell of tiles that holds 0; every move swaps against this cell and
     * then updates it.
     */
    public int blankRow, blankCol;
    public float downX, downY, upX;

    /**
     * Created with the looper of the thread that constructs the activity, so timer ticks run on
     * that thread.
     */
    public Handler handler = new Handler();
    public TimerTick timer;
    public int seconds = 0;
    /**
     * checkWin only scores while this is true, and it clears the flag so a board solved again is
     * not scored twice.
     */
    public boolean running = false;
    public String difficulty;

    public Button backButton;
    public LevelStore progressStore;
    public ScoreRecorder scoreStore;
    public int level;

    /**
     * Reads every touch before the views do, so swipes work even over the tile buttons. On release
     * it picks the axis with the larger movement and ignores swipes of 50 pixels or less on that
     * axis.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getX();
                float upY = ev.getY();
                float dx = upX - downX;
                float dy = upY - downY;
                // Ties go to the vertical branch, e.g. dx = 80, dy = -80 is handled as an upward
                // swipe.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Свайп по горизонтали
                    if (Math.abs(dx) > 50) { // минимальное пороговое расстояние
                        // A rightward swipe pulls the tile on the blank's left into the blank. At
                        // the left edge (blankCol 0) nothing happens.
                        if (dx > 0) {
                            // Свайп вправо - пустая клетка сдвигается влево
                            if (blankCol > 0) {
                                // Copy the neighbour into the blank cell first, then zero the
                                // neighbour, so the tile value is not lost.
                                tiles[blankRow][blankCol] = tiles[blankRow][blankCol - 1];
                                tiles[blankRow][blankCol - 1] = 0;
                                blankCol--;
                                renderBoard();
                                checkWin();
                            }
                        } else {
                            // Свайп влево - пустая клетка сдвигается вправо
                            if (blankCol < size - 1) {
                                tiles[blankRow][blankCol] = tiles[blankRow][blankCol + 1];
                                tiles[blankRow][blankCol + 1] = 0;
                                blankCol++;
                                renderBoard();
                                checkWin();
                            }
                        }
                    }
                } else {
                    // Свайп по вертикали
                    if (Math.abs(dy) > 50) {
                        // Screen y grows downward, so a positive dy is a downward swipe that pulls
                        // the tile above the blank down.
                        if (dy > 0) {
                            // Свайп вниз - пустая клетка сдвигается вверх
                            if (blankRow > 0) {
                                tiles[blankRow][blankCol] = tiles[blankRow - 1][blankCol];
                                tiles[blankRow - 1][blankCol] = 0;
                                blankRow--;
                                renderBoard();
                                checkWin();
                            }
                        } else {
                            // Свайп вверх - пустая клетка сдвигается вниз
                            if (blankRow < size - 1) {
                                tiles[blankRow][blankCol] = tiles[blankRow + 1][blankCol];
                                tiles[blankRow + 1][blankCol] = 0;
                                blankRow++;
                                renderBoard();
                                checkWin();
                            }
                        }
                    }
                }
                break;
        }
        // Always forwarded, so the buttons and the back button still receive their touches after a
        // swipe.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires the views, reads the difficulty and level extras, sizes the board from the difficulty
     * and starts the background builder.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fifteen_puzzle);
        backButton = findViewById(R.id.btn_back);
        restartButton = findViewById(R.id.btn_restart);
        levelText = findViewById(R.id.tv_level);
        difficultyText = findViewById(R.id.tv_difficulty);
        timeText = findViewById(R.id.tv_time);
        gridLayout = findViewById(R.id.gl_fifteen_puzzle);
        progressStore = new LevelStore(this);
        scoreStore = new ScoreRecorder(this);

        // Получаем сложность из intent
        Intent intent = getIntent();
        // May be null when the extra is absent; the switches below and checkWin treat null as
        // easy.
        difficulty = intent.getStringExtra("difficulty");
        level = intent.getIntExtra("level", 1);
        refreshLevel();

        // Выведем сложность
        String diffStr = "";
        // A null difficulty counts as easy; an unknown one leaves diffStr empty, so the label shows
        // no name.
        switch (difficulty != null ? difficulty : "easy") {
            case "easy":
                diffStr = getString(R.string.easy);
                break;
            case "medium":
                diffStr = getString(R.string.medium);
                break;
            case "hard":
                diffStr = getString(R.string.hard);
                break;
        }
        difficultyText.setText(getString(R.string.difficulty_label, diffStr));

        timer = new TimerTick(this);

        // Размер поля от сложности
        switch (difficulty != null ? difficulty : "easy") {
            // An unknown difficulty string falls to a 4×4 board.
            case "easy": size = 3; break;
            case "medium": size = 4; break;
            case "hard": size = 5; break;
            default: size = 4;
        }
        gridLayout.removeAllViews();
        gridLayout.setRowCount(size);
        gridLayout.setColumnCount(size);
        // Every slot starts null; renderBoard skips null slots, so rendering before the buttons
        // exist is harmless.
        buttons = new Button[size][size];

        // Запуск в фоновом потоке
        new Thread(new FifteenPuzzleBuilder(this)).start();

        // Leaving just finishes the activity; the timer is not removed here.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // Просто закрываем Activity
            }
        });
    }

    public final void refreshLevel() {
        levelText.setText(getString(R.string.level, level));
    }

    /**
     * Formats the second count as mm:ss; e.g. 125 seconds gives 2 and 5, shown as 02:05.
     */
    public final void updateTimer() {
        int mins = seconds / 60, secs = seconds % 60;
        timeText.setText(String.format("%02d:%02d", mins, secs));
    }

    /**
     * Starts from the solved layout and makes random legal moves of the blank, so the result can
     * always be solved. The number of moves depends on diff: 50, 100 or 200. Any other diff gives
     * 0 moves and leaves the board solved.
     */
    public static void shuffle(FifteenPuzzleActivity activity, String diff) {
        // Заполнить поле “в решённом” виде
        activity.tiles = new int[activity.size][activity.size];
        // For size 3 this fills 1 to 8 across the rows and leaves the blank at [2][2].
        int val = 1;
        for (int i = 0; i < activity.size; i++)
            for (int j = 0; j < activity.size; j++) {
                if (i == activity.size - 1 && j == activity.size - 1) {
                    activity.tiles[i][j] = 0;
                    activity.blankRow = i;
                    activity.blankCol = j;
                } else {
                    activity.tiles[i][j] = val++;
                }
            }
        // Определить нужное число шагов перемешивания для сложности!
        int shuffleSteps = 0;
        switch (diff) {
            case "easy":   shuffleSteps = 50;   break;
            case "medium": shuffleSteps = 100;   break;
            case "hard":   shuffleSteps = 200;  break;
        }

        // эмулируем N случайных допустимых ходов не нарушая правила сборки — так поле всегда собираемо
        for (int i = 0; i < shuffleSteps; i++) {
            // Set only when the chosen direction stays inside the board.
            boolean moved = false;
            // Picks 0 to 3 uniformly; a move may undo the previous one, so the scramble can be
            // shallower than the step count.
            int dir = (int) (Math.random() * 4); // 0: вверх, 1: вниз, 2: влево, 3: вправо
            switch (dir) {
                case 0: // вверх
                    if (activity.blankRow > 0) {
                        // Moves the blank up by pulling the tile above it down. Each case below
                        // follows the same copy-then-zero swap.
                        activity.tiles[activity.blankRow][activity.blankCol] = activity.tiles[activity.blankRow - 1][activity.blankCol];
                        activity.tiles[activity.blankRow - 1][activity.blankCol] = 0;
                        activity.blankRow--;
                        moved = true;
                    }
                    break;
                case 1: // вниз
                    if (activity.blankRow < activity.size - 1) {
                        activity.tiles[activity.blankRow][activity.blankCol] = activity.tiles[activity.blankRow + 1][activity.blankCol];
                        activity.tiles[activity.blankRow + 1][activity.blankCol] = 0;
                        activity.blankRow++;
                        moved = true;
                    }
                    break;
                case 2: // влево
                    if (activity.blankCol > 0) {
                        activity.tiles[activity.blankRow][activity.blankCol] = activity.tiles[activity.blankRow][activity.blankCol - 1];
                        activity.tiles[activity.blankRow][activity.blankCol - 1] = 0;
                        activity.blankCol--;
                        moved = true;
                    }
                    break;
                case 3: // вправо
                    if (activity.blankCol < activity.size - 1) {
                        activity.tiles[activity.blankRow][activity.blankCol] = activity.tiles[activity.blankRow][activity.blankCol + 1];
                        activity.tiles[activity.blankRow][activity.blankCol + 1] = 0;
                        activity.blankCol++;
                        moved = true;
                    }
                    break;
            }
            // Если не получилось — понизим i, чтобы гарантировать
            // нужное число успешных перемещений
            if (!moved) i--;
        }

        // Если поле уже создано на экране — обновить вид
        if (activity.buttons != null) activity.renderBoard();
    }

    /**
     * Copies tiles onto the buttons, showing the blank as empty text, and resets every cell's
     * background drawable.
     */
    public final void renderBoard() {
        if (buttons == null) return;
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++) {
                Button bt = buttons[i][j];
                if (bt == null) continue;
                int v = tiles[i][j];
                bt.setText(v == 0 ? "" : String.valueOf(v));
                bt.setBackground(getResources().getDrawable(R.drawable.game_cell));
            }
    }

    /**
     * Scans row-major and returns at the first tile out of order. For size 3 the scan needs 1 to 8
     * in order and 0 in the last cell.
     */
    public final void checkWin() {
        // Counts the expected tile number; it advances only on cells that match.
        int cnt = 1;
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++) {
                if (i == size - 1 && j == size - 1) {
                    if (tiles[i][j] != 0) return;
                } else if (tiles[i][j] != cnt++) return;
            }
        // A board solved again after a win, with the timer already stopped, scores nothing more.
        if (!running) return;
        running = false;
        // Stopping the self-reposting TimerTick freezes seconds at the winning time.
        handler.removeCallbacks(timer);
        // A null difficulty counts as easy; an unknown one has bonus 0, which always yields the
        // floor of 100.
        int bonus = difficulty == null || difficulty.equals("easy") ? 1000 :
                difficulty.equals("medium") ? 2000 :
                difficulty.equals("hard") ? 3000 : 0;
        // Ten points are lost per second, with a floor of 100. For example, medium in 45 s gives
        // 2000 − 450 = 1550, and easy in 95 s gives 1000 − 950 = 50, raised to 100.
        int score = Math.max(100, bonus - seconds * 10); // -10 за секунду
        scoreStore.saveScore(score, "fifteenpuzzle", difficulty);
        // The stored level and the in-memory level both advance, so the label shows the next level
        // at once.
        progressStore.advanceLevel("fifteenpuzzle", difficulty);
        level++;
        refreshLevel();
        Toast.makeText(this, getString(R.string.you_win), Toast.LENGTH_SHORT).show();
    }

    /**
     * Back simply closes the screen, the same as the back button.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }
}
