/*
 * Reruns the manager's anti-addiction check with the manager's own stored activity and userId, so
 * a retry posted later repeats the same check.
 */
package app.teldaren;

import com.example.gamescollection.AntiAddictionManager;

public final class AntiAddictionCheckRunnable implements Runnable {
    public final AntiAddictionManager manager;

    public AntiAddictionCheckRunnable(AntiAddictionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.startCheck(manager.activity, manager.userId);
    }
}
