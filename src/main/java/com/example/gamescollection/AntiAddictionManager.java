/*
 * Runs the TapTap anti-addiction check for one user and turns each SDK result into a call on one
 * AntiAddictionCallback. startCheck does three things in order: it registers a reflective callback
 * proxy once, arms a 10-second main-thread timer, then starts the SDK through reflection. When the
 * SDK reports back, the proxy sends the code to handleComplianceResult, which cancels the timer
 * and picks the callback method. The shared singleton holds the current callback, activity, user
 * id and timer, so the caller must set callback before startCheck. Any failure to reach the SDK
 * falls back to onProceed, so a missing or broken SDK never blocks the player.
 */
package com.example.gamescollection;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;

import app.teldaren.TimeoutRunnable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * TapTap 防沉迷认证管理类
 */
public final class AntiAddictionManager {
    private static final String TAG = "AntiAddictionManager";
    /**
     * Delay in milliseconds before the posted TimeoutRunnable runs if no compliance result arrives
     * first: 10000 ms is 10 seconds.
     */
    private static final int TIMEOUT_DURATION = 10000;
    
    /**
     * Created lazily by getInstance and public, so static helpers such as clearComplianceCallback
     * reach the same object the activities use.
     */
    public static AntiAddictionManager instance;
    
    /**
     * Bound to the main looper, so the timeout task always runs on the UI thread, whichever thread
     * calls startCheck.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending timer, or null when none is armed. cancelTimeout needs this reference to remove
     * it, so replacing the field without cancelling first would leave the old task posted.
     */
    public TimeoutRunnable timeoutTask;
    /**
     * Receives every outcome. The owning activity sets it and clears it when destroyed. While it
     * is null, results are logged and dropped.
     */
    public AntiAddictionCallback callback;
    public Activity activity;
    public String userId;
    public boolean allowTimeoutSuccess = true;
    /**
     * Makes registerComplianceCallback register the proxy with the SDK at most once. It is set
     * only after the reflective call succeeds, and clearComplianceCallback resets it to force a
     * new registration.
     */
    public boolean callbackRegistered = false;
    public int retryCount = 0;

    
    /**
     * For each SDK result, handleComplianceResult calls exactly one of these methods. startCheck
     * calls onProceed directly when the check cannot run.
     */
    public interface AntiAddictionCallback {
        void onProceed(); // 可以继续进入游戏
        void onPeriodRestricted(String description); // 当前时间无法进行游戏
        void onDurationLimited(String description); // 游戏时长已用完
        void onAgeLimited(String description); // 因年龄限制无法进入游戏
        void onRealNameStopped(String description); // 实名认证已取消
        void onTimeout(); // 请求超时，请重试
        void onSwitchAccount(); // 切换账号
        void onExited(); // 用户退出
    }
    
