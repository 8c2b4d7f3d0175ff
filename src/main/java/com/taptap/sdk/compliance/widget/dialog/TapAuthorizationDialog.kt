package com.taptap.sdk.compliance.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.teldaren.LinkClickListener
import app.teldaren.LoginOptionClickListener
import com.taptap.sdk.compliance.extensions.fixHoloThemeIssue
import com.taptap.sdk.compliance.extensions.hideNavBar
import com.taptap.sdk.compliance.internal.TapComplianceInternal

/**
 * Asks an unverified user for the real name: with the TapTap account or by hand.
 */
class TapAuthorizationDialog(private val activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }
        root.addView(TextView(context).apply { text = "实名认证" })
        root.addView(TextView(context).apply { text = "根据国家相关规定，游戏用户需完成实名认证后才能进入游戏" })
        root.addView(Button(context).apply {
            text = "使用TapTap账号快速认证"
            setOnClickListener(LoginOptionClickListener(2, this@TapAuthorizationDialog))
        })
        root.addView(TextView(context).apply {
            text = "手动输入实名信息"
            setOnClickListener(LinkClickListener(this@TapAuthorizationDialog, 3))
        })
        setContentView(root)
        fixHoloThemeIssue()
        window?.hideNavBar()
    }

    companion object {
        /** Verifies with the TapTap account. */
        @JvmStatic
        fun c(dialog: TapAuthorizationDialog, v: View) {
            TapComplianceInternal.verifyWithTapTap()
        }

        /** Verifies by hand: the real-name dialog replaces this one. */
        @JvmStatic
        fun b(dialog: TapAuthorizationDialog, v: View) {
            dialog.dismiss()
            TapComplianceInternal.showDialog(RealNameVerifyDialog(dialog.activity))
        }
    }
}
