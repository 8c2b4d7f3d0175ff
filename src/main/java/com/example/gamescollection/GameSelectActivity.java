/*
 * Lets the player pick a difficulty and level for one game, then launches that game. onCreate
 * reads the game key from the starting intent, sets the title and restores the last confirmed
 * difficulty from the GamePreferences store. It then asks LevelStore for the highest unlocked
 * level of that game and difficulty. The difficulty and level fields hold the shared selection.
 * The difficulty buttons change difficulty and call updateDifficultyButtons, which re-reads
 * progress and resets level. The confirm button saves the difficulty and starts the matching game
 * screen with both values, and onResume repeats the progress refresh whenever the screen returns.
 */
package com.example.gamescollection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.teldaren.LevelStore;
import base.BaseActivity;

public class GameSelectActivity extends BaseActivity {
    /**
     * Key of the chosen game, taken from the "gameType" extra; it picks the title, the preference
     * key and the target screen, and is passed on to the game.
     */
    public String gameType;
    public ImageButton backButton;
    public Button confirmButton;
    public RecyclerView levelList;
    public Button easyButton, mediumButton, hardButton;
    public ImageButton itemsButton;
    /**
     * Current difficulty: "easy", "medium" or "hard" when set by the buttons, but a value restored
     * from preferences is used exactly as stored.
     */
    public String difficulty = "easy";
    /**
     * Level that confirm sends to the game; it is reset to the highest unlocked level whenever
     * progress is re-read.
     */
    public int level = 1;
    public TextView titleView;
    public LevelAdapter levelAdapter;
    public LevelStore progressStore;

    /**
     * Handed to LevelAdapter; a tap on an unlocked level selects it on the activity.
     */
    public static final class LevelSelectHandler implements LevelAdapter.LevelSelectListener {
        /**
         * Activity whose selection this handler updates.
         */
        public final GameSelectActivity activity;

