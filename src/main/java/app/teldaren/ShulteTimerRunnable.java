/*
 * Shows the time since activity.startTime as mm:ss and keeps running until something removes it
 * from timerHandler.
 */
package app.teldaren;

import com.example.gamescollection.ShulteGridActivity;

/** Updates the on-screen timer once per second and reschedules itself. */
public final class ShulteTimerRunnable implements Runnable {

    public final ShulteGridActivity activity;

    public ShulteTimerRunnable(ShulteGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long elapsed = System.currentTimeMillis() - activity.startTime;
        // Truncating division gives whole seconds: 125,400 ms becomes 125, shown as 02:05. Past 99
        // minutes the minutes field just grows wider.
        int seconds = (int) (elapsed / 1000);
        String formatted =
                String.format("%02d:%02d", seconds / 60, seconds % 60);
        activity.timeView.setText(formatted);
        activity.timerHandler.postDelayed(this, 1000);
    }
}
