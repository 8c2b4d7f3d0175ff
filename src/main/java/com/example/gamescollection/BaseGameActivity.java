/*
 * Base for game screens that ties TokenStorage and the shared AntiAddictionManager to the activity
 * lifecycle. onCreate installs the activity as the listener for both. onResume starts a compliance
 * check for TapTap channels when the login is valid, and onDestroy detaches the singleton's
 * callback. Blocking compliance outcomes, an exit and a logout all open LoginActivity in a fresh
 * task and finish this screen; a stopped real-name check starts the check again.
 */
package com.example.gamescollection;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.teldaren.ChannelHelper;
import base.BaseActivity;

/**
 * 基础游戏 Activity，统一处理 TapTap 登录和防沉迷回调
 */
public abstract class BaseGameActivity extends BaseActivity 
        implements TokenStorage.AuthListener, AntiAddictionManager.AntiAddictionCallback {
    
    private static final String TAG = "BaseGameActivity";
    
    public TokenStorage tokenStorage;
    public AntiAddictionManager complianceManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 初始化管理器
        tokenStorage = new TokenStorage(this);
        // logout notifies this listener, so onLogout here runs at the end of
        // tokenStorage.logout().
        tokenStorage.listener = this;
        
        complianceManager = AntiAddictionManager.getInstance();
        // The manager is a process-wide singleton, so the most recently created game activity
        // takes over its callback.
        complianceManager.callback = this;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // TapTap 渠道需要进行防沉迷检查
        String channel = ChannelHelper.getChannel(this);
        // Runs on every resume, so coming back to the screen repeats the check. Both channel names
        // qualify, and a missing or expired session skips the check.
        if (("taptap".equals(channel) || "taptap-skip".equals(channel)) && tokenStorage.isLoggedIn()) {
            String userId = tokenStorage.getUserId();
            if (userId != null && !userId.isEmpty()) {
                complianceManager.startCheck(this, userId);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 单例不再把回调交给已销毁的 Activity
        if (complianceManager.callback == this) {
            complianceManager.callback = null;
        }
    }
    
    /**
     * 跳转到登录界面
     */
    public final void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back on the login
        // screen cannot return to a game.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    
    // ========== TokenStorage.AuthListener 实现 ==========
    
    @Override
    public void onLoginSuccess() {
        Log.i(TAG, "onLoginSuccess called");
    }
    
    @Override
    public void onLoginFailed(String error) {
        Log.i(TAG, "onLoginFailed: " + error);
    }
    
    @Override
    public void onLoginCancelled() {
        Log.i(TAG, "onLoginCancelled");
        // 登录被取消
    }
    
    @Override
    public void onLogout() {
        Log.i(TAG, "onLogout called");
        // 退出登录后跳转到登录界面
        startLoginActivity();
        finish(); // 结束当前游戏 Activity
    }
    
    // ========== AntiAddictionCallback 实现 ==========
    
    @Override
    public void onTimeout() {
        // The screen stays open after a timeout, so the user can retry.
        Toast.makeText(this, "防沉迷检查失败: 防沉迷检查超时，请重试", Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onRealNameStopped(String description) {
        Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
        // 实名认证已停止,重新进行防沉迷认证
        if (tokenStorage.isLoggedIn()) {
            String userId = tokenStorage.getUserId();
            if (userId != null && !userId.isEmpty()) {
                // Called from inside a result callback: startCheck arms a new timer and reuses the
                // proxy that is already registered.
                complianceManager.startCheck(this, userId);
            }
        }
    }
    
    @Override
    public void onSwitchAccount() {
        // 用户选择切换账号
        tokenStorage.logout(); // 会触发 onLogout() 回调，由其处理界面跳转
        Toast.makeText(this, "请切换账号", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onExited() {
        // 用户退出防沉迷
        Toast.makeText(this, "防沉迷认证已退出", Toast.LENGTH_SHORT).show();
        // 返回到登录界面
        startLoginActivity();
        finish();
    }
    
    @Override
    public void onPeriodRestricted(String description) {
        // 当前时间无法进行游戏
        Toast.makeText(this, description, Toast.LENGTH_LONG).show();
        // 跳转到登录界面
        startLoginActivity();
        finish();
    }
    
    @Override
    public void onDurationLimited(String description) {
        // 游戏时长已用完
        Toast.makeText(this, description, Toast.LENGTH_LONG).show();
        // 跳转到登录界面
        startLoginActivity();
        finish();
    }
    
    @Override
    public void onAgeLimited(String description) {
        // 因年龄限制无法进入游戏
        Toast.makeText(this, description, Toast.LENGTH_LONG).show();
        // 跳转到登录界面
        startLoginActivity();
        finish();
    }
    
    @Override
    public void onProceed() {
        // 防沉迷认证通过,继续游戏
    }
}
