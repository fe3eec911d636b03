/*
 * Shows an error message in a titleless dialog built from the shared retry_dialog layout, with the
 * title fixed to the error label and only an OK button, which cancels it. msgId is a string
 * resource id; it is saved under "messageId" and restored in onCreateView, so a recreated dialog
 * keeps its message.
 */
package com.dalrotia.amadeuscheckout.views.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalrotia.amadeuscheckout.R

internal class ErrorDialog(private var msgId: Int = 0) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.retry_dialog, container, false)
        val okButton = rootView.findViewById<Button>(R.id.dialog_positive_btn)
        okButton.setText(android.R.string.ok)
        okButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dialog!!.cancel()
            }
        })
        // Restores the message id before it is applied below; without this a recreated dialog
        // would fall back to the default of 0.
        if(savedInstanceState != null){
            msgId = savedInstanceState.getInt("messageId")
        }
        val cancelBtn = rootView.findViewById<Button>(R.id.dialog_negative_btn)
        // The layout carries a negative button used by RetryDialog; it is hidden here so OK is the
        // only action.
        cancelBtn.visibility = View.GONE
        rootView.findViewById<TextView>(R.id.dialog_message).setText(msgId)
        rootView.findViewById<TextView>(R.id.dialog_title).setText(R.string.am_label_error)
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("messageId", msgId)
        super.onSaveInstanceState(outState)
    }
}
