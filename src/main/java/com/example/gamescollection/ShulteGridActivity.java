/*
 * Runs a Schulte grid round, in which a square of the numbers 1 to gridSize² is shuffled and must
 * be tapped in ascending order against a clock. onCreate turns the difficulty extra into the side
 * length and the labels. startGame then builds the buttons, resets nextNumber, lost and startTime,
 * and posts a timer task on a fresh Handler. Each button's listener compares its number with
 * nextNumber: a match disables the cell and advances, the final match scores, saves and shows a
 * win dialog, and a mismatch sets lost and shows a game-over dialog. stopTimer, onPause and
 * onResume keep no more than one timer task posted.
 */
package com.example.gamescollection;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import app.teldaren.ActionClickListener;
import app.teldaren.DialogActionListener;
import app.teldaren.DialogChoiceListener;
import app.teldaren.ExitDialogClickListener;
import app.teldaren.LevelStore;
import app.teldaren.ShulteTimerRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShulteGridActivity extends BaseGameActivity {
    public GridLayout gridLayout;
    public Button restartButton;
    public Button backButton;
    public TextView timeView;
    public TextView levelView;
    public TextView difficultyView;

    /**
     * Timer task posted on timerHandler; it is kept so stopTimer can remove exactly this instance.
     */
    public ShulteTimerRunnable timerTask;

    /**
     * Wall-clock milliseconds at the start of the round. It is set only in startGame, so the final
     * time also counts any time spent paused.
     */
    public long startTime;
    /**
     * Side length of the square grid: 3, 5 or 8, giving 9, 25 or 64 cells.
     */
    public int gridSize;
    /**
     * Number the player must tap next. It runs from 1 up to gridSize² + 1, the value that marks a
     * finished round.
     */
    public int nextNumber;
    /** Set by a wrong tap, which ends the round; startGame clears it. */
    public boolean lost;
    /**
     * Replaced with a new Handler each time the timer starts; stopTimer only removes tasks from
     * the current one.
     */
    public Handler timerHandler;

    public ScoreRecorder scoreStore;
    public String difficulty;
    public LevelStore progressTracker;
    public int level;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shulte_grid);

        gridLayout = findViewById(R.id.grid_layout);
        restartButton = findViewById(R.id.btn_restart);
        backButton = findViewById(R.id.btn_back);
        timeView = findViewById(R.id.tv_time);
        levelView = findViewById(R.id.tv_level);
        difficultyView = findViewById(R.id.tv_difficulty);

        scoreStore = new ScoreRecorder(this);
        progressTracker = new LevelStore(this);
        
        // 获取难度
        difficulty = getIntent().getStringExtra("difficulty");
        
        // 获取当前关卡
        Intent intent = getIntent();
        // Level only feeds the level label and the win message, and it defaults to 1 when the
        // extra is absent.
        level = intent.getIntExtra("level", 1);

        // 设置难度标签
        String difficultyName = "";
        // An unrecognised difficulty leaves the name empty, so the label shows without a
        // difficulty word.
        switch (difficulty) {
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

        // 设置关卡显示
        levelView.setText(getString(R.string.level_text, level));

        // 根据难度设置网格大小
        switch (difficulty) {
            case "easy":
                gridSize = 3;
                break;
            case "medium":
                gridSize = 5;
                break;
            case "hard":
                gridSize = 8;
                break;
            // Any other value falls back to the easy size, though the win score later uses
            // maxScore 0 for it.
            default:
                gridSize = 3;
                break;
        }

        // gridSize must be set before this call, because startGame reads it for the layout and for
        // the number range.
        startGame();

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the running round's timer; startGame then rebuilds the grid with a new
                // shuffle and restarts the clock.
                stopTimer();
                startGame();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the whole board from scratch, so it serves both the first round and restarts;
     * removeAllViews drops the old buttons together with their listeners.
     */
    public final void startGame() {
        gridLayout.removeAllViews();
        gridLayout.setColumnCount(gridSize);
        gridLayout.setRowCount(gridSize);

        // 创建随机数字列表
        List<Integer> numbers = new ArrayList<>();
        // Example: gridSize 5 yields the numbers 1 to 25, which the shuffle scatters across the 25
        // cells in random order.
        for (int i = 1; i <= gridSize * gridSize; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers);

        // 创建游戏按钮
        for (int i = 0; i < gridSize * gridSize; i++) {
            // Copied into a final local so the anonymous listener below can capture this cell's
            // number.
            final int number = numbers.get(i);
            Button button = new Button(this);
            button.setText(String.valueOf(number));
            
            // 设置按钮样式
        int textSize = 24;
        int buttonWidth = 80;
        int buttonHeight = 80;
        // Sizes shrink as the grid grows so that 8 × 8 fits; any side other than 3, 5 or 8 keeps
        // the 24 and 80 defaults.
        switch (gridSize) {
            case 3:
                textSize = 24;
                buttonWidth = 80;
                buttonHeight = 80;
                break;
            case 5:
                textSize = 16;
                buttonWidth = 60;
                buttonHeight = 60;
                break;
            case 8:
                textSize = 12;
                buttonWidth = 40;
                buttonHeight = 40;
                break;
        }
        // setTextSize takes scaled pixels, while the minimum width and height below are raw
        // pixels.
        button.setTextSize(textSize);
        button.setTextColor(getResources().getColor(R.color.colorText));
        button.setBackground(getResources().getDrawable(R.drawable.game_cell));
        button.setMinWidth(buttonWidth);
        button.setMinHeight(buttonHeight);

        // 设置布局参数
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f)
        );
        // Zero size plus weight 1 on both the row and column specs makes every cell share the
        // grid's width and height equally.
        params.width = 0;
        params.height = 0;
        button.setLayoutParams(params);

            // 设置点击监听器
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled cells no longer receive clicks, so a number already cleared cannot
                    // count as a wrong tap.
                    if (number == nextNumber) {
                        // 点击正确，查找该数字所在的按钮
                        int position = -1;
                        // Scans the children for the button whose label equals the tapped number.
                        // The labels are unique, so this finds the tapped button itself.
                        for (int index = 0; index < gridLayout.getChildCount(); index++) {
                            if (Integer.parseInt(((Button) gridLayout.getChildAt(index)).getText().toString()) == number) {
                                position = index;
                                break;
                            }
                        }
                        Button clickedButton = (Button) gridLayout.getChildAt(position);
                        clickedButton.setEnabled(false);
                        clickedButton.setBackground(getResources().getDrawable(R.drawable.game_cell_clicked));

                        // Example on a 3 × 3 grid: tapping 9 raises nextNumber to 10, which
                        // exceeds 9 and ends the round as a win.
                        nextNumber++;
                        if (nextNumber > gridSize * gridSize) {
                            // 游戏完成
                            stopTimer();
                            long endTime = System.currentTimeMillis();
                            // Integer division truncates to whole seconds, so 12.9 s counts as 12.
                            int elapsedTime = (int) ((endTime - startTime) / 1000);

                            // 根据难度确定分数上限
                            int maxScore = 0;
                            // The score is maxScore minus 10 per second, floored at 0: easy at 37
                            // s gives 1000 − 370 = 630, and any easy run of 100 s or more gives 0.
                            // An unknown difficulty leaves maxScore at 0, so its score is always
                            // 0.
                            switch (difficulty) {
                                case "easy":
                                    maxScore =1000;
                                    break;
                                case "medium":
                                    maxScore = 2000;
                                    break;
                                case "hard":
                                    maxScore = 3000;
                                    break;
                            }

                            // 计算分数，确保不小于 0
                            int score = Math.max(0, maxScore - elapsedTime * 10);

                            // 保存分数
                            scoreStore.saveScore(score, "shultegrid", difficulty);

                            // 更新关卡进度
                            progressTracker.advanceLevel("shultegrid", difficulty);

                            // 显示游戏胜利对话框
                            LayoutInflater inflater = LayoutInflater.from(ShulteGridActivity.this);
                            View dialogView = inflater.inflate(R.layout.dialog_win, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShulteGridActivity.this);
                            builder.setView(dialogView);
                            // The dialog cannot be dismissed by back or an outside tap, so the
                            // player must pick one of its two buttons.
                            builder.setCancelable(false);
                            
                            // 获取对话框中的控件
                            TextView messageText = dialogView.findViewById(R.id.tv_message);
                            Button backBtn = dialogView.findViewById(R.id.btn_back);
                            Button nextBtn = dialogView.findViewById(R.id.btn_next);
                            
                            // 设置消息
                            String message = getString(R.string.congratulations_level, level, elapsedTime) + "\n" + getString(R.string.score, score);
                            messageText.setText(message);
                            
                            AlertDialog dialog = builder.create();
                            // A transparent window background lets the inflated layout's own
                            // background give the dialog its shape.
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            // The next button's listener is built with the activity, the dialog
                            // and the code 1.
                            nextBtn.setOnClickListener(new DialogActionListener(ShulteGridActivity.this, dialog, 1));

                            backBtn.setOnClickListener(new ExitDialogClickListener(ShulteGridActivity.this, dialog));

                            dialog.show();
                        }
                    } else {
                        // 点击错误，游戏结束
                        lost = true;
                        // Setting lost and stopping the timer keeps onResume from restarting the
                        // clock behind the game-over dialog.
                        stopTimer();
                        
                        // 显示游戏失败对话框
                        LayoutInflater inflater = LayoutInflater.from(ShulteGridActivity.this);
                        View dialogView = inflater.inflate(R.layout.dialog_game_over, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShulteGridActivity.this);
                        builder.setView(dialogView);
                        builder.setCancelable(false);
                        
                        // 获取对话框中的控件
                        TextView messageText = dialogView.findViewById(R.id.tv_message);
                        Button restartBtn = dialogView.findViewById(R.id.btn_restart);
                        Button backBtn = dialogView.findViewById(R.id.btn_back);
                        
                        // 设置消息
                        String message = "挑战失败！\n请按顺序点击数字。";
                        // The message is fixed text rather than a string resource, and it tells
                        // the player to tap the numbers in order.
                        messageText.setText(message);
                        
                        AlertDialog dialog = builder.create();
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        // Restart and back each get a listener built with the activity, the dialog
                        // and a distinct code, 2 and 3.
                        restartBtn.setOnClickListener(new DialogChoiceListener(ShulteGridActivity.this, dialog, 2));

                        backBtn.setOnClickListener(new ActionClickListener(ShulteGridActivity.this, 3, dialog));

                        dialog.show();
                    }
                }
            });

            // Children are added in shuffle order, and GridLayout places them row by row.
            gridLayout.addView(button);
        }

        // 初始化游戏状态
        nextNumber = 1;
        // Clearing lost here lets onResume restart the timer again for the new round.
        lost = false;
        startTime = System.currentTimeMillis();

        // 启动计时器
        stopTimer();
        // stopTimer runs first so that a task still posted on the previous Handler cannot keep
        // ticking alongside the new one.
        timerHandler = new Handler();
        timerTask = new ShulteTimerRunnable(this);
        timerHandler.post(timerTask);
    }

    public final void stopTimer() {
        // The null checks cover the first startGame call, which happens before any Handler or task
        // exists.
        if (timerHandler != null && timerTask != null) {
            timerHandler.removeCallbacks(timerTask);
        }
    }

    @Override
    public final void onPause() {
        // Removes the posted task so the timer does not tick while the activity is out of the
        // foreground.
        super.onPause();
        // 暂停时停止计时器
        stopTimer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 恢复时只有在游戏未结束时重新启动计时器
        if (!lost && nextNumber <= gridSize * gridSize) {
            // Restarts only while numbers remain and no wrong tap has ended the round, since after
            // the final tap nextNumber is gridSize² + 1. onResume also runs right after onCreate,
            // when startGame has already posted a task; this stop prevents a second concurrent
            // tick.
            stopTimer();
            // A fresh Handler and task replace the old pair, as in startGame.
            timerHandler = new Handler();
            timerTask = new ShulteTimerRunnable(this);
            timerHandler.post(timerTask);
        }
    }
}
