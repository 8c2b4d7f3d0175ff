/*
 * Runs a Minesweeper round in an Android screen. onCreate reads the difficulty from the launching
 * Intent, sets up sound and the daily item reward, and calls startGame. startGame sizes a grid of
 * buttons, places mines on a background thread and adds the buttons on the main thread. Each cell
 * button's tap handler spends at most one pending item effect, toggles a flag, or calls
 * revealCell, which flood-fills zero-count cells and ends the round on a mine. checkWin then
 * compares the revealed count with the safe-cell count and, on a win, saves the score, advances
 * the level and grants an item. A Handler drives an ElapsedTimeTicker that is removed on pause,
 * win or loss and posted again on resume.
 */
package com.example.gamescollection;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.teldaren.ActionClickListener;
import app.teldaren.DialogChoiceListener;
import app.teldaren.ElapsedTimeTicker;
import app.teldaren.ItemInventory;
import app.teldaren.LevelStore;
import app.teldaren.PowerItem;
import app.teldaren.SoundEvent;
import app.teldaren.SoundManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MinesweeperActivity extends BaseGameActivity {
    public TextView tvMines;
    public TextView tvTime;
    public TextView tvLevel;
    public TextView tvDifficulty;
    public TextView tvGridSize;
    public Button btnBack;
    public Button btnRestart;
    public Button btnSound;
    public Button btnFlagMode;
    public GridLayout minefield;
    public LinearLayout topRowNumbers;
    public LinearLayout leftColumnNumbers;
    public HorizontalScrollView gridScroll;
    public HorizontalScrollView topScroll;
    
    /**
     * The four board arrays are indexed [row][col] and are replaced together by every startGame
     * call. The tap handlers read these fields at tap time rather than holding their own copies.
     */
    public Button[][] cells;
    public boolean[][] mines;
    public boolean[][] revealed;
    public boolean[][] flagged;
    
    // 游戏状态
    public boolean flagMode = false; // 标记模式，默认为挖掘模式
    
    public int rows;
    public int cols;
    /**
     * Starts at the difficulty's mine count and drops by one each time the thunder item removes a
     * mine; checkWin derives its target revealed count from it.
     */
    public int totalMines;
    /**
     * Counter shown in tvMines: it drops with each flag placed and rises with each flag removed,
     * whatever the cell holds, so it can go below zero, e.g. 11 flags on a 10-mine board show -1.
     */
    public int minesLeft;
    public int elapsedSeconds;
    /**
     * Once lost or won is set, taps and long presses do nothing further, and onResume leaves the
     * timer stopped.
     */
    public boolean lost;
    public boolean won;
    /**
     * Created in onCreate, so the ticker's posts and removals all run on the main thread's looper.
     */
    public Handler handler;
    public ElapsedTimeTicker timerTick;
    public LevelStore progressStore;
    public ScoreRecorder scoreRecorder;
    public ItemInventory itemManager;
    public SoundManager soundManager;
    public SharedPreferences itemPrefs;
    public Button btnItems;


    public int level;
    public String gameType;
    public String difficulty;
    
    /**
     * Item states wait for their trigger: thunder, hint, scanner and cleanup are cleared by the
     * next tap on an unrevealed cell, in that priority order, and shield is cleared by the first
     * mine that revealCell hits.
     */
    public boolean shieldActive = false;
    public boolean thunderActive = false;
    public boolean hintActive = false;
    public boolean scannerActive = false;
    public boolean cleanupActive = false; // 大扫除状态标记
    public boolean timeFreezeActive = false;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minesweeper);
        
        // 初始化视图
        btnBack = findViewById(R.id.btn_back);
        btnRestart = findViewById(R.id.btn_restart);
        btnSound = findViewById(R.id.btn_sound);
        btnFlagMode = findViewById(R.id.btn_flag_mode);
        btnItems = findViewById(R.id.btn_items);
        tvMines = findViewById(R.id.tv_mines);
        tvTime = findViewById(R.id.tv_time);
        tvLevel = findViewById(R.id.tv_level);
        tvDifficulty = findViewById(R.id.tv_difficulty);
        tvGridSize = findViewById(R.id.tv_grid_size);
        minefield = findViewById(R.id.gl_minesweeper);
        gridScroll = findViewById(R.id.horizontal_scroll_view);
        topScroll = findViewById(R.id.top_scroll_view);
        topRowNumbers = findViewById(R.id.top_row_numbers);
        leftColumnNumbers = findViewById(R.id.left_column_numbers);
        
        handler = new Handler();
        progressStore = new LevelStore(this);
        scoreRecorder = new ScoreRecorder(this);
        itemManager = new ItemInventory(this);
        itemPrefs = getSharedPreferences("item_prefs", MODE_PRIVATE);
        
        // 初始化SoundManager
        soundManager = new SoundManager();
        // If building the SoundPool or loading the effects throws, loaded is set false and
        // initToneGenerator is called instead, so a sound failure does not stop the screen from
        // opening.
        try {
            soundManager.soundPool = new SoundPool.Builder()
                    .setMaxStreams(6)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .build();
            soundManager.loadSoundEffects(this);
        } catch (Exception e) {
            Log.e("SoundManager", "Failed to initialize SoundPool", e);
            soundManager.loaded = false;
            soundManager.initToneGenerator();
        }
        
        // 从SharedPreferences获取声音设置
        boolean soundEnabled = getSharedPreferences("sound_settings", MODE_PRIVATE)
                .getBoolean("sound_enabled", true);
        // 获取音量设置，默认为0.8
        float volume = getSharedPreferences("sound_settings", MODE_PRIVATE)
                .getFloat("volume", 0.8f);
        
        // 设置声音启用状态
        soundManager.enabled = soundEnabled;
        Log.d("SoundManager", "Sound enabled: " + soundEnabled);
        
        // 设置音量，限制在0到1之间
        soundManager.volume = Math.max(0.0f, Math.min(1.0f, volume));
        // The stored volume has just been clamped into 0..1, e.g. a stored 1.5 becomes 1.0 and
        // -0.2 becomes 0.0.
        Log.d("SoundManager", "Volume set to: " + soundManager.volume);
        
        // 更新声音按钮文本
        if (soundManager.enabled) {
            btnSound.setText("音效: 开");
        } else {
            btnSound.setText("音效: 关");
        }
        
        // 检查是否需要领取每日道具
        checkAndRewardItems();
        
        Intent intent = getIntent();
        difficulty = intent.getStringExtra("difficulty");
        // level defaults to 1 when the extra is missing; a missing difficulty is treated as easy
        // both for the label here and for the board size below.
        level = intent.getIntExtra("level", 1);
        gameType = intent.getStringExtra("gameType");
        updateLevelLabel();
        
        String difficultyText = "";
        // A non-null difficulty other than the three known names matches no case, so the label is
        // formatted with an empty name.
        switch (difficulty != null ? difficulty : "easy") {
            case "easy":
                difficultyText = getString(R.string.easy);
                break;
            case "medium":
                difficultyText = getString(R.string.medium);
                break;
            case "hard":
                difficultyText = getString(R.string.hard);
                break;
        }
        tvDifficulty.setText(getString(R.string.difficulty_label, difficultyText));
        
        // 设置按钮点击事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新开始当前难度的游戏
                int currentRows = rows;
                int currentCols = cols;
                int currentTotalMines = totalMines;
                
                // 重置标记模式
                flagMode = false;
                updateFlagButton();
                
                // totalMines is the live count, so a board restarted after a thunder detonation
                // has one mine fewer per detonation than the difficulty's count.
                startGame(currentRows, currentCols, currentTotalMines);
            }
        });
        
        // 标记模式切换按钮
        btnFlagMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagMode = !flagMode;
                updateFlagButton();
                Toast.makeText(MinesweeperActivity.this, 
                        flagMode ? "标记模式已开启" : "标记模式已关闭", 
                        Toast.LENGTH_SHORT).show();
            }
        });
        
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换声音设置
                boolean enabled = !soundManager.enabled;
                // The toggled value is written under the same key onCreate reads, so the choice
                // carries over to the next time this screen opens.
                soundManager.enabled = enabled;
                Log.d("SoundManager", "Sound enabled: " + enabled);
                
                // 保存设置到SharedPreferences
                getSharedPreferences("sound_settings", MODE_PRIVATE)
                        .edit()
                        .putBoolean("sound_enabled", enabled)
                        .apply();
                
                // 更新按钮文本
                if (soundManager.enabled) {
                    btnSound.setText("音效: 开");
                } else {
                    btnSound.setText("音效: 关");
                }
            }
        });
        
        // 道具按钮点击事件
        btnItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示道具对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(MinesweeperActivity.this);
                // The dialog is rebuilt on every press, so the item counts come fresh from
                // itemManager each time, and an empty inventory shows only the no-items text.
                View dialogView = LayoutInflater.from(MinesweeperActivity.this).inflate(R.layout.dialog_items, null);
                builder.setView(dialogView);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                
                RecyclerView rvItems = dialogView.findViewById(R.id.rv_items);
                TextView tvNoItems = dialogView.findViewById(R.id.tv_no_items);
                Button btnClose = dialogView.findViewById(R.id.btn_close);

                // 获取道具列表
                HashMap<PowerItem, Integer> itemsMap = itemManager.getAllCounts();
                
                if (itemsMap.isEmpty()) {
                    // 没有道具，显示提示信息
                    rvItems.setVisibility(View.GONE);
                    tvNoItems.setVisibility(View.VISIBLE);
                } else {
                    // 有道具，显示列表
                    rvItems.setVisibility(View.VISIBLE);
                    tvNoItems.setVisibility(View.GONE);
                    rvItems.setLayoutManager(new LinearLayoutManager(MinesweeperActivity.this));
                    InventoryAdapter adapter = new InventoryAdapter(itemsMap, new ItemUseDialogListener(MinesweeperActivity.this, dialog));
                    rvItems.setAdapter(adapter);
                }
                
                // 关闭按钮点击事件
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                
                dialog.show();
            }
        });
        
        // 同步顶部数字滚动视图和主滚动视图
        gridScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each listener copies the other view's horizontal offset; scrollTo to the offset
                // a view already has raises no further scroll event, so the two listeners do not
                // keep triggering each other.
                topScroll.scrollTo(scrollX, 0);
            }
        });
        
        topScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                gridScroll.scrollTo(scrollX, 0);
            }
        });
        
        // 根据难度设置游戏参数
        if (difficulty != null) {
            // Board sizes: easy is 9x9 with 10 mines, medium 16x16 with 40, hard 16 rows by 30
            // columns with 99; any other non-null value falls back to the easy size.
            int rowCount, colCount, mineCount;
            switch (difficulty) {
                case "easy":
                    rowCount = 9;
                    colCount = 9;
                    mineCount = 10;
                    break;
                case "medium":
                    rowCount = 16;
                    colCount = 16;
                    mineCount = 40;
                    break;
                case "hard":
                    rowCount = 16;
                    colCount = 30;
                    mineCount = 99;
                    break;
                default:
                    rowCount = 9;
                    colCount = 9;
                    mineCount = 10;
                    break;
            }
            
            // 开始游戏
            startGame(rowCount, colCount, mineCount);
        } else {
            // 默认初级难度
            startGame(9, 9, 10);
        }
    }
    
    /**
     * 更新标记按钮显示
     */
    public final void updateFlagButton() {
        // Only one state is shown at a time: flag mode takes precedence over thunder, then hint,
        // scanner and cleanup; shield and time freeze never change this button.
        int backgroundRes;
        if (flagMode) {
            btnFlagMode.setText("🚩 标记中");
            backgroundRes = R.drawable.btn_flag_active;
        } else if (thunderActive) {
            btnFlagMode.setText("⚡ 雷暴中");
            backgroundRes = R.drawable.btn_flag_active;
        } else if (hintActive) {
            btnFlagMode.setText("💡 提示中");
            backgroundRes = R.drawable.btn_flag_active;
        } else if (scannerActive) {
            btnFlagMode.setText("🔍 扫描中");
            backgroundRes = R.drawable.btn_flag_active;
        } else if (cleanupActive) {
            btnFlagMode.setText("🧹 大扫除中");
            backgroundRes = R.drawable.btn_flag_active;
        } else {
            btnFlagMode.setText("🚩 标记");
            backgroundRes = R.drawable.btn_flag_inactive;
        }
        
        // 设置背景资源
        btnFlagMode.setBackgroundResource(backgroundRes);
    }
    
    /**
     * 更新关卡显示
     */
    public final void updateLevelLabel() {
        tvLevel.setText(getString(R.string.level, level));
    }
    
    /**
     * 开始新游戏
     */
    public final void startGame(final int rows, final int cols, final int mineCount) {
        // Only flag mode, shield, thunder, hint and time freeze are cleared here. The scanner and
        // cleanup states carry over into the new round.
        this.rows = rows;
        this.cols = cols;
        this.totalMines = mineCount;
        this.minesLeft = mineCount;
        this.elapsedSeconds = 0;
        this.lost = false;
        this.won = false;
        this.flagMode = false;
        this.shieldActive = false;
        this.thunderActive = false;
        this.hintActive = false;
        this.timeFreezeActive = false;
        
        // 更新UI
        tvMines.setText(getString(R.string.mines_remaining, mineCount));
        tvTime.setText(getString(R.string.time_elapsed, elapsedSeconds));
        tvGridSize.setText(rows + "x" + cols);
        updateFlagButton();
        
        // 清除之前的游戏
        minefield.removeAllViews();
        minefield.setRowCount(rows);
        minefield.setColumnCount(cols);
        
        // 清除数字显示
        topRowNumbers.removeAllViews();
        leftColumnNumbers.removeAllViews();
        
        // 计算单元格大小，确保所有格子大小一致
        // 1. 设置固定的单元格大小（像素）
        final int cellSize = Math.max(
            (getResources().getDisplayMetrics().widthPixels - 64) / cols,
            (int)(40 * getResources().getDisplayMetrics().density)
        );
        
        // 2. 动态生成数字显示，确保宽度和高度与格子完全一致
        // 生成顶部列标（1-N）
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // startGame is called from onCreate and the restart handler, both on the main
                // thread, where runOnUiThread runs this block at once. The labels take cellSize
                // along the grid axis and a fixed 40 px across it, so label n lines up with column
                // or row n.
                for (int i = 1; i <= cols; i++) {
                    TextView tv = new TextView(MinesweeperActivity.this);
                    // cellSize is the larger of an equal share of the screen width less 64 px and
                    // 40 dp. At 1080 px wide and density 2.75, easy gives max(112, 110) = 112 and
                    // hard gives max(33, 110) = 110, so the 30 hard columns are wider than the
                    // screen and scroll.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, 40);
                    params.setMargins(0, 0, 0, 2);
                    tv.setLayoutParams(params);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(getResources().getColor(R.color.colorText));
                    tv.setTextSize(12);
                    tv.setText(String.valueOf(i));
                    topRowNumbers.addView(tv);
                }
                
                // 生成左侧行号（1-N）
                for (int i = 1; i <= rows; i++) {
                    TextView tv = new TextView(MinesweeperActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, cellSize);
                    params.setMargins(0, 0, 8, 0);
                    tv.setLayoutParams(params);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(getResources().getColor(R.color.colorText));
                    tv.setTextSize(12);
                    tv.setText(String.valueOf(i));
                    leftColumnNumbers.addView(tv);
                }
            }
        });
        
        // 初始化数组
        // The builder thread below fills this round's arrays; once a restart replaces them, what
        // it still builds is not shown.
        final Button[][] roundCells = cells = new Button[rows][cols];
        final boolean[][] roundMines = mines = new boolean[rows][cols];
        // roundCells and roundMines hold this round's arrays for the builder thread; comparing
        // roundCells with the cells field later tells whether a newer startGame call has replaced
        // the round.
        revealed = new boolean[rows][cols];
        flagged = new boolean[rows][cols];
        
        // 在后台线程中创建格子按钮，避免阻塞UI线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 放置地雷
                int placedMines = 0;
                // This keeps drawing random cells and skips any that already hold a mine, so
                // exactly totalMines distinct cells end up mined. It only terminates when
                // totalMines is at most rows * cols. The mines are placed before any button is
                // shown, so no tap can reach a board without them.
                while (placedMines < totalMines) {
                    // Math.random() is below 1, so the casts give indexes 0..rows-1 and 0..cols-1;
                    // on easy, 10 distinct cells out of 81 end up mined.
                    int r = (int) (Math.random() * rows);
                    int c = (int) (Math.random() * cols);
                    
                    if (!roundMines[r][c]) {
                        roundMines[r][c] = true;
                        placedMines++;
                    }
                }
                
                // 创建所有按钮视图
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        Button button = new Button(MinesweeperActivity.this);
                        
                        // 设置按钮大小和间距，确保所有单元格大小一致
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        // Each button is cellSize square and pinned to its cell by row and column
                        // specs, so the GridLayout places it correctly whatever order the add
                        // posts run in.
                        params.width = cellSize;
                        params.height = cellSize;
                        params.rowSpec = GridLayout.spec(row);
                        params.columnSpec = GridLayout.spec(col);
                        params.setMargins(0, 0, 0, 0);
                        button.setLayoutParams(params);
                        
                        // 确保按钮的最小宽度和最小高度也与单元格大小一致
                        button.setMinWidth(cellSize);
                        button.setMinHeight(cellSize);
                        
                        // 设置按钮样式
                        button.setTextColor(getResources().getColor(R.color.colorText));
                        button.setBackground(getResources().getDrawable(R.drawable.game_cell_selector));
                        button.setTextSize(16);
                        
                        // 设置点击事件
                        final int finalRow = row;
                        final int finalCol = col;
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap is handled in strict order: the click sound always plays,
                                // a finished round or revealed cell stops there, then at most one
                                // pending item consumes the tap, then flag mode toggles a flag,
                                // and only otherwise the cell is dug.
                                soundManager.play(SoundEvent.CLICK);
                                if (!lost && !won) {
                                    // 检查格子是否已经揭示
                                    if (revealed[finalRow][finalCol]) {
                                        return;
                                    }
                                    
                                    // 处理激活的道具
                                    if (thunderActive) {
                                        // 雷暴道具：点中地雷时揭示周围3×3区域并移除该地雷
                                        thunderActive = false;
                                        
                                        // 首先检查当前位置是否有地雷
                                        if (mines[finalRow][finalCol]) {
                                            // 更新当前按钮显示
                                            cells[finalRow][finalCol].setText("💥");
                                            cells[finalRow][finalCol].setBackgroundColor(getResources().getColor(R.color.colorMinesweeper3));
                                            
                                            // 移除当前位置的地雷
                                            mines[finalRow][finalCol] = false;
                                            // 揭示周围3×3区域的格子（包括当前位置）
                                            for (int r = finalRow - 1; r <= finalRow + 1; r++) {
                                                // The mine is cleared before this loop, so
                                                // revealCell treats the centre as a safe cell and
                                                // counts it. Tapping (0,0) leaves only (0,0), (0,1),
                                                // (1,0) and (1,1) as starting cells after the bounds
                                                // check; any other mine in the block still ends the
                                                // round when revealed.
                                                for (int c = finalCol - 1; c <= finalCol + 1; c++) {
                                                    if (r >= 0 && r < rows && c >= 0 && c < cols) {
                                                        // 检查格子是否还没被揭示
                                                        if (!revealed[r][c]) {
                                                            // 揭示格子
                                                            revealCell(r, c);
                                                        }
                                                    }
                                                }
                                            }
                                            
                                            // Lowering totalMines raises checkWin's target by one:
                                            // on easy, 81 - 9 = 72 cells must now be revealed, and
                                            // the detonated cell counts among them once revealCell
                                            // has opened it.
                                            totalMines--;
                                            minesLeft--;
                                            tvMines.setText(getString(R.string.mines_remaining, minesLeft));
                                        }
                                        
                                        // The item is spent even when the tapped cell holds no
                                        // mine; then nothing is revealed and checkWin runs on an
                                        // unchanged board.
                                        checkWin(MinesweeperActivity.this);
                                        return;
                                    }
                                    
                                    if (hintActive) {
                                        // 提示道具：格子是雷时给出提示，否则正常揭示
                                        hintActive = false;
                                        
                                        // A mine under the hint is only announced, not revealed or
                                        // flagged, and checkWin is skipped because nothing
                                        // changed.
                                        if (mines[finalRow][finalCol]) {
                                            // 格子是地雷，不揭示
                                            Toast.makeText(MinesweeperActivity.this, "这个格子是雷，请选择其他格子", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // 格子不是地雷，正常揭示
                                            revealCell(finalRow, finalCol);
                                            checkWin(MinesweeperActivity.this);
                                        }
                                        
                                        return;
                                    }
                                    
                                    // 处理扫描道具
                                    if (scannerActive) {
                                        // 扫描道具：扫描周围3×3区域，发现地雷
                                        scannerActive = false;
                                        
                                        // 扫描周围3×3区域
                                        boolean foundMine = false;
                                        // Walks the 3x3 block row by row and stops at the first
                                        // mine: the inner break ends the column loop and the
                                        // foundMine check ends the row loop. The marked cell is
                                        // neither flagged nor revealed, so minesLeft stays the
                                        // same and the cell can still be tapped.
                                        for (int r = finalRow - 1; r <= finalRow + 1; r++) {
                                            for (int c = finalCol - 1; c <= finalCol + 1; c++) {
                                                // 检查是否在网格范围内
                                                if (r >= 0 && r < rows && c >= 0 && c < cols) {
                                                    // 检查该位置是否有地雷
                                                    if (mines[r][c]) {
                                                        foundMine = true;
                                                        // 标记地雷
                                                        cells[r][c].setText("💣");
                                                        cells[r][c].setBackgroundColor(getResources().getColor(R.color.colorMinesweeper2));
                                                        // 只发现一颗地雷就停止扫描
                                                        break;
                                                    }
                                                }
                                            }
                                            if (foundMine) {
                                                break;
                                            }
                                        }
                                        
                                        // 显示扫描结果
                                        if (foundMine) {
                                            Toast.makeText(MinesweeperActivity.this, "地雷探测器已发现周围的一颗地雷", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(MinesweeperActivity.this, "地雷探测器未发现周围3x3范围内有地雷", Toast.LENGTH_SHORT).show();
                                        }
                                        
                                        return;
                                    }
                                    
                                    // 处理大扫除道具
                                    if (cleanupActive) {
                                        // 大扫除道具：揭示当前位置及右下角2×2区域内的安全格子
                                        cleanupActive = false;
                                        
                                        // The tapped cell is the top-left corner of the block, so
                                        // a tap in the last row or column clears fewer than four
                                        // cells. Mines are skipped rather than revealed, and the
                                        // flood from a zero-count cell opens only mine-free
                                        // neighbours, so this item cannot lose the round.
                                        for (int r = finalRow; r <= finalRow + 1; r++) {
                                            for (int c = finalCol; c <= finalCol + 1; c++) {
                                                // 检查是否在网格范围内
                                                if (r >= 0 && r < rows && c >= 0 && c < cols) {
                                                    // 检查格子是否还没被揭示且不是地雷
                                                    if (!revealed[r][c] && !mines[r][c]) {
                                                        // 揭示格子
                                                        revealCell(r, c);
                                                    }
                                                }
                                            }
                                        }
                                        
                                        Toast.makeText(MinesweeperActivity.this, "区域清理完成，已清除2x2安全区域", Toast.LENGTH_SHORT).show();
                                        checkWin(MinesweeperActivity.this);
                                        
                                        return;
                                    }
                                    
                                    // 标记模式处理
                                    if (flagMode) {
                                        // 标记模式下，点击标记或取消标记
                                        soundManager.play(SoundEvent.FLAG);
                                        toggleFlag(MinesweeperActivity.this, finalRow, finalCol);
                                    } else {
                                        // 挖掘模式下的现有逻辑
                                        if (flagged[finalRow][finalCol]) {
                                            // 如果已经标记为地雷，取消标记
                                            soundManager.play(SoundEvent.FLAG);
                                            // Outside flag mode a tap on a flagged cell only
                                            // removes the flag, so digging a flagged cell takes
                                            // two taps.
                                            toggleFlag(MinesweeperActivity.this, finalRow, finalCol);
                                            Toast.makeText(MinesweeperActivity.this, "已取消标记", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // 正常挖掘
                                            revealCell(finalRow, finalCol);
                                            checkWin(MinesweeperActivity.this);
                                        }
                                    }
                                }
                            }
                        });
                    
                        // 设置长按事件（用于标记地雷）
                        button.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Returning true marks the long press as handled, so the click
                                // listener does not also run for the same touch; on revealed cells
                                // or after the round ends it returns false.
                                soundManager.play(SoundEvent.FLAG);
                                if (!lost && !won) {
                                    // 检查格子是否已经揭示
                                    if (revealed[finalRow][finalCol]) {
                                        return false;
                                    }
                                    
                                    toggleFlag(MinesweeperActivity.this, finalRow, finalCol);
                                    return true;
                                }
                                return false;
                            }
                        });
                    
                        // The button is stored in this round's array before its add is posted, so
                        // the array is complete by the time the timer post below runs.
                        roundCells[row][col] = button;
                        // 使用runOnUiThread确保UI操作在主线程执行
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Buttons built for a round that a restart has already replaced
                                // are never added, because cells then points at the newer array.
                                if (roundCells == cells) minefield.addView(button);
                            }
                        });
                    }
                }
                // 计时器在主线程启动
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same check keeps a replaced round from starting a timer. Posts run
                        // in order, so the ticker starts only after every button of this round has
                        // been added.
                        if (roundCells != cells) return;
                        // 启动计时器
                        if (timerTick != null) {
                            handler.removeCallbacks(timerTick);
                        }
                        elapsedSeconds = 0;
                        timerTick = new ElapsedTimeTicker(MinesweeperActivity.this);
                        handler.post(timerTick);
                    }
                });
            }
        }).start();
    }
    
    /**
     * 切换标记状态
     */
    public static void toggleFlag(MinesweeperActivity activity, int row, int col) {
        // Flips the flag whatever the cell holds; callers in this class call it only for
        // unrevealed cells in a running round, after their own checks.
        activity.flagged[row][col] = !activity.flagged[row][col];
        if (activity.flagged[row][col]) {
            activity.cells[row][col].setText("🚩");
            activity.minesLeft--;
        } else {
            activity.cells[row][col].setText("");
            activity.minesLeft++;
        }
        activity.tvMines.setText(activity.getString(R.string.mines_remaining, activity.minesLeft));
    }
    
    /**
     * 揭示格子
     */
    public final void revealCell(int row, int col) {
        // These guards let the flood fill below call revealCell on all eight neighbours without
        // checking bounds, and they stop it from revisiting cells or opening flagged ones.
        if (row < 0 || row >= rows || col < 0 || col >= cols || revealed[row][col] || flagged[row][col]) {
            return;
        }
        
        revealed[row][col] = true;
        Button cell = cells[row][col];
        
        if (mines[row][col]) {
            // 檢查防爆盾道具
            if (shieldActive) {
                // The shield absorbs the first mine revealed while it is active: the cell shows
                // the shield mark but revealed is reset, so the mine stays in place and the cell
                // can be tapped again.
                shieldActive = false;
                cell.setText("🛡️");
                cell.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                Toast.makeText(this, "防爆盾保护了你！", Toast.LENGTH_SHORT).show();
                revealed[row][col] = false;
                return;
            }
            
            // 踩到地雷
            cell.setText("💣");
            cell.setBackgroundColor(getResources().getColor(R.color.colorMinesweeper3));
            soundManager.play(SoundEvent.EXPLOSION);
            
            lost = true;
            
            // 停止计时器
            if (timerTick != null) {
                handler.removeCallbacks(timerTick);
            }
            
            soundManager.play(SoundEvent.LOSE);
            
            // 显示所有地雷
            for (int r = 0; r < rows; r++) {
                // Only unrevealed mines are redrawn, so the mine that was hit keeps the look set
                // above.
                for (int c = 0; c < cols; c++) {
                    if (mines[r][c] && !revealed[r][c]) {
                        cells[r][c].setText("💣");
                        cells[r][c].setBackgroundColor(getResources().getColor(R.color.colorMinesweeper3));
                    }
                }
            }
            
            Toast.makeText(this, getString(R.string.game_over), Toast.LENGTH_SHORT).show();
        } else {
            // 正常揭示
            cell.setBackground(getResources().getDrawable(R.drawable.game_cell_revealed));
            soundManager.play(SoundEvent.REVEAL);
            
            // 计算周围地雷数量
            int mineCount = 0;
            // Counts mines among up to eight neighbours, skipping those off the board; a corner
            // cell has only three neighbours to check.
            for (int r = -1; r <= 1; r++) {
                for (int c = -1; c <= 1; c++) {
                    if (r == 0 && c == 0) continue;
                    int newRow = row + r;
                    int newCol = col + c;
                    if (newRow >= 0 && newRow < rows && newCol >= 0 && newCol < cols && mines[newRow][newCol]) {
                        mineCount++;
                    }
                }
            }
            
            // A cell has at most eight neighbours, so mineCount here is 1 to 8 and each value maps
            // to a colour.
            if (mineCount > 0) {
                cell.setText(String.valueOf(mineCount));
                
                // 根据地雷数量设置颜色
                int color;
                switch (mineCount) {
                    case 1:
                        color = getResources().getColor(R.color.colorMinesweeper1);
                        break;
                    case 2:
                        color = getResources().getColor(R.color.colorMinesweeper2);
                        break;
                    case 3:
                        color = getResources().getColor(R.color.colorMinesweeper3);
                        break;
                    case 4:
                        color = getResources().getColor(R.color.colorMinesweeper4);
                        break;
                    case 5:
                        color = getResources().getColor(R.color.colorMinesweeper5);
                        break;
                    case 6:
                        color = getResources().getColor(R.color.colorMinesweeper6);
                        break;
                    case 7:
                        color = getResources().getColor(R.color.colorMinesweeper7);
                        break;
                    case 8:
                        color = getResources().getColor(R.color.colorMinesweeper8);
                        break;
                    default:
                        return;
                }
                
                cell.setTextColor(color);
            } else {
                // 周围没有地雷，递归揭示周围格子
                for (int r = -1; r <= 1; r++) {
                    // Each call marks its cell revealed before recursing, so the guard at the top
                    // stops the fill from cycling back; the fill spreads until it reaches numbered
                    // cells or the board edge.
                    for (int c = -1; c <= 1; c++) {
                        if (r == 0 && c == 0) continue;
                        revealCell(row + r, col + c);
                    }
                }
            }
        }
    }
    
    /**
     * Grants items when the formatted date differs from the stored one or daily_claimed is false.
     * Both are stored once granted, so a second opening with the same date string grants nothing.
     * The first grant draws 5 items and later grants draw 2.
     */
    private void checkAndRewardItems() {
        String today = DateFormat.getDateInstance().format(new Date());
        String lastLogin = itemManager.prefs.getString("last_login_date", "");
        boolean shouldReward = !today.equals(lastLogin) || !itemManager.prefs.getBoolean("daily_claimed", false);
        
        boolean isFirstInstall = itemManager.prefs.getBoolean("first_install", true);
        Map<PowerItem, Integer> rewardedItems = new HashMap<>();
        
        if (shouldReward) {
            itemManager.prefs.edit()
                    .putString("last_login_date", today)
                    .putBoolean("daily_claimed", true)
                    .apply();
            
            int rewardCount = isFirstInstall ? 5 : 2;
            for (int i = 0; i < rewardCount; i++) {
                PowerItem[] items = PowerItem.values();
                // Draws are independent, so the same item can come up more than once;
                // rewardedItems totals them for the toast, e.g. two SHIELD draws show as "x2".
                PowerItem randomItem = items[(int) (Math.random() * items.length)];
                itemManager.addItem(randomItem, 1);
                
                int currentCount = rewardedItems.getOrDefault(randomItem, 0);
                rewardedItems.put(randomItem, currentCount + 1);
            }
            
            if (isFirstInstall) {
                itemManager.prefs.edit().putBoolean("first_install", false).apply();
            }
        }
        
        if (!rewardedItems.isEmpty()) {
            StringBuilder message = new StringBuilder();
            message.append(isFirstInstall ? "首次安装奖励已领取：\n" : "每日登录奖励已领取：\n");
            
            for (Map.Entry<PowerItem, Integer> entry : rewardedItems.entrySet()) {
                message.append(entry.getKey().icon).append(" ")
                        .append(entry.getKey().title).append(" x")
                        .append(entry.getValue()).append("\n");
            }
            
            Toast.makeText(this, message.toString(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * 检查是否获胜
     */
    public static void checkWin(final MinesweeperActivity activity) {
        // Recounts revealed cells from scratch on each call rather than keeping a running total,
        // and mine cells saved by the shield are not counted because revealCell resets their flag.
        int revealedCount = 0;
        for (int r = 0; r < activity.rows; r++) {
            for (int c = 0; c < activity.cols; c++) {
                if (activity.revealed[r][c]) {
                    revealedCount++;
                }
            }
        }
        
        // The win target is every safe cell: hard gives 16 * 30 - 99 = 381 and easy gives 81 - 10
        // = 71.
        if (revealedCount == activity.rows * activity.cols - activity.totalMines) {
            activity.won = true;
            
            // 停止计时器
            if (activity.timerTick != null) {
                activity.handler.removeCallbacks(activity.timerTick);
            }
            
            // 播放胜利声音
            activity.soundManager.play(SoundEvent.WIN);
            
            // 标记所有地雷
            for (int r = 0; r < activity.rows; r++) {
                for (int c = 0; c < activity.cols; c++) {
                    // Remaining mines are marked but not flagged, and won now blocks further taps.
                    if (activity.mines[r][c] && !activity.revealed[r][c]) {
                        activity.cells[r][c].setText("💣");
                        activity.cells[r][c].setBackgroundColor(activity.getResources().getColor(R.color.colorMinesweeper2));
                    }
                }
            }
            
            // 计算分数
            int score;
            switch (activity.difficulty != null ? activity.difficulty : "easy") {
                case "easy":
                    score = 1000;
                    break;
                case "medium":
                    score = 2000;
                    break;
                case "hard":
                    score = 3000;
                    break;
                default:
                    score = 0;
                    break;
            }
            // The score is the difficulty base minus 10 points per elapsed second, with a floor of
            // 100. Medium at 85 s gives 2000 - 850 = 1150. Easy at 95 s gives 1000 - 950 = 50,
            // which is raised to 100. A null difficulty counts as easy; any other starts from 0, so
            // it always scores 100.
            score = Math.max(100, score - activity.elapsedSeconds * 10);
            activity.scoreRecorder.saveScore(score, "minesweeper", activity.difficulty);
            
            // 更新关卡进度
            activity.progressStore.advanceLevel("minesweeper", activity.difficulty);
            
            // 游戏通关奖励道具
            int itemCount = 1;
            // itemCount of 1, 2 or 3 by difficulty applies only to shield and hint; the other
            // rewards always add one.
            switch (activity.difficulty != null ? activity.difficulty : "easy") {
                case "easy": itemCount = 1; break;
                case "medium": itemCount = 2; break;
                case "hard": itemCount = 3; break;
            }
            
            PowerItem reward;
            double rand = Math.random();
            // The thresholds give shield, thunder and hint 20% each, time freeze and scanner 15%
            // each, and cleanup the remaining 10%.
            if (rand < 0.2) {
                reward = PowerItem.SHIELD;
                activity.itemManager.addItem(reward, itemCount);
            } else if (rand < 0.4) {
                reward = PowerItem.THUNDER;
                activity.itemManager.addItem(reward, 1);
            } else if (rand < 0.6) {
                reward = PowerItem.HINT;
                activity.itemManager.addItem(reward, itemCount);
            } else if (rand < 0.75) {
                reward = PowerItem.TIME_FREEZE;
                activity.itemManager.addItem(reward, 1);
            } else if (rand < 0.9) {
                reward = PowerItem.SCANNER;
                activity.itemManager.addItem(reward, 1);
            } else {
                reward = PowerItem.CLEANUP;
                activity.itemManager.addItem(reward, 1);
            }
            Toast.makeText(activity, "恭喜通关！获得道具奖励", Toast.LENGTH_SHORT).show();
            
            // 显示通关弹窗
            View winDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_win, null);
            AlertDialog.Builder winBuilder = new AlertDialog.Builder(activity);
            winBuilder.setView(winDialogView);
            // Back presses and outside touches do not close this dialog, so it is left through one
            // of its two buttons.
            winBuilder.setCancelable(false); // 不可取消
            
            TextView tvWinMessage = winDialogView.findViewById(R.id.tv_message);
            Button btnWinBack = winDialogView.findViewById(R.id.btn_back);
            Button btnWinNext = winDialogView.findViewById(R.id.btn_next);
            
            // The message is filled with the current level and the elapsed seconds at the moment
            // of winning.
            tvWinMessage.setText(activity.getString(R.string.congratulations_level, activity.level, activity.elapsedSeconds));
            
            final AlertDialog winDialog = winBuilder.create();
            // 设置对话框背景透明
            winDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            
            btnWinBack.setOnClickListener(new ActionClickListener(activity, 2, winDialog));
            
            btnWinNext.setOnClickListener(new DialogChoiceListener(activity, winDialog, 1));
        
            winDialog.show();
        }
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        // 暂停计时器
        if (timerTick != null) {
            // Removing the callbacks stops the ticker while the screen is hidden; elapsedSeconds
            // is not reset, so the count continues from the same value on resume.
            handler.removeCallbacks(timerTick);
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // 恢复计时器: the ticker that onPause removed runs again while the round is on.
        if (timerTick != null && !lost && !won) {
            // The ticker is posted with a one-second delay, so its first run after resuming comes
            // a second later; finished rounds stay stopped.
            handler.postDelayed(timerTick, 1000L);
        }
    }
    
    @Override
    public final void onBackPressed() {
        // Calls finish directly, the same as the back button on screen.
        finish();
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 释放SoundManager资源
        if (soundManager != null) {
            // Each audio resource is released only if present and its field is then nulled, so
            // repeating this cleanup finds nothing left to release.
            SoundPool soundPool = soundManager.soundPool;
            if (soundPool != null) {
                soundPool.release();
                soundManager.soundPool = null;
            }
            ToneGenerator toneGenerator = soundManager.toneGenerator;
            if (toneGenerator != null) {
                toneGenerator.release();
                soundManager.toneGenerator = null;
            }
            if (soundManager.soundIds != null) {
                soundManager.soundIds.clear();
            }
            soundManager.loaded = false;
            Log.d("SoundManager", "SoundManager released");
        }
    }
}
