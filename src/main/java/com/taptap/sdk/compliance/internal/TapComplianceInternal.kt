/*
 * Runs the anti-addiction check as one state machine in a singleton. startup fetches the user's
 * identity. A verified identity goes straight to checkPlay; otherwise an authorization dialog
 * opens, and verifyByHand or verifyWithTapTap later feed the answer into verified, which resumes
 * checkPlay. checkPlay either reports 500 or opens a health reminder with a restriction code.
 * activity, userId, dialog and callback are shared by all steps. Any failed call ends in fail,
 * which closes the dialog and reports 1200, and startup or exit cancel the compliance scope's
 * coroutines.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.Toast
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.ComplianceConfig
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.request.IdentityVerifyRequestParams
import com.taptap.sdk.compliance.extensions.dispatchMain
import com.taptap.sdk.compliance.extensions.runAsync
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.compliance.widget.dialog.HealthReminderDialog
import com.taptap.sdk.compliance.widget.dialog.TapAuthorizationDialog
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import org.json.JSONObject

/**
 * SupervisorJob keeps one failed child from cancelling the whole scope, so cancelChildren can stop
 * a check and the scope stays usable for the next one.
 */
private val complianceScope = CoroutineScope(SupervisorJob())

internal fun getComplianceScope(): CoroutineScope = complianceScope

/**
 * The check: identity known (or verified through a dialog) -> config -> check-play -> a result.
 */
object TapComplianceInternal {
    private const val TAG = "TapCompliance"
    private const val CONFIG = "anti-addiction/v1/config"
    private const val IDENTITY = "anti-addiction/v1/identity"
    private const val VERIFY = "anti-addiction/v1/identity/verify"
    private const val VERIFY_TAPTAP = "anti-addiction/v1/identity/taptap"
    private const val CHECK_PLAY = "anti-addiction/v1/check-play"
    /**
     * The verifyState value that counts as verified; any other value means not verified.
     */
    private const val VERIFIED = "success"

    internal const val LOGIN_SUCCESS = 500
    internal const val EXITED = 1000
    internal const val SWITCH_ACCOUNT = 1001
    internal const val PERIOD_RESTRICT = 1030
    internal const val DURATION_LIMIT = 1050
    internal const val AGE_LIMIT = 1100
    internal const val NETWORK_ERROR = 1200
    internal const val REAL_NAME_STOP = 9002

    /** The user being checked; sent as user_identifier. */
    @Volatile
    var userId: String = ""

    /**
     * Stored by init. The only field read from it is region, which TapComplianceNetApi uses to
     * choose the host.
     */
    internal var options: TapTapSdkOptions? = null
    internal var callback: TapTapComplianceCallback? = null
    /**
     * The screen that dialogs open on. Only startup sets it, and checkPlay depends on it through
     * activity!!.
     */
    internal var activity: Activity? = null
    /**
     * The one dialog that startup, exit, verified and fail close. showDialog replaces this
     * reference without closing any earlier dialog.
     */
    private var dialog: Dialog? = null

    fun init(context: Context, options: TapTapSdkOptions) {
        this.options = options
    }

    /** Drops a running check and its dialog, then checks [userId]. */
    internal fun startup(activity: Activity, userId: String) {
        // Cancels the coroutines of any earlier check and closes its dialog. The current user is
        // then cleared until checkPlay sets a new one.
        getComplianceScope().coroutineContext.cancelChildren()
        dismissDialog()
        this.activity = activity
        this.userId = userId
        UserModel.currentUser = null
        runAsync {
            // A failed call goes to fail, which reports 1200. An unverified identity waits in the
            // dialog for the user to act.
            val state = TapComplianceApi.get<IdentityVerifyState>(IDENTITY)
                .getOrElse { return@runAsync fail(it) }
            if (state.verifyState == VERIFIED) {
                checkPlay(state)
            } else {
                dispatchMain { showDialog(TapAuthorizationDialog(activity)) }
            }
        }
    }

    internal fun exit() {
        getComplianceScope().coroutineContext.cancelChildren()
        dismissDialog()
        UserModel.currentUser = null
        result(EXITED, null)
    }

