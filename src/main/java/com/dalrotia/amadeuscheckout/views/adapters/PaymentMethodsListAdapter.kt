/*
 * Lists the allowed payment methods for selection: each row shows a name and a logo, and a tap
 * passes that method to the listener. The method is stored in the row's tag on every bind, and one
 * shared click listener reads it back from the tapped view, so tag and click listener must be set
 * together.
 */
package com.dalrotia.amadeuscheckout.views.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.Constants
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.dalrotia.amadeuscheckout.views.fragments.PaymentMethodListFragment

class PaymentMethodsListAdapter(private val allowedPaymentMethods: List<PaymentMethod>?, private val listener: PaymentMethodListFragment.OnPaymentMethodSelected?) : RecyclerView.Adapter<PaymentMethodsListAdapter.PaymentMethodsViewHolder>() {

    /**
     * The cast depends on the tag set in onBindViewHolder; with no listener, taps are ignored.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        val item = v.tag as PaymentMethod
        listener?.onPaymentMethodSelected(item)
    }

    val TAG = "MOPAdapter"

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return allowedPaymentMethods?.size ?: 0
    }

    override fun onBindViewHolder(holder: PaymentMethodsViewHolder, position: Int) {
        val pMethod = allowedPaymentMethods?.get(position)
        holder.bind(pMethod)
        holder.itemView.tag = pMethod
        holder.itemView.setOnClickListener(onClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return PaymentMethodsViewHolder(inflater, parent)
    }

    inner class PaymentMethodsViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.payment_method, parent, false)) {
        
        private var aPaymentMethodName: TextView? = null
        private var aPaymentMethodLogo: ImageView? = null

        init {
            aPaymentMethodLogo = itemView.findViewById(R.id.payment_method_image)
            aPaymentMethodName = itemView.findViewById(R.id.payment_method_name)
        }

        fun bind (paymentMethod: PaymentMethod?) {
            Log.d(TAG, "Binding to text $paymentMethod")
            // The shown name is the type's methodName when that is non-empty, else the label; for
            // example an empty methodName with label "x" shows "x".
            aPaymentMethodName?.text = if (paymentMethod!!.type.methodName.isNotEmpty()) paymentMethod.type.methodName else paymentMethod.label
            // The logo is keyed by label, not by type, and labels missing from the map get the
            // generic vendor drawable.
            aPaymentMethodLogo?.setImageResource(Constants.MOP_IMAGE_MAP[paymentMethod!!.label] ?: R.drawable.vendor_generic)
            // Reuses the name just shown as the logo's content description.
            aPaymentMethodLogo?.contentDescription = aPaymentMethodName?.text
        }
    }
}
