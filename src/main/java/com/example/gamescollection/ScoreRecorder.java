/*
 * Appends finished games' scores to one SharedPreferences string per game and difficulty, and
 * parses that string back into entries. saveScore reads the current string, appends one entry and
 * writes it with apply. parseScores is static, so a reader can use it on the raw string without an
 * instance.
 */
package com.example.gamescollection;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Keeps each game's scores in "game_scores" under "game_difficulty" (the key ScoreboardActivity
 * reads), as "score,time" entries joined by ';'.
 */
public class ScoreRecorder {
    public SharedPreferences prefs;

    public ScoreRecorder(Context context) {
        prefs = context.getSharedPreferences("game_scores", Context.MODE_PRIVATE);
    }

    public static class ScoreEntry {
        public int score;
        public Date date;

        public ScoreEntry(int score, Date date) {
            this.score = score;
            this.date = date;
        }
    }

    public final void saveScore(int score, String game, String difficulty) {
        String key = game + "_" + difficulty;
        String saved = prefs.getString(key, "");
        String entry = score + "," + System.currentTimeMillis();
        // The first entry is stored alone and later ones follow a ';'. Saving 80 after one stored
        // entry keeps that entry, then adds ';', 80, a comma and the current time in milliseconds.
        prefs.edit().putString(key, saved.isEmpty() ? entry : saved + ";" + entry).apply();
    }

    /**
     * Reads the stored entries, highest score first.
     */
    public static ArrayList<ScoreEntry> parseScores(String data) {
        ArrayList<ScoreEntry> scores = new ArrayList<>();
        // Null and empty input give an empty list. An entry without a comma, or with a part that
        // is not a number, throws, and no list is returned.
        if (data == null || data.isEmpty()) return scores;
        for (String entry : data.split(";")) {
            String[] parts = entry.split(",");
            scores.add(new ScoreEntry(Integer.parseInt(parts[0]), new Date(Long.parseLong(parts[1]))));
        }
        Collections.sort(scores, new ScoreComparator());
        return scores;
    }
}
