/*
 * Gates entry into the app: on create it makes itself the listener of a new TokenStorage and the
 * callback of the shared AntiAddictionManager, registers the compliance callback, and then
 * branches on the stored privacy-policy flag. Without agreement it shows a non-cancelable privacy
 * dialog whose buttons carry the flow on; with agreement it requests SDK initialisation and runs
 * checkLoginState. Non-TapTap channels go straight to MainActivity, logged-in TapTap users go
 * through checkAntiAddiction behind a progress dialog, and other users get the login buttons.
 * Compliance results come back through the AntiAddictionCallback methods: onProceed opens
 * MainActivity and every other outcome logs out with a toast.
 */
package com.example.gamescollection;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taptap.sdk.login.TapTapLogin;

import app.teldaren.ActionClickListener;
import app.teldaren.ChannelHelper;
import app.teldaren.DialogActionListener;
import app.teldaren.DialogChoiceListener;
import app.teldaren.LinkClickListener;
import app.teldaren.LoginClickListener;
import app.teldaren.LoginOptionClickListener;
import app.teldaren.TapLoginClickListener;
import base.BaseActivity;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements TokenStorage.AuthListener, AntiAddictionManager.AntiAddictionCallback {

    // UI组件
    public Button loginButton;
    /**
     * Like loginButton, these views stay null until bindViews runs, which happens only when the
     * login UI is needed; onLogout relies on loginButton being null to tell whether the UI was
     * ever built.
     */
    public TextView skipLoginView;
    public TextView titleView;
    /**
     * Created lazily by checkAntiAddiction and reused afterwards, so it may still be null whenever
     * dismissProgressDialog is called.
     */
    public ProgressDialog progressDialog;

    // 逻辑组件
    public TokenStorage tokenStorage;
    /**
     * Shared singleton; this screen and MainActivity each assign themselves as its callback, so
     * results go to whichever assigned it last.
     */
    public AntiAddictionManager complianceManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Log.i("LoginActivity", "onCreate called");

        // 初始化逻辑组件
        tokenStorage = new TokenStorage(this);
        // Routes login success, failure, cancel, logout and switch-account events from this
        // TokenStorage instance back to this activity.
        tokenStorage.listener = this;

        complianceManager = AntiAddictionManager.getInstance();
        complianceManager.callback = this;
        // This screen turns the flag off, while MainActivity turns it on for its own check.
        complianceManager.allowTimeoutSuccess = false;

        // 立即注册合规回调（在检查登录状态之前）
        complianceManager.registerComplianceCallback();
        Log.i("LoginActivity", "Compliance callback registered in onCreate");

        // 检查是否已同意隐私政策
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // Defaults to false, so a fresh install with no stored flag always gets the privacy
        // dialog.
        boolean privacyPolicyAgreed = prefs.getBoolean("privacy_policy_agreed", false);

        if (!privacyPolicyAgreed) {
            // 未同意隐私政策，显示自定义弹窗
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent because the dialog, not an existing view group, becomes
            // its container.
            View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            // Back and outside taps cannot dismiss it, so the user must press accept or reject.
            builder.setCancelable(false);

            TextView tvMessage = dialogView.findViewById(R.id.tv_message);
            TextView tvPrivacyLink = dialogView.findViewById(R.id.tv_privacy_policy_link);
            Button btnAccept = dialogView.findViewById(R.id.btn_accept);
            Button btnReject = dialogView.findViewById(R.id.btn_reject);

            // 设置消息文本
            tvMessage.setText("欢迎使用游戏合集！\n\n我们重视您的隐私保护，为了向您提供更好的服务，请您仔细阅读并同意我们的");

            // 设置隐私政策链接点击事件
            tvPrivacyLink.setOnClickListener(new LinkClickListener(this, 1));

            AlertDialog dialog = builder.create();
            // getWindow is non-null only after create(); the transparent window lets the inflated
            // layout's own background replace the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // 设置按钮点击事件
            btnAccept.setOnClickListener(new DialogChoiceListener(this, dialog, 0));
            btnReject.setOnClickListener(new ActionClickListener(this, 1, dialog));

            // In this branch neither initTapTapSdk nor checkLoginState runs here; the flow
            // continues only through the dialog's button listeners.
            dialog.show();
        } else {
            // 已同意隐私政策，初始化TapTap SDK
            initTapTapSdk();
            // 检查登录状态
            checkLoginState();
        }
    }

    /**
     * 检查登录状态
     */
    public final void checkLoginState() {
        // 只有TapTap登录渠道才显示登录页面
        String channel = ChannelHelper.getChannel(this);
        // Only the exact strings "taptap" and "taptap-skip" qualify; calling equals on the literal
        // means a null channel simply counts as non-TapTap.
        boolean shouldShowLogin = "taptap".equals(channel) ||
                                  "taptap-skip".equals(channel);

        if (!shouldShowLogin) {
            Log.i("LoginActivity", "Non-TapTap channel, going to MainActivity");
            goToMainActivity();
            return;
        }
        
        // 检查是否已登录
        if (tokenStorage.isLoggedIn()) {
            Log.i("LoginActivity", "User already logged in, checking anti-addiction");
            // 已登录，重置重试计数（新的登录会话）
            complianceManager.resetRetryCount();
            // The retry count is reset first so each check that starts from a stored login begins
            // as a new session.
            checkAntiAddiction();
        } else {
            // 未登录，显示登录界面
            Log.i("LoginActivity", "User not logged in, showing login UI");
            // bindViews must run before updateLoginButtons and the listener setup, which would
            // otherwise dereference null view fields.
            bindViews();
            updateLoginButtons();
            loginButton.setOnClickListener(new TapLoginClickListener(this));
            skipLoginView.setOnClickListener(new LoginClickListener(this));
        }
    }

    /**
     * 根据渠道更新登录按钮显示
     */
    public final void updateLoginButtons() {
        // Only the two TapTap channels change visibility; for any other channel the views keep
        // their layout defaults, but checkLoginState never reaches here for those.
        String channel = ChannelHelper.getChannel(this);
        
        if ("taptap".equals(channel)) {
            // TapTap渠道：显示TapTap登录，隐藏跳过登录
            loginButton.setVisibility(View.VISIBLE);
            skipLoginView.setVisibility(View.GONE);
        } else if ("taptap-skip".equals(channel)) {
            // taptap-skip渠道：显示所有按钮
            loginButton.setVisibility(View.VISIBLE);
            skipLoginView.setVisibility(View.VISIBLE);
        }
        // 其他渠道：这里不会显示（由checkLoginState处理）
    }

    /**
     * 初始化TapTap SDK
     * 在用户同意隐私政策后调用
     */
    public final void initTapTapSdk() {
        Log.i("LoginActivity", "User agreed to privacy policy, initializing TapTap SDK");

        // 调用Application中的初始化方法
        Application app = getApplication();
        // If the application class is not GameApplication, the SDK is not initialised and only an
        // error is logged; the caller still goes on to checkLoginState.
        if (app instanceof GameApplication) {
            ((GameApplication) app).initTapTapSdk();
        } else {
            Log.e("GameApplication", "Application instance is not GameApplication, cannot initialize TapTap SDK");
        }

        Log.i("LoginActivity", "TapTap SDK initialization requested after privacy policy agreement");
    }

    /**
     * 切换账号回调（由TokenStorage触发）
     */
    @Override
    public final void onSwitchAccount() {
        Log.i("LoginActivity", "onSwitchAccount called - 用户点击切换账号，返回到登录页");
        
        // 隐藏进度条
        dismissProgressDialog();
        
        // 登出并清除Token
        TapTapLogin.logout();
        // clear() removes every key in the token storage's preference file, not just the token,
        // and apply() writes it asynchronously.
        SharedPreferences.Editor editor = tokenStorage.storage.prefs.edit();
        editor.clear();
        editor.apply();
        Log.i("TokenStorage", "Token cleared");
        // listener is this activity (set in onCreate), so this runs onLogout, which builds the
        // login views if they were never bound.
        TokenStorage.AuthListener listener = tokenStorage.listener;
        if (listener != null) {
            listener.onLogout();
        }
        
        // 清除合规回调
        AntiAddictionManager.clearComplianceCallback();
        // Clearing the static compliance callback and resetting the retry count leaves the next
        // login to start a fresh compliance session.
        complianceManager.resetRetryCount();
        
        // 显示切换账号对话框
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_switch_account, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Non-cancelable so the user must choose between opening TapTap and continuing to log in.
        builder.setCancelable(false);
        
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        Button btnOpenTapTap = dialogView.findViewById(R.id.btn_open_taptap);
        Button btnContinueLogin = dialogView.findViewById(R.id.btn_continue_login);
        
        // 设置消息文本
        tvMessage.setText("您点击了切换账号按钮。\n\n" +
                "请在TapTap APP中完成账号切换：\n" +
                "1. 打开TapTap APP\n" +
                "2. 进入\"我的-设置\"\n" +
                "3. 退出当前账号并登录新账号\n" +
                "4. 返回游戏点击\"继续登录\"\n\n" +
                "如果已完成切换，请点击继续登录。");
        
        AlertDialog dialog = builder.create();
        // Same transparent-window treatment as the privacy dialog, valid only after create().
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        // 打开TapTap按钮
        btnOpenTapTap.setOnClickListener(new LoginOptionClickListener(0, this));
        
        // 继续登录按钮
        btnContinueLogin.setOnClickListener(new DialogActionListener(this, dialog, 0));
        
        dialog.show();
    }
    
    /**
     * 跳转到主界面
     */
    public final void goToMainActivity() {
        // 隐藏进度条
        dismissProgressDialog();
        
        Intent intent = new Intent(this, MainActivity.class);
        // finish() removes this screen from the back stack, so back from MainActivity does not
        // return to login.
        startActivity(intent);
        finish();
    }

    /**
     * 隐藏进度条
     */
    public final void dismissProgressDialog() {
        // Guarded for both a never-created dialog and one that is already hidden, so every
        // callback can call this without checking.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 绑定视图组件
     */
    public final void bindViews() {
        // These ids must exist in activity_login; the title is then set from the app_name
        // resource.
        titleView = findViewById(R.id.tv_app_title);
        loginButton = findViewById(R.id.btn_taptap_login);
        skipLoginView = findViewById(R.id.tv_skip_login);
        
        // 设置标题（从资源文件获取）
        titleView.setText(R.string.app_name);
    }

    /**
     * AuthListener回调
     */
    @Override
    public final void onLoginSuccess() {
        Log.i("LoginActivity", "onLoginSuccess called");
        // Each successful login resets the retry count before the check, matching the
        // already-logged-in path in checkLoginState.
        complianceManager.resetRetryCount();
        checkAntiAddiction();
    }

    @Override
    public final void onLoginFailed(String error) {
        Log.i("LoginActivity", "onLoginFailed: " + error);
        // Failure and cancel only hide the spinner; the login buttons stay as they were so the
        // user can try again.
        dismissProgressDialog();
    }

    @Override
    public final void onLoginCancelled() {
        Log.i("LoginActivity", "onLoginCancelled");
        dismissProgressDialog();
    }

    @Override
    public final void onLogout() {
        Log.i("LoginActivity", "onLogout called");
        dismissProgressDialog();
        
        // 显示登录界面
        if (loginButton == null) {
            // A null loginButton means the user reached this screen already logged in and the UI
            // was never built; building it only once prevents duplicate listener setup.
            bindViews();
            updateLoginButtons();
            loginButton.setOnClickListener(new TapLoginClickListener(this));
            skipLoginView.setOnClickListener(new LoginClickListener(this));
        }
    }

    /**
     * AntiAddictionCallback回调
     */
    @Override
    public final void onProceed() {
        Log.i("LoginActivity", "Anti-addiction check passed");
        // goToMainActivity dismisses the dialog again, which is harmless because of the isShowing
        // guard.
        dismissProgressDialog();
        goToMainActivity();
    }

    @Override
    public final void onExited() {
        Log.i("LoginActivity", "Anti-addiction check exited");
        // This and the five negative outcomes below share one pattern: hide the spinner, call
        // tokenStorage.logout(), then toast; only the toast text and duration differ.
        dismissProgressDialog();
        // 用户退出防沉迷检查，退出登录，返回登录页
        tokenStorage.logout();
        Toast.makeText(this, "防沉迷认证已退出", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDurationLimited(String message) {
        Log.i("LoginActivity", "Duration limit: " + message);
        dismissProgressDialog();
        // 退出登录，返回登录页
        tokenStorage.logout();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onAgeLimited(String message) {
        Log.i("LoginActivity", "Age limit: " + message);
        dismissProgressDialog();
        // 退出登录，返回登录页
        tokenStorage.logout();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onPeriodRestricted(String message) {
        Log.i("LoginActivity", "Period restrict: " + message);
        dismissProgressDialog();
        // 退出登录，返回登录页
        tokenStorage.logout();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onRealNameStopped(String message) {
        Log.i("LoginActivity", "Real name stop: " + message);
        dismissProgressDialog();
        // 实名认证未完成，退出登录，返回登录页
        tokenStorage.logout();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onTimeout() {
        Log.i("LoginActivity", "Anti-addiction error: 防沉迷检查超时，请重试");
        dismissProgressDialog();

        // 超时退出登录，显示登录页，让用户可以重新登录
        tokenStorage.logout();
        Toast.makeText(this, "防沉迷检查失败: 防沉迷检查超时，请重试",
            Toast.LENGTH_LONG).show();
    }

    /**
     * 执行防沉迷检查
     */
    public final void checkAntiAddiction() {
        Log.i("LoginActivity", "checkAntiAddiction called");

        // TapTap渠道必须执行防沉迷检查
        String channel = ChannelHelper.getChannel(this);
        // The channel test is repeated because this method is also reached from onLoginSuccess,
        // not only from checkLoginState.
        boolean isTapTapChannel = "taptap".equals(channel) ||
                                  "taptap-skip".equals(channel);

        if (!isTapTapChannel) {
            Log.i("LoginActivity", "Non-TapTap channel, going to MainActivity");
            goToMainActivity();
            return;
        }

        // TapTap渠道必须检查用户是否已登录
        Log.i("LoginActivity", "Checking login status: isLoggedIn=" + tokenStorage.isLoggedIn());
        // Returns before the spinner is shown, so no dialog is left waiting when the stored login
        // is missing.
        if (!tokenStorage.isLoggedIn()) {
            Log.e("LoginActivity", "User not logged in when checking anti-addiction");
            Toast.makeText(this, "登录状态异常，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String userId = tokenStorage.getUserId();
        Log.i("LoginActivity", "User ID: " + userId);
        if (userId == null || userId.isEmpty()) {
            // A login without a user id skips the compliance check entirely and enters the main
            // screen.
            Log.w("LoginActivity", "User logged in but no user ID, going to MainActivity");
            goToMainActivity();
            return;
        }

        Log.i("LoginActivity", "Starting anti-addiction check for user: " + userId);
        // 显示等待提示
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Non-cancelable so only a compliance callback, via dismissProgressDialog, can hide
            // it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage("正在检查防沉迷状态...");
        // The dialog is reused across repeated checks, so it is shown only if it is not already
        // visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The outcome arrives later through onProceed or one of the limit, exit, real-name or
        // timeout callbacks, each of which hides this dialog.
        complianceManager.startCheck(this, userId);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the destroyed window.
        dismissProgressDialog();
        // The shared compliance manager no longer hands its results to this destroyed screen.
        if (complianceManager.callback == this) {
            complianceManager.callback = null;
        }
    }
}
