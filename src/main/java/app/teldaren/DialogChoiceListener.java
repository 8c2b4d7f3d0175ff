package app.teldaren;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import base.BaseActivity;

import com.example.gamescollection.LoginActivity;
import com.example.gamescollection.MinesweeperActivity;
import com.example.gamescollection.ShulteGridActivity;

/**
 * kind 0 needs a LoginActivity host, 1 a MinesweeperActivity, and any other value a
 * ShulteGridActivity.
 */
public final class DialogChoiceListener implements View.OnClickListener {
    public final BaseActivity host;
    public final AlertDialog dialog;
    public final int kind;

    public DialogChoiceListener(BaseActivity host, AlertDialog dialog, int outgoing) {
        this.kind=outgoing;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                LoginActivity activity = (LoginActivity) host;
                // apply() writes to disk asynchronously, but the in-memory value is visible at
                // once, before the SDK init and the login check.
                activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("privacy_policy_agreed", true)
                        .apply();

                activity.initTapTapSdk();
                dialog.dismiss();
                activity.checkLoginState();
                break;
            case 1:
                MinesweeperActivity activiti=(MinesweeperActivity)host;
                AlertDialog msgDialog=(AlertDialog)dialog;
                msgDialog.dismiss();
                // Moving to the next level raises it by one, clears flag mode and builds a new
                // board.
                activiti.level++;
                activiti.updateLevelLabel();
                if (activiti.difficulty != null) {
                    // startGame gets two dimensions and a mine count: easy is 9, 9, 10, medium 16,
                    // 16, 40, and hard 16, 30, 99.
                    switch (activiti.difficulty) {
                        case "easy":
                            activiti.flagMode = false;
                            activiti.updateFlagButton();
                            activiti.startGame(9, 9, 10);
                            break;
                        case "medium":
                            activiti.flagMode = false;
                            activiti.updateFlagButton();
                            activiti.startGame(16, 16, 40);
                            break;
                        case "hard":
                            activiti.flagMode = false;
                            activiti.updateFlagButton();
                            activiti.startGame(16, 30, 99);
                            break;
                        // An unknown difficulty falls back to the easy board, and so does a null
                        // one below.
                        default:
                            activiti.flagMode = false;
                            activiti.updateFlagButton();
                            activiti.startGame(9, 9, 10);
                            break;
                    }
                } else {
                    activiti.flagMode = false;
                    activiti.updateFlagButton();
                    activiti.startGame(9, 9, 10);
                }
                break;
            default:
                ShulteGridActivity execs=(ShulteGridActivity)host;
                dialog.dismiss();
                // This branch keeps the level unchanged and stops the timer before a fresh game
                // starts.
                execs.stopTimer();
                execs.startGame();
                break;
        }
    }
}
