/*
 * The first real-name prompt, with two routes. The TapTap button starts verifyWithTapTap. The
 * manual link swaps this dialog for a RealNameVerifyDialog on the same activity. The activity is
 * kept as a property so the static click handler can build the next dialog from it.
 */
package com.taptap.sdk.compliance.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.teldaren.LinkClickListener
import app.teldaren.LoginOptionClickListener
import com.taptap.sdk.compliance.extensions.setColumnContent
import com.taptap.sdk.compliance.internal.TapComplianceInternal

/**
 * Asks an unverified user for the real name: with the TapTap account or by hand.
 */
class TapAuthorizationDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setColumnContent {
            addView(TextView(context).apply { text = "实名认证" })
            addView(TextView(context).apply { text = "根据国家相关规定，游戏用户需完成实名认证后才能进入游戏" })
            addView(Button(context).apply {
                text = "使用TapTap账号快速认证"
                setOnClickListener(LoginOptionClickListener(2, this@TapAuthorizationDialog))
            })
            addView(TextView(context).apply {
                text = "手动输入实名信息"
                setOnClickListener(LinkClickListener(this@TapAuthorizationDialog, 3))
            })
        }
    }

    companion object {
        /** Verifies with the TapTap account. */
        @JvmStatic
        fun onTapTapVerifyClick(dialog: TapAuthorizationDialog, v: View) {
            // This dialog is not dismissed here, so it stays behind while the TapTap verification
            // runs.
            TapComplianceInternal.verifyWithTapTap()
        }

        /** Verifies by hand: the real-name dialog replaces this one. */
        @JvmStatic
        fun onManualVerifyClick(dialog: TapAuthorizationDialog, v: View) {
            // Dismissed before the next dialog is shown, so only one prompt is on screen.
            dialog.dismiss()
            // Built on the stored activity rather than the dialog's context, since
            // RealNameVerifyDialog takes an Activity.
            TapComplianceInternal.showDialog(RealNameVerifyDialog(dialog.activity))
        }
    }
}
