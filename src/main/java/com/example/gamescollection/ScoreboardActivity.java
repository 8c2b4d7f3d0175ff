/*
 * Shows the stored scores for one game and difficulty pair picked with two spinners. Each
 * selection stores the chosen index and reloads, building a preference key from the two parallel
 * key arrays, parsing that entry through ScoreRecorder and switching between the list and an
 * empty-state message.
 */
package com.example.gamescollection;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import base.BaseActivity;

/**
 * 统计界面
 * 显示游戏排行榜
 */
public class ScoreboardActivity extends BaseActivity {

    public Button backButton;
    public Spinner gameSpinner;
    public Spinner difficultySpinner;
    public RecyclerView scoresList;
    public TextView noScoresView;

    public ScoreRecorder scoreRepository;
    public ScoreAdapter scoreAdapter;

    /**
     * Parallel to gameKeys: position i in the spinner maps to gameKeys[i], so both arrays must
     * keep the same order and length.
     */
    public String[] gameNames = {"Minesweeper", "2048", "Letter 2048", "Sudoku", "15 Puzzle", "Shulte Grid"};
    public String[] gameKeys = {"minesweeper", "game1024", "letter1024", "sudoku", "fifteenpuzzle", "shultegrid"};
    /**
     * Parallel to difficultyKeys in the same way.
     */
    public String[] difficultyNames = {"Easy", "Medium", "Hard"};
    public String[] difficultyKeys = {"easy", "medium", "hard"};

    /**
     * Both start at 0, matching the spinners' first items, so the first load shows the first game
     * on the easiest level.
     */
    public int selectedGameIndex = 0;
    public int selectedDifficultyIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreboard);

        backButton = findViewById(R.id.btn_back);
        gameSpinner = findViewById(R.id.spinner_game);
        difficultySpinner = findViewById(R.id.spinner_difficulty);
        scoresList = findViewById(R.id.rv_scores);
        noScoresView = findViewById(R.id.tv_no_scores);

        scoreRepository = new ScoreRecorder(this);

        ArrayAdapter<String> gameAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, gameNames);
        gameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gameSpinner.setAdapter(gameAdapter);

        ArrayAdapter<String> difficultyAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, difficultyNames);
        difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        difficultySpinner.setAdapter(difficultyAdapter);

        // A spinner also reports its initial selection, so loadScores can run more than once
        // during startup.
        gameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedGameIndex = position;
                loadScores();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        difficultySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDifficultyIndex = position;
                loadScores();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        scoresList.setLayoutManager(new LinearLayoutManager(this));
        scoreAdapter = new ScoreAdapter();
        scoresList.setAdapter(scoreAdapter);

        // Loads the default pair right away instead of waiting for a spinner event.
        loadScores();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void loadScores() {
        // With indices 1 and 2 the key built below is "game1024_hard".
        String game = gameKeys[selectedGameIndex];
        String difficulty = difficultyKeys[selectedDifficultyIndex];

        // 成绩按 "游戏_难度" 键保存
        String key = game + "_" + difficulty;
        // A key with no saved entry reads as the empty string, which is handed to parseScores.
        ArrayList<ScoreRecorder.ScoreEntry> scores = ScoreRecorder.parseScores(scoreRepository.prefs.getString(key, ""));

        if (scores.isEmpty()) {
            // The adapter keeps its previous list while hidden; it is replaced only when a
            // non-empty result arrives.
            noScoresView.setVisibility(View.VISIBLE);
            scoresList.setVisibility(View.GONE);
        } else {
            noScoresView.setVisibility(View.GONE);
            scoresList.setVisibility(View.VISIBLE);
            scoreAdapter.scores = scores;
            // The whole list is swapped, so a full dataset-changed refresh is used rather than
            // item-level updates.
            scoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back just closes this screen, returning to whatever launched it.
        finish();
    }
}
