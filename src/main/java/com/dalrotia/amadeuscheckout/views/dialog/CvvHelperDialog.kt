/*
 * Shows a CVV help image in a titleless dialog, with a single OK button that cancels it. It picks
 * the Amex drawable when isAmex is true and the default one otherwise. isAmex is written to the
 * saved state in onSaveInstanceState and read back in onCreateView, so a recreated dialog shows
 * the same image.
 */
package com.dalrotia.amadeuscheckout.views.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.dalrotia.amadeuscheckout.R

internal class CvvHelperDialog(private var isAmex: Boolean = false) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.cvv_helper_dialog, container, false)
        val okButton = rootView.findViewById<Button>(R.id.dialog_positive_btn)
        okButton.setText(android.R.string.ok)
        okButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dialog!!.cancel()
            }
        })
        // A recreated fragment starts from the default isAmex of false, so the saved flag must be
        // read before the image is chosen below.
        if (savedInstanceState != null) {
            isAmex = savedInstanceState.getBoolean("isAmex")
        }
        val imageId = if (isAmex) R.drawable.am_ic_cvv_helper_amex else R.drawable.am_ic_cvv_helper_default
        val imageView = rootView.findViewById<ImageView>(R.id.cvv_helper_image)
        imageView.setImageResource(imageId)
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("isAmex", isAmex)
        super.onSaveInstanceState(outState)
    }
}
