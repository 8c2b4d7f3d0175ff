/*
 * A restriction dialog with two ways out. Switching account reports SWITCH_ACCOUNT with no extras.
 * Exiting reports the dialog's own code with its description. Each button dismisses the dialog
 * before the result goes to TapComplianceInternal.
 */
package com.taptap.sdk.compliance.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.teldaren.LinkClickListener
import com.taptap.sdk.compliance.extensions.setColumnContent
import com.taptap.sdk.compliance.internal.TapComplianceInternal

/**
 * Tells a restriction ([code]: 1030, 1050 or 1100); exit reports it, switch account reports 1001.
 */
class HealthReminderDialog(
    activity: Activity,
    private val code: Int,
    private val title: String,
    private val description: String,
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setColumnContent {
            addView(TextView(context).apply { text = title })
            addView(TextView(context).apply { text = description })
            addView(Button(context).apply {
                text = "切换账号"
                setOnClickListener(LinkClickListener(this@HealthReminderDialog, 2))
            })
            addView(Button(context).apply {
                text = "退出游戏"
                setOnClickListener {
                    // Dismissed first, so the dialog is already gone when the result is handled.
                    dismiss()
                    // For code 1050 the result is 1050 with {description=<the text shown>}; the
                    // title is not sent.
                    TapComplianceInternal.result(code, mapOf("description" to description))
                }
            })
        }
    }

    companion object {
        /** Switches account. */
        @JvmStatic
        fun onSwitchAccountClick(dialog: HealthReminderDialog, v: View) {
            dialog.dismiss()
            // Unlike exit, no description travels with this result.
            TapComplianceInternal.result(TapComplianceInternal.SWITCH_ACCOUNT, null)
        }
    }
}