        public LevelSelectHandler(GameSelectActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Repaints the three difficulty buttons and reloads progress for the current difficulty. All
     * three first get the plain background, then the one matching difficulty gets the selected
     * background; an unrecognised value leaves none highlighted. Because level is overwritten
     * here, switching difficulty discards any level picked before.
     */
    public final void updateDifficultyButtons() {
        easyButton.setBackground(getResources().getDrawable(R.drawable.button_difficulty));
        mediumButton.setBackground(getResources().getDrawable(R.drawable.button_difficulty));
        hardButton.setBackground(getResources().getDrawable(R.drawable.button_difficulty));

        switch (difficulty) {
            case "easy":
                easyButton.setBackground(getResources().getDrawable(R.drawable.button_difficulty_selected));
                break;
            case "medium":
                mediumButton.setBackground(getResources().getDrawable(R.drawable.button_difficulty_selected));
                break;
            case "hard":
                hardButton.setBackground(getResources().getDrawable(R.drawable.button_difficulty_selected));
                break;
        }

        // The highest unlocked level of this difficulty also becomes the selected one
        int highestLevel = progressStore.getLevel(gameType, difficulty);
        levelAdapter.unlockedLevel = highestLevel;
        levelAdapter.notifyDataSetChanged();
        // Keeps the activity's level in step with the adapter's selection, so confirm sends the
        // level that is shown as selected.
        level = highestLevel;
        
        levelAdapter.selectedLevel = highestLevel;
        levelAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_select);

        backButton = findViewById(R.id.btn_back);
        confirmButton = findViewById(R.id.btn_confirm);
        easyButton = findViewById(R.id.btn_easy);
        mediumButton = findViewById(R.id.btn_medium);
        hardButton = findViewById(R.id.btn_hard);
        levelList = findViewById(R.id.rv_levels);
        itemsButton = findViewById(R.id.btn_items);
        titleView = findViewById(R.id.tv_game_title);

        progressStore = new LevelStore(this);

        Intent intent = getIntent();
        gameType = intent.getStringExtra("gameType");
        // Without a game key there is nothing to show, so the screen closes before any listener is
        // attached.
        if (gameType == null) {
            finish();
            return;
        }

        // A non-null key outside these six leaves the layout's title text unchanged; confirm then
        // finds no target screen and starts nothing.
        switch (gameType) {
            case "shultegrid":
                titleView.setText(getString(R.string.title_shulte_grid));
                break;
            case "game2048":
                titleView.setText(getString(R.string.title_2048));
                break;
            case "fifteenpuzzle":
                titleView.setText(getString(R.string.title_fifteen_puzzle));
                break;
            case "letter2048":
                titleView.setText(getString(R.string.title_letter_2048));
                break;
            case "sudoku":
                titleView.setText(getString(R.string.title_sudoku));
                break;
            case "minesweeper":
                titleView.setText(getString(R.string.title_minesweeper));
                // Only the minesweeper entry makes the items button visible, giving access to
                // ItemListActivity.
                itemsButton.setVisibility(View.VISIBLE);
                break;
        }
        // Each game keeps its own last confirmed difficulty; these key names must match the ones
        // written in the confirm listener, or a saved choice would not come back. A missing key
        // yields "easy".
        SharedPreferences prefs = getSharedPreferences("GamePreferences", MODE_PRIVATE);
        switch (gameType) {
            case "shultegrid":
                difficulty = prefs.getString("shultegrid_difficulty", "easy");
                break;
            case "game2048":
                difficulty = prefs.getString("game1024_difficulty", "easy");
                break;
            case "fifteenpuzzle":
                difficulty = prefs.getString("fifteenpuzzle_difficulty", "easy");
                break;
            case "letter2048":
                difficulty = prefs.getString("letter1024_difficulty", "easy");
                break;
            case "sudoku":
                difficulty = prefs.getString("sudoku_difficulty", "easy");
                break;
            case "minesweeper":
                difficulty = prefs.getString("minesweeper_difficulty", "easy");
                break;
        }

        level = progressStore.getLevel(gameType, difficulty);
        // The starting level is passed for both level arguments of the adapter, together with a
        // handler bound to this activity.
        levelAdapter = new LevelAdapter(this, level, level, new LevelSelectHandler(this));
        levelList.setAdapter(levelAdapter);

        // Called here so the restored difficulty is highlighted; it also queries progress again.
        updateDifficultyButtons();

        backButton.setOnClickListener(v -> finish());
        confirmButton.setOnClickListener(v -> {
            // Saving before launch means that coming back here restores the difficulty just
            // played. apply() writes in the background.
            SharedPreferences.Editor editor = getSharedPreferences("GamePreferences", MODE_PRIVATE).edit();
            
            switch (gameType) {
                case "shultegrid":
                    editor.putString("shultegrid_difficulty", difficulty);
                    break;
                case "game2048":
                    editor.putString("game1024_difficulty", difficulty);
                    break;
                case "sudoku":
                    editor.putString("sudoku_difficulty", difficulty);
                    break;
                case "fifteenpuzzle":
                    editor.putString("fifteenpuzzle_difficulty", difficulty);
                    break;
                case "letter2048":
                    editor.putString("letter1024_difficulty", difficulty);
                    break;
                case "minesweeper":
                    editor.putString("minesweeper_difficulty", difficulty);
                    break;
            }
            editor.apply();

            Intent gameIntent = null;
            switch (gameType) {
                case "shultegrid":
                    gameIntent = new Intent(GameSelectActivity.this, ShulteGridActivity.class);
                    break;
                case "game2048":
                    gameIntent = new Intent(GameSelectActivity.this, Game2048Activity.class);
                    break;
                case "fifteenpuzzle":
                    gameIntent = new Intent(GameSelectActivity.this, FifteenPuzzleActivity.class);
                    break;
                case "letter2048":
                    gameIntent = new Intent(GameSelectActivity.this, Letter2048Activity.class);
                    break;
                case "sudoku":
                    gameIntent = new Intent(GameSelectActivity.this, SudokuActivity.class);
                    break;
                case "minesweeper":
                    gameIntent = new Intent(GameSelectActivity.this, MinesweeperActivity.class);
                    break;
            }
            
            // Null only when gameType matched none of the cases above.
            if (gameIntent != null) {
                // The game screen receives difficulty, level and gameType as extras under these
                // names.
                gameIntent.putExtra("difficulty", difficulty);
                gameIntent.putExtra("level", level);
                gameIntent.putExtra("gameType", gameType);
                startActivity(gameIntent);
            }
        });

        easyButton.setOnClickListener(v -> {
            difficulty = "easy";
            updateDifficultyButtons();
        });

        mediumButton.setOnClickListener(v -> {
            difficulty = "medium";
            updateDifficultyButtons();
        });

        hardButton.setOnClickListener(v -> {
            difficulty = "hard";
            updateDifficultyButtons();
        });

        itemsButton.setOnClickListener(v -> {
            Intent itemsIntent = new Intent(GameSelectActivity.this, ItemListActivity.class);
            startActivity(itemsIntent);
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, for example from a game, so a level unlocked
        // meanwhile appears and becomes the selection. A level tapped before leaving is replaced
        // by the highest unlocked one.
        int highestLevel = progressStore.getLevel(gameType, difficulty);
        levelAdapter.unlockedLevel = highestLevel;
        levelAdapter.notifyDataSetChanged();
        level = highestLevel;
        levelAdapter.selectedLevel = highestLevel;
        levelAdapter.notifyDataSetChanged();
    }
}
