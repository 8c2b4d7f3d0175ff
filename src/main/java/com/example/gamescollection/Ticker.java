/*
 * Counts elapsed seconds for SudokuActivity, shows them as mm:ss, and reposts itself every second
 * on the activity's handler.
 */
package com.example.gamescollection;

public final class Ticker implements Runnable {
	private final SudokuActivity activity;

	public Ticker(SudokuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.elapsedSeconds++;
		int min = activity.elapsedSeconds / 60;
		int sec = activity.elapsedSeconds % 60;
		activity.timeView.setText(String.format("%02d:%02d", min, sec));
		activity.timerHandler.postDelayed(this, 1000);
	}
}
