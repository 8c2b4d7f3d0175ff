/*
 * Orders score entries highest first: with a=80 and b=95 it returns 15, so b sorts before a.
 */
package com.example.gamescollection;

import java.util.Comparator;

/**
 * 分数比较器（用于排序）
 */
public class ScoreComparator implements Comparator<ScoreRecorder.ScoreEntry> {
    @Override
    public int compare(ScoreRecorder.ScoreEntry a, ScoreRecorder.ScoreEntry b) {
        // 分数高的排在前面
        return b.score - a.score;
    }
}
