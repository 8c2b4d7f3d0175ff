/*
 * Dispatches a view click to one of four actions chosen by kind, casting target and extra to the
 * types that action needs, so a kind paired with the wrong objects throws ClassCastException at
 * click time. The actions are: forward a PowerItem to an InventoryAdapter's listener, close
 * LoginActivity after its privacy dialog, return from a MinesweeperActivity win to
 * GameSelectActivity, or close ShulteGridActivity after its game-over dialog.
 */
package app.teldaren;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.example.gamescollection.GameSelectActivity;
import com.example.gamescollection.InventoryAdapter;
import com.example.gamescollection.LoginActivity;
import com.example.gamescollection.MinesweeperActivity;
import com.example.gamescollection.ShulteGridActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final Object extra;
    public final int kind;

    public ActionClickListener(Object target,int kind,Object extra) {
        this.kind=kind;
        this.target=target;
        this.extra=extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                InventoryAdapter adapter=(InventoryAdapter)target;
                PowerItem item=(PowerItem)extra;
                // If no listener is set on the adapter, the click is ignored.
                if (adapter.listener != null) {
                    adapter.listener.onItemUse(item);
                }
                break;
            case 1:
                LoginActivity activity=(LoginActivity)target;
                AlertDialog privacyDialog=(AlertDialog)extra;
                privacyDialog.dismiss();
                activity.finish();
                break;
            case 2:
                MinesweeperActivity minesweeperActivity=(MinesweeperActivity)target;
                AlertDialog winDialog=(AlertDialog)extra;
                winDialog.dismiss();
                Intent intent = new Intent(minesweeperActivity, GameSelectActivity.class);
                // The activity's gameType is carried into GameSelectActivity. Finishing the
                // activity after startActivity removes the won board from the back stack.
                intent.putExtra("gameType", minesweeperActivity.gameType);
                minesweeperActivity.startActivity(intent);
                minesweeperActivity.finish();
                break;
            default:
                ShulteGridActivity shulteGridActivity=(ShulteGridActivity)target;
                AlertDialog gameOverDialog=(AlertDialog)extra;
                gameOverDialog.dismiss();
                shulteGridActivity.finish();
                break;
        }
    }
}
