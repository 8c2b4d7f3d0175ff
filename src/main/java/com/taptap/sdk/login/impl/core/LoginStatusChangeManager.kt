/*
 * Watches a login state flow and broadcasts selected states as integer action codes to every
 * registered TapTapLoginCallback. startObserving collects the flow on the main dispatcher, maps
 * each state through mapStateToAction and passes any non-null code to notifyLoginStatusChange. The
 * object holds one observer job and one shared callback list for the whole process.
 */
package com.taptap.sdk.login.impl.core

import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.impl.statemachine.state.LoginState
import com.taptap.sdk.login.impl.statemachine.state.LoginStateManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object LoginStatusChangeManager {
    
    /**
     * Copy-on-write: forEach walks a snapshot, so a callback registered or removed during a
     * notification only changes later notifications.
     */
    private val loginCallbacks = CopyOnWriteArrayList<TapTapLoginCallback>()
    private var stateObserverJob: Job? = null
    
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    
    /**
     * 开始监听状态管理器的状态变化
     */
    fun startObserving(stateManager: LoginStateManager) {
        // Cancelling the previous job keeps a single collector, so calling this again, even with
        // the same manager, does not deliver each state twice.
        stateObserverJob?.cancel()
        
        stateObserverJob = coroutineScope.launch {
            stateManager.stateFlow.collect { state ->
                mapStateToAction(state)?.let { action ->
                    notifyLoginStatusChange(action)
                }
            }
        }
    }
    
    /**
     * 将状态映射到对应的 action
     */
    internal fun mapStateToAction(state: LoginState): Int? {
        // For example, a Failed state maps to 200002. Any state other than these four yields null
        // and is not forwarded.
        return when (state) {
            is LoginState.Success -> 200001
            is LoginState.Failed -> 200002
            is LoginState.Cancelled -> 200003
            is LoginState.LoggedOut -> 200004
            else -> null // 其他状态不通知
        }
    }
    
    // ========== 登录状态变化通知相关方法 ==========
    
    /**
     * 通知登录状态变化
     * @param action 登录状态动作
     */
    internal fun notifyLoginStatusChange(action: Int) {
        loginCallbacks.forEach { callback ->
            try {
                // A callback that throws only has its stack trace printed, and the remaining
                // callbacks are still called.
                callback.onLoginStatusChange(action)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 注册登录状态回调
     */
    fun registerLoginCallback(callback: TapTapLoginCallback) {
        // Duplicates are found by equality, so registering the same callback twice still gives one
        // call per change.
        if (!loginCallbacks.contains(callback)) {
            loginCallbacks.add(callback)
        }
    }
    
    /**
     * 取消注册登录状态回调
     */
    fun unregisterLoginCallback(callback: TapTapLoginCallback) {
        // Removing a callback that was never registered does nothing.
        loginCallbacks.remove(callback)
    }
}