    /**
     * synchronized makes the null check and the creation atomic, so two threads calling at once
     * still share one manager.
     */
    public static synchronized AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }
    
    /**
     * 取消超时定时器
     */
    public final void cancelTimeout() {
        // Does nothing when no timer is armed. Setting the field back to null lets a later call
        // see that nothing is pending.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }
    
    /**
     * 重置处理状态
     */
    public final void resetRetryCount() {
        retryCount = 0;
        Log.i(TAG, "Processing state reset, retryCount reset to 0");
    }
    
    /**
     * 启动防沉迷认证检查
     * @param activity 当前Activity
     * @param userId 用户标识
     */
    public final void startCheck(Activity activity, String userId) {
        // Stored before any early return, so the manager always remembers the latest activity and
        // user even when the check is skipped.
        this.activity = activity;
        this.userId = userId;
        
        // 注册 TapTapCompliance 回调
        registerComplianceCallback();
        
        // Registration runs before the user-id check and outside this try, because
        // registerComplianceCallback catches its own errors. An empty or null id then proceeds at
        // once without starting the SDK.
        try {
            if (userId == null || userId.isEmpty()) {
                Log.w(TAG, "User identifier is null or empty");
                if (callback != null) {
                    callback.onProceed();
                }
                return;
            }
            
            Log.i(TAG, "Starting anti-addiction check for user: " + userId + 
                  ", allowTimeoutSuccess: " + allowTimeoutSuccess + 
                  ", retryCount: " + retryCount);
            
            // 启动超时定时器
            cancelTimeout();
            // Any earlier timer was cancelled just above, so only one is ever posted. The new one
            // fires after TIMEOUT_DURATION unless a compliance result cancels it first.
            timeoutTask = new TimeoutRunnable(0, this);
            handler.postDelayed(timeoutTask, TIMEOUT_DURATION);
            
            // 使用 TapTapCompliance.startup 进行防沉迷认证
            boolean startupSuccess = startAuthentication(activity, userId);
            // A false return means the reflective startup threw. The timer is dropped so it cannot
            // fire later, and the player is let through.
            if (!startupSuccess) {
                cancelTimeout();
                Log.w(TAG, "Anti-addiction authentication bypassed due to SDK issues");
                if (callback != null) {
                    callback.onProceed();
                }
            }
            
        } catch (Exception e) {
            // Same fallback for anything thrown above: no timer is left behind, and the callback
            // is told to proceed.
            cancelTimeout();
            Log.e(TAG, "Failed to start anti-addiction: " + e.getMessage(), e);
            if (callback != null) {
                callback.onProceed();
            }
        }
    }
    
    /**
     * 使用反射调用 TapTapCompliance.startup 方法
     * @param activity 当前Activity
     * @param userId 用户标识
     * @return 是否启动成功
     */
    public static boolean startAuthentication(Activity activity, String userId) {
        // Looks up the static startup(Activity, String) by name and invokes it with a null
        // receiver. Any exception, such as NoSuchMethodException or an InvocationTargetException
        // wrapping an SDK error, becomes false instead of propagating.
        try {
            // 访问 INSTANCE，确保 TapTapCompliance 已加载
            TapTapCompliance compliance = TapTapCompliance.INSTANCE;
            
            // 使用反射调用 startup 方法
            Method startupMethod = TapTapCompliance.class.getMethod("startup", Activity.class, String.class);
            startupMethod.invoke(null, activity, userId); // 静态方法调用传 null
            
            Log.i(TAG, "Anti-addiction authentication started with TapTapCompliance for user: " + userId);
            return true;
            
        } catch (Exception e) {
            Log.w(TAG, "TapTapCompliance startup failed: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 退出防沉迷认证，释放资源
     */
    public static void exitAntiAddiction() {
        // Same reflective pattern as startAuthentication, for the no-argument exit. Failures are
        // only logged, and callbackRegistered is not touched.
        try {
            // 访问 INSTANCE，确保 TapTapCompliance 已加载
            TapTapCompliance compliance = TapTapCompliance.INSTANCE;
            
            // 使用反射调用 exit 方法
            Method exitMethod = TapTapCompliance.class.getMethod("exit");
            exitMethod.invoke(null); // 静态方法调用传 null
            
            Log.i(TAG, "Anti-addiction exited with TapTapCompliance");
            
        } catch (Exception e) {
            Log.w(TAG, "Failed to exit anti-addiction: " + e.getMessage());
        }
    }
    
    /**
     * 注册 TapTapCompliance 回调
     */
    public final void registerComplianceCallback() {
        if (callbackRegistered) {
            Log.i(TAG, "Compliance callback already registered");
            return;
        }
        
        // The proxy is built at runtime, so every method of TapTapComplianceCallback is routed to
        // ComplianceCallbackHandler. If anything here throws, callbackRegistered stays false and
        // the next startCheck tries again.
        try {
            // 访问 INSTANCE，确保 TapTapCompliance 已加载
            TapTapCompliance compliance = TapTapCompliance.INSTANCE;
            
            // 创建回调代理
            Object callbackProxy = Proxy.newProxyInstance(
                TapTapComplianceCallback.class.getClassLoader(),
                new Class[]{TapTapComplianceCallback.class},
                new ComplianceCallbackHandler()
            );
            
            // 调用 registerComplianceCallback 方法
            Method registerMethod = TapTapCompliance.class.getMethod("registerComplianceCallback", TapTapComplianceCallback.class);
            registerMethod.invoke(null, callbackProxy); // 静态方法调用传 null
            
            callbackRegistered = true;
            Log.i(TAG, "TapTapCompliance callback registered successfully");
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to register compliance callback: " + e.getMessage(), e);
        }
    }
    
    /**
     * 清除合规回调注册状态，下次 registerComplianceCallback 重新注册
     */
    public static void clearComplianceCallback() {
        // Goes through getInstance, so it works even before any activity has created the manager.
        // It unregisters nothing from the SDK; it only makes the next registerComplianceCallback
        // register again.
        getInstance().callbackRegistered = false;
        Log.i(TAG, "Compliance callback cleared");
    }
    
    /**
     * 处理 TapTapCompliance 回调
     */
    public final class ComplianceCallbackHandler implements InvocationHandler {
        /**
         * An inner, non-static class, so SDK results reach the enclosing manager's
         * handleComplianceResult and its current callback.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            Log.i(TAG, "Compliance callback invoked: " + methodName);
            
            // Only onComplianceResult with at least two arguments is handled: args[0] is unboxed
            // as the int code and args[1] is cast to the extra map. Any other method is only
            // logged.
            if ("onComplianceResult".equals(methodName) && args != null && args.length >= 2) {
                int complianceCode = (Integer) args[0];
                Map<String, ?> extraInfo = (Map<String, ?>) args[1];
                handleComplianceResult(complianceCode, extraInfo);
            }
            
            return null;
        }
    }
    
    /**
     * 处理合规结果
     */
    private void handleComplianceResult(int code, Map<String, ?> extra) {
        // 取消超时任务
        cancelTimeout();
        
        // Reached only after the timer was cancelled above, so any result, even one with no
        // callback set to receive it, stops the pending timeout.
        Log.i(TAG, "Compliance result received: code=" + code + ", extra=" + (extra != null ? extra.toString() : ""));
        
        if (callback == null) {
            Log.w(TAG, "AntiAddictionCallback is null");
            return;
        }
        
        // 处理回调码
        switch (code) {
            // Codes are matched as plain numbers. Any other value, such as 1300, goes to default
            // and lets the player proceed.
            case 500: // COMPLIANCE_LOGIN_SUCCESS
                Log.i(TAG, "Compliance: LOGIN_SUCCESS - User can proceed");
                callback.onProceed();
                break;
            case 1000: // COMPLIANCE_EXITED
                Log.i(TAG, "Compliance: EXITED - User exited");
                callback.onExited();
                break;
            case 1001: // COMPLIANCE_SWITCH_ACCOUNT
                Log.i(TAG, "Compliance: SWITCH_ACCOUNT - User wants to switch account");
                callback.onSwitchAccount();
                break;
            case 1030: // COMPLIANCE_PERIOD_RESTRICT
                // Uses the toString of extra's "description" value when it is present, else the
                // fixed text. The duration, age and real-name cases below follow the same rule.
                String periodDesc = extra != null && extra.get("description") != null ? 
                    extra.get("description").toString() : "当前时间无法进行游戏";
                Log.i(TAG, "Compliance: PERIOD_RESTRICT - " + periodDesc);
                callback.onPeriodRestricted(periodDesc);
                // The three blocking cases return instead of break. Nothing follows the switch, so
                // both end the method the same way.
                return; // 不继续游戏
            case 1050: // COMPLIANCE_DURATION_LIMIT
                String durationDesc = extra != null && extra.get("description") != null ? 
                    extra.get("description").toString() : "游戏时长已用完";
                Log.i(TAG, "Compliance: DURATION_LIMIT - " + durationDesc);
                callback.onDurationLimited(durationDesc);
                return; // 不继续游戏
            case 1100: // COMPLIANCE_AGE_LIMIT
                String ageDesc = extra != null && extra.get("description") != null ? 
                    extra.get("description").toString() : "因年龄限制无法进入游戏";
                Log.i(TAG, "Compliance: AGE_LIMIT - " + ageDesc);
                callback.onAgeLimited(ageDesc);
                return; // 不继续游戏
            case 1200: // COMPLIANCE_NETWORK_ERROR
                Log.w(TAG, "Compliance: NETWORK_ERROR - Allowing user to proceed");
                callback.onProceed(); // 网络错误时允许继续
                break;
            case 9002: // COMPLIANCE_REAL_NAME_STOP
                String realNameDesc = extra != null && extra.get("description") != null ? 
                    extra.get("description").toString() : "实名认证已取消";
                Log.i(TAG, "Compliance: REAL_NAME_STOP - " + realNameDesc);
                callback.onRealNameStopped(realNameDesc);
                break;
            default:
                Log.w(TAG, "Compliance: Unknown code " + code + ", allowing proceed");
                callback.onProceed(); // 未知状态时允许继续
                break;
        }
    }
}
