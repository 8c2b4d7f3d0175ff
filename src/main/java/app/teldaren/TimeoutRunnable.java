/*
 * Runs one of two delayed timeout actions chosen by kind. 0 treats target as an
 * AntiAddictionManager and either retries its check or gives up. Any other value treats target as
 * a MinesweeperActivity and ends its time freeze. A target of the wrong type makes the cast throw
 * ClassCastException.
 */
package app.teldaren;

import android.util.Log;
import android.widget.Toast;

import com.example.gamescollection.AntiAddictionManager;
import com.example.gamescollection.MinesweeperActivity;

public final class TimeoutRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TimeoutRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AntiAddictionManager manager = (AntiAddictionManager) target;
                Log.w("AntiAddictionManager", "Anti-addiction check timeout, retryCount: " + manager.retryCount);
                // Allows up to three retries: with retryCount at 0, 1 and 2 it increments the
                // count and reposts the check after 1000 ms. The next timeout, at 3, gives up.
                if (manager.retryCount < 3) {
                    manager.retryCount++;
                    Log.i("AntiAddictionManager", "Retrying anti-addiction check, attempt " + manager.retryCount + "/3");
                    manager.handler.postDelayed(new AntiAddictionCheckRunnable(manager), 1000);
                } else {
                    Log.w("AntiAddictionManager", "Max retry count reached");
                    // With no callback, giving up is silent.
                    if (manager.callback == null) {
                        break;
                    }
                    // allowTimeoutSuccess decides whether giving up lets the player through via
                    // onProceed or reports onTimeout.
                    if (manager.allowTimeoutSuccess) {
                        Log.w("AntiAddictionManager", "Timeout success allowed, proceeding to main activity");
                        manager.callback.onProceed();
                    } else {
                        Log.w("AntiAddictionManager", "Timeout success not allowed, calling onTimeout");
                        manager.callback.onTimeout();
                    }
                }
                break;
            default:
                MinesweeperActivity minesweeperActivity = (MinesweeperActivity) target;
                // Resets timeFreezeActive before the toast is shown.
                minesweeperActivity.timeFreezeActive = false;
                Toast.makeText(minesweeperActivity, "时间冻结已结束", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
