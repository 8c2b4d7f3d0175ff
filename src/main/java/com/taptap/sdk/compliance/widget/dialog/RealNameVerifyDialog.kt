/*
 * A form that collects a name and an ID-card number and passes them to
 * TapComplianceInternal.verifyByHand. The two fields are created in onCreate and read by the
 * static onSubmitClick. Closing dismisses the dialog and reports REAL_NAME_STOP, while a submit
 * leaves the dialog open.
 */
package com.taptap.sdk.compliance.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.teldaren.ButtonClickListener
import app.teldaren.LoginOptionClickListener
import com.taptap.sdk.compliance.extensions.setColumnContent
import com.taptap.sdk.compliance.internal.TapComplianceInternal

/**
 * Real-name verification by hand: name and ID-card number.
 */
class RealNameVerifyDialog(activity: Activity) : Dialog(activity) {
    /**
     * Set only in onCreate; reading either field before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nameInput: EditText
    private lateinit var idCardInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setColumnContent {
            addView(TextView(context).apply {
                text = "关闭"
                setOnClickListener(LoginOptionClickListener(1, this@RealNameVerifyDialog))
            })
            addView(TextView(context).apply { text = "实名认证" })
            nameInput = EditText(context).apply { hint = "请输入真实姓名" }
            idCardInput = EditText(context).apply { hint = "请输入身份证号" }
            addView(nameInput)
            addView(idCardInput)
            addView(Button(context).apply {
                text = "提交"
                setOnClickListener(ButtonClickListener(this@RealNameVerifyDialog, 2))
            })
        }
    }

    companion object {
        /** Submits name and ID-card number; an empty field is told, not sent. */
        @JvmStatic
        fun onSubmitClick(dialog: RealNameVerifyDialog, v: View) {
            // Trimmed, so a field of only spaces counts as empty and is rejected.
            val name = dialog.nameInput.text.toString().trim()
            val idCard = dialog.idCardInput.text.toString().trim()
            // If either field is empty, a toast is shown and nothing is sent, and the dialog stays
            // open for another try.
            if (name.isEmpty() || idCard.isEmpty()) {
                Toast.makeText(dialog.context, "请输入姓名和身份证号", Toast.LENGTH_SHORT).show()
                return
            }
            // This call does not dismiss the dialog.
            TapComplianceInternal.verifyByHand(name, idCard)
        }

        /** Closes without verifying. */
        @JvmStatic
        fun onCancelClick(dialog: RealNameVerifyDialog, v: View) {
            dialog.dismiss()
            // Cancelling is reported as REAL_NAME_STOP with a fixed description.
            TapComplianceInternal.result(TapComplianceInternal.REAL_NAME_STOP, mapOf("description" to "实名认证已取消"))
        }
    }
}
