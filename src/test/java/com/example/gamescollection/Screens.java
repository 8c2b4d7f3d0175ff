/*
 * Shared helpers that launch a game screen with its intent extras and pump the main looper until a
 * board built off the main thread is ready. They also give views a fixed size so lists create
 * rows, and send swipes through the activity's touch dispatch. Work posted to the main looper runs
 * only when a helper idles it.
 */
package com.example.gamescollection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Starting the app's screens in tests and waiting for their board-building threads. */
final class Screens {
    static <T extends Activity> T game(Class<T> type, String difficulty, String gameType) {
        // The level is always 1; difficulty may be null, and the games then start their easy
        // board.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("difficulty", difficulty).putExtra("level", 1).putExtra("gameType", gameType);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper's due work until the condition holds (the games build boards on threads). */
    static void waitUntil(BooleanSupplier condition) {
        // A 20-second deadline turns a condition that never holds into a failed assertion instead
        // of a hung test.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives worker threads time to post their results before the next
                // idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * A swipe by (dx, dy) through the activity's own touch handling, off the views so that no
     * button under it is clicked.
     */
    static void swipe(Activity activity, float dx, float dy) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -5000, -5000, 0));
        // The up event comes 10 ms after the down, offset by (dx, dy); both points lie far
        // off-screen.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, -5000 + dx, -5000 + dy, 0));
        // Idling runs whatever the gesture posted, so the board has changed by the time the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A swipe from (x1, y1) to (x2, y2), made off the views like the one above. */
    static void swipe(Activity activity, float x1, float y1, float x2, float y2) {
        swipe(activity, x2 - x1, y2 - y1);
    }

    private Screens() {
    }
}
