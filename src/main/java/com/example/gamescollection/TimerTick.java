/*
 * Counts elapsed seconds. Each run adds one, refreshes the time label and reposts itself one
 * second later, so it keeps ticking until its handler callbacks are removed.
 */
package com.example.gamescollection;

public final class TimerTick implements Runnable {

    public final FifteenPuzzleActivity activity;

    public TimerTick(FifteenPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.seconds++;
        this.activity.updateTimer();
        this.activity.handler.postDelayed(this, 1000L);
    }
}
