package app.teldaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.example.gamescollection.GameSelectActivity;
import com.example.gamescollection.InventoryAdapter;
import com.example.gamescollection.LoginActivity;
import com.example.gamescollection.MinesweeperActivity;
import com.example.gamescollection.ShulteGridActivity;

/**
 * One class serves several screens. kind picks the branch, and target and extra must be the types
 * that branch casts to, or onClick throws ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final Object extra;
    public final int kind;

    public ActionClickListener(Object instance,int choice,Object view) {
        this.kind=choice;
        this.target=instance;
        this.extra=view;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                InventoryAdapter adapter=(InventoryAdapter)target;
                PowerItem item=(PowerItem)extra;
                // With no listener set on the adapter, the click does nothing.
                if (adapter.listener != null) {
                    adapter.listener.onItemUse(item);
                }
                break;
            case 1:
                LoginActivity activity=(LoginActivity)target;
                AlertDialog dialogs=(AlertDialog)extra;
                dialogs.dismiss();
                activity.finish();
                break;
            case 2:
                MinesweeperActivity executor=(MinesweeperActivity)target;
                AlertDialog msgDialog=(AlertDialog)extra;
                msgDialog.dismiss();
                Intent intent = new Intent(executor, GameSelectActivity.class);
                // The game type goes back so the selection screen reopens for the same game.
                intent.putExtra("gameType", executor.gameType);
                executor.startActivity(intent);
                executor.finish();
                break;
            default:
                // Any kind other than 0, 1 or 2 takes this branch.
                Activity activiti=(ShulteGridActivity)target;
                AlertDialog dialogg=(AlertDialog)extra;
                dialogg.dismiss();
                activiti.finish();
                break;
        }
    }
}
