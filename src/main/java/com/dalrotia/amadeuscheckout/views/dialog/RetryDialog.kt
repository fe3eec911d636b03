/*
 * Shows a titleless message dialog whose positive and negative button clicks are forwarded to a
 * RetryDialogListener supplied by the hosting context. It is built through newInstance, which sets
 * its fields directly rather than through arguments. retainInstance keeps the same instance, and
 * with it those fields, across configuration changes. onStart makes the dialog non-cancelable, so
 * back presses and outside touches do not close it, and closing it is left to the listener.
 */
package com.dalrotia.amadeuscheckout.views.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalrotia.amadeuscheckout.R

class RetryDialog : DialogFragment() {

    internal interface RetryDialogListener {
        fun onDialogPositiveClick(dialog: DialogFragment)
        fun onDialogNegativeClick(dialog: DialogFragment)
    }

    private lateinit var listener: RetryDialogListener

    var identifier: String = ""
    /**
     * title is a string resource id, while message is literal text; positiveButtonText is also a
     * resource id and defaults to the platform OK label.
     */
    var title: Int = 0
    var message: String = ""
    var positiveButtonText: Int = android.R.string.ok

    companion object {

        fun newInstance(id: String, title: Int, msg: String = "", positiveButtonText: Int) : RetryDialog {
            val dialog = RetryDialog()
            dialog.identifier = id
            dialog.title = title
            dialog.message = msg
            dialog.positiveButtonText = positiveButtonText
            return dialog
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The hosting context must implement RetryDialogListener; a failed cast is rethrown
            // with a message naming that context.
            listener = context as RetryDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException((context.toString() +
                    " must implement RetryDialogListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that the instance, with the values newInstance assigned, is
        // kept when the activity is recreated.
        retainInstance = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.retry_dialog, container, false)
        val okButton = rootView.findViewById<Button>(R.id.dialog_positive_btn)
        okButton.setText(positiveButtonText)
        okButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                listener.onDialogPositiveClick(this@RetryDialog)
            }
        })
        val cancelButton = rootView.findViewById<Button>(R.id.dialog_negative_btn)
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener.onDialogNegativeClick(this@RetryDialog)
            }
        })
        cancelButton.setBackgroundColor(Color.TRANSPARENT)
        rootView.findViewById<TextView>(R.id.dialog_message).setText(message)
        rootView.findViewById<TextView>(R.id.dialog_title).setText(title)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog exists by then; after this, neither outside touches
        // nor the back button close it.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
    }
}