    private suspend fun checkPlay(state: IdentityVerifyState) {
        val user = UserModel(state.accessToken, state.ageLimit)
        // Set before the config call, so it stays set even if a later call fails.
        UserModel.currentUser = user
        val config = TapComplianceApi.get<ComplianceConfig>(CONFIG).getOrElse { return fail(it) }
        val play = TapComplianceApi.get<CheckPlayResult>(CHECK_PLAY).getOrElse { return fail(it) }
        // The server's clock from its last answer, in epoch seconds, so the range check does not
        // depend on the device clock.
        val now = getNetApi().serverTime
        dispatchMain {
            // Any remaining play time lets the user in. Otherwise, with a config ageLimit of 12, a
            // user whose ageLimit is 8 gets 1100. A user with 16 and a range of 1000 to 2000 gets
            // 1030 at now 2500 or when there is no range, and 1050 at now 1500.
            if (play.remainTime > 0) {
                result(LOGIN_SUCCESS, emptyMap())
            } else {
                val range = config.local.timeRange
                val code = when {
                    user.ageLimit < config.ageLimit -> AGE_LIMIT
                    range == null || now < range.start || now >= range.end -> PERIOD_RESTRICT
                    else -> DURATION_LIMIT
                }
                // Restriction codes go to the dialog instead of to result.
                showDialog(HealthReminderDialog(activity!!, code, play.title, play.description))
            }
        }
    }

    /** Verifies the real name by hand (RealNameVerifyDialog). */
    internal fun verifyByHand(name: String, idCard: String) {
        runAsync {
            val body = TapJson.json.encodeToString(IdentityVerifyRequestParams.serializer(), IdentityVerifyRequestParams(name, idCard))
            verified(TapComplianceApi.post<IdentityVerifyState>(VERIFY, bodyJson = body).getOrElse { return@runAsync fail(it) })
        }
    }

    /** Verifies the real name with the TapTap account (TapAuthorizationDialog). */
    internal fun verifyWithTapTap() {
        // activity is set only by startup; before that, the call does nothing.
        val activity = activity ?: return
        val service = ServiceManager.getService(LoginService::class.java)
        if (service == null) {
            TapLogger.loge(TAG, "LoginService not registered")
            return
        }
        service.authorizeWithScopes(activity, arrayOf("compliance"), object : TapTapCallback<AccessToken> {
            override fun onSuccess(result: AccessToken) {
                runAsync {
                    // Sends the token's kid field under access_token.
                    val body = JSONObject().put("access_token", result.kid).toString()
                    verified(TapComplianceApi.post<IdentityVerifyState>(VERIFY_TAPTAP, bodyJson = body).getOrElse { return@runAsync fail(it) })
                }
            }

            // Cancel and failure only log: the authorization dialog stays open and no code is
            // reported.
            override fun onCancel() {
                TapLogger.logi(TAG, "TapTap authorization cancelled")
            }

            override fun onFail(exception: TapTapException) {
                TapLogger.loge(TAG, "TapTap authorization failed: ${exception.message}")
            }
        }, AccessToken::class.java)
    }

    private suspend fun verified(state: IdentityVerifyState) {
        // On success the dialog closes first, then the check goes on as if the identity had been
        // verified at startup. On failure the dialog stays open, so the user can correct the
        // entry.
        if (state.verifyState == VERIFIED) {
            dispatchMain { dismissDialog() }
            checkPlay(state)
        } else {
            dispatchMain { Toast.makeText(activity, "实名认证失败，请核对姓名和身份证号", Toast.LENGTH_SHORT).show() }
        }
    }

    private suspend fun fail(e: Throwable) {
        TapLogger.loge(TAG, "Compliance call failed: ${e.message}")
        dispatchMain {
            dismissDialog()
            // The exception message goes out as description; a failure with no message gets a
            // fixed text instead.
            result(NETWORK_ERROR, mapOf("description" to (e.message ?: "network error")))
        }
    }

    internal fun showDialog(dialog: Dialog) {
        this.dialog = dialog
        dialog.show()
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        // Cleared so that a later dismiss does nothing.
        dialog = null
    }

    /** Reports [code] to the registered callback; call on the main thread. */
    internal fun result(code: Int, extra: Map<String, Any>?) {
        TapLogger.logi(TAG, "Compliance result $code $extra")
        // Runs on the calling thread, and the code is dropped when no callback is registered.
        callback?.onComplianceResult(code, extra)
    }
}
