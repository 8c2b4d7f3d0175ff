/*
 * Acts as the home screen: it wires each game button to its launch listener, shows the current
 * login state, and for TapTap channels restarts the compliance check for a logged-in user when
 * created. Like LoginActivity, it becomes the callback of the shared AntiAddictionManager and the
 * listener of its own TokenStorage, and on destroy it detaches only if it is still the registered
 * callback. Age, duration and period limits close the screen, an exit returns to login, a stopped
 * real-name check restarts the check, a timeout only toasts and a pass does nothing.
 */
package com.example.gamescollection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taptap.sdk.login.TapTapLogin;

import app.teldaren.ChannelHelper;
import app.teldaren.DrawerClickListener;
import app.teldaren.FifteenPuzzleLaunchListener;
import app.teldaren.Game2048LaunchListener;
import app.teldaren.Letter2048LaunchListener;
import app.teldaren.ScoreboardClickListener;
import app.teldaren.ShulteGridLaunchListener;
import app.teldaren.SudokuLaunchListener;
import app.teldaren.MinesweeperLaunchListener;
import base.BaseActivity;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements TokenStorage.AuthListener, AntiAddictionManager.AntiAddictionCallback {

    // 游戏按钮组件
    public Button minesweeperButton;
    public Button game2048Button;
    public Button letterGame2048Button;
    public Button sudokuButton;
    public Button fifteenPuzzleButton;
    public Button shulteGridButton;
    public Button scoreboardButton;

    // 登录/登出组件
    public Button loginLogoutButton;
    /**
     * Filled in by updateUserInfo on create and again on every resume.
     */
    public TextView loginStatusView;
    public TextView userInfoView;
    public ImageView avatarView;

    // 逻辑组件
    public TokenStorage tokenStorage;
    /**
     * Shared singleton also driven by LoginActivity; the last screen to assign itself as callback
     * receives the results.
     */
    public AntiAddictionManager complianceManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 初始化逻辑组件和UI控件
        tokenStorage = new TokenStorage(this);
        // Each activity builds its own TokenStorage, so this listener assignment affects only this
        // instance.
        tokenStorage.listener = this;

        complianceManager = AntiAddictionManager.getInstance();
        // Assigned again just before the check further down, where the timeout flag is also turned
        // on, unlike LoginActivity which turns it off.
        complianceManager.callback = this;

        minesweeperButton = findViewById(R.id.btn_minesweeper);
        game2048Button = findViewById(R.id.btn_2048);
        letterGame2048Button = findViewById(R.id.btn_letter_2048);
        sudokuButton = findViewById(R.id.btn_sudoku);
        fifteenPuzzleButton = findViewById(R.id.btn_fifteen_puzzle);
        shulteGridButton = findViewById(R.id.btn_shulte_grid);
        scoreboardButton = findViewById(R.id.btn_scoreboard);

        loginLogoutButton = findViewById(R.id.btn_login_logout);
        loginStatusView = findViewById(R.id.tv_login_status);
        userInfoView = findViewById(R.id.tv_user_info);
        avatarView = findViewById(R.id.iv_user_avatar);

        loginLogoutButton.setOnClickListener(new DrawerClickListener(this));

        // 游戏点击事件
        minesweeperButton.setOnClickListener(new MinesweeperLaunchListener(this));
        game2048Button.setOnClickListener(new Game2048LaunchListener(this));
        letterGame2048Button.setOnClickListener(new Letter2048LaunchListener(this));
        sudokuButton.setOnClickListener(new SudokuLaunchListener(this));
        fifteenPuzzleButton.setOnClickListener(new FifteenPuzzleLaunchListener(this));
        shulteGridButton.setOnClickListener(new ShulteGridLaunchListener(this));
        scoreboardButton.setOnClickListener(new ScoreboardClickListener(this));

        // Runs after every view is bound, since it writes to the status, info, button and avatar
        // views.
        updateUserInfo();

        complianceManager.callback = this;
        complianceManager.allowTimeoutSuccess = true;

        // 检查已登录用户的防沉迷
        boolean shouldCheckAntiAddiction = "taptap".equals(ChannelHelper.getChannel(this)) ||
                                           "taptap-skip".equals(ChannelHelper.getChannel(this));

        // Both conditions must hold; a stored login with a null or empty user id silently skips
        // the check.
        if (shouldCheckAntiAddiction && tokenStorage.isLoggedIn()) {
            String userId = tokenStorage.getUserId();
            if (userId != null && !userId.isEmpty()) {
                complianceManager.startCheck(this, userId);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes on each resume so login changes made on other screens show up when the user
        // returns.
        updateUserInfo();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The shared compliance manager no longer hands its results to this destroyed screen.
        if (complianceManager.callback == this) {
            complianceManager.callback = null;
        }
    }

    /**
     * 更新用户信息显示
     */
    public final void updateUserInfo() {
        if (tokenStorage.isLoggedIn()) {
            String userId = tokenStorage.getUserId();
            // A null user id falls back to "User" as the format argument to logged_in_as.
            loginStatusView.setText(getString(R.string.logged_in_as, userId != null ? userId : "User"));
            userInfoView.setVisibility(View.VISIBLE);
            userInfoView.setText(R.string.tap_to_logout);
            loginLogoutButton.setText(R.string.logout);
            avatarView.setVisibility(View.VISIBLE);
        } else {
            loginStatusView.setText(R.string.not_logged_in);
            userInfoView.setVisibility(View.GONE);
            loginLogoutButton.setText(R.string.login);
            avatarView.setVisibility(View.GONE);
        }
    }

    /**
     * 打开LoginActivity
     */
    public final void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the existing task, so LoginActivity becomes its only
        // screen and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 登出回调（由TokenStorage触发）
     */
    @Override
    public final void onLogout() {
        Log.i("MainActivity", "onLogout called, channel: " + ChannelHelper.getChannel(this));

        // TapTap渠道跳转到登录页
        String channel = ChannelHelper.getChannel(this);
        boolean shouldGoToLogin = "taptap".equals(channel) ||
                                   "taptap-skip".equals(channel);

        if (shouldGoToLogin) {
            Log.i("MainActivity", "Navigating to LoginActivity");
            openLoginActivity();
            // finish() is still called so this instance also ends, not just its task entry.
            finish();
        } else {
            Log.i("MainActivity", "Non-TapTap channel, updating UI only");
            // Other channels stay on this screen and only redraw it as logged out.
            updateUserInfo();
        }
    }

    /**
     * 切换账号回调（由TokenStorage触发）
     */
    @Override
    public final void onSwitchAccount() {
        Log.i("MainActivity", "onSwitchAccount called - 用户点击切换账号，返回到登录页");
        
        // 执行登出操作
        TapTapLogin.logout();
        // clear() wipes every key in the token storage's preference file, and apply() saves
        // asynchronously.
        SharedPreferences.Editor editor = tokenStorage.storage.prefs.edit();
        editor.clear();
        editor.apply();
        Log.i("TokenStorage", "Token cleared");
        // The listener is this activity, so onLogout runs here: for TapTap channels it already
        // opens login and finishes, while for other channels it only refreshes the UI and the
        // guard below then opens login anyway.
        TokenStorage.AuthListener listener = tokenStorage.listener;
        if (listener != null) {
            listener.onLogout();
        }
        
        // 清除合规回调
        AntiAddictionManager.clearComplianceCallback();
        complianceManager.resetRetryCount();
        
        // 返回登录页, unless onLogout has already opened it and finished this screen
        if (!isFinishing()) {
            openLoginActivity();
            finish();
        }
    }

    /**
     * AuthListener回调
     */
    @Override
    public final void onLoginSuccess() {
        // Login events from this TokenStorage just redraw the status area.
        updateUserInfo();
    }

    @Override
    public final void onLoginFailed(String error) {
        // 登录失败处理
        updateUserInfo();
    }

    @Override
    public final void onLoginCancelled() {
        updateUserInfo();
    }

    /**
     * AntiAddictionCallback回调
     */
    @Override
    public final void onAgeLimited(String message) {
        // Closes this screen without opening LoginActivity; the same applies to the duration and
        // period limits below.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public final void onDurationLimited(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public final void onPeriodRestricted(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public final void onTimeout() {
        // Unlike the limit callbacks, a timeout leaves the user on this screen.
        Toast.makeText(this, "防沉迷检查失败: 防沉迷检查超时，请重试",
            Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onExited() {
        // 防沉迷检查退出，返回登录页
        openLoginActivity();
        // finish() follows so this screen is not kept behind the new login task.
        finish();
    }

    /**
     * Nothing to do on a pass; this screen shows no progress dialog while checking.
     */
    @Override
    public final void onProceed() {
        // 防沉迷检查通过，继续使用
    }

    @Override
    public final void onRealNameStopped(String stopAlert) {
        // 实名认证未完成，重新触发防沉迷检查
        if (tokenStorage.isLoggedIn()) {
            // Restarts the check with the same login and user-id guards as onCreate.
            String userId = tokenStorage.getUserId();
            if (userId != null && !userId.isEmpty()) {
                complianceManager.startCheck(this, userId);
            }
        }
    }
}
