/*
 * Shows a horizontally scrolling list of payment methods passed in through the fragment arguments,
 * and reports the one the user picks to the host. newInstance stores the list in a Bundle and
 * onCreate reads it back, while onAttach captures the host as the selection listener. onCreateView
 * then hands both to PaymentMethodsListAdapter, and because onAttach runs before onCreateView, the
 * listener is set by the time the adapter needs it.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod
import com.dalrotia.amadeuscheckout.views.adapters.PaymentMethodsListAdapter
import java.util.ArrayList

class PaymentMethodListFragment : Fragment() {
    /**
     * Stays empty unless the arguments hold at least one method, so an empty list in the bundle
     * leaves the adapter with no items.
     */
    private var paymentMethods: List<PaymentMethod> = listOf()

    interface OnPaymentMethodSelected {
        fun onPaymentMethodSelected(paymentMethod: PaymentMethod)
    }

    private lateinit var listener: OnPaymentMethodSelected

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host does not implement the callback, rather than later when
        // the adapter is built with it.
        this.listener =
            context as? OnPaymentMethodSelected ?: throw ClassCastException("$context must implement OnPaymentMethodSelected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in newInstance, and a fragment created without those
        // arguments throws here.
        val paymentMethodsList: ArrayList<PaymentMethod> =
            arguments?.getParcelableArrayList<PaymentMethod>("paymentMethods") ?: throw NullPointerException()
        if (!paymentMethodsList.isEmpty()) {
            this.paymentMethods = paymentMethodsList.toList()
        }
    }

    companion object {
        fun newInstance(paymentMethods: ArrayList<PaymentMethod>): PaymentMethodListFragment {
            return PaymentMethodListFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("paymentMethods", paymentMethods)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.payment_methods_list, container, false)
        val context = this.activity as Context
        val list = view.findViewById<RecyclerView>(R.id.payment_methods)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        list.layoutManager = layoutManager

        list.adapter = PaymentMethodsListAdapter(this.paymentMethods, listener)

        Log.d("Fragment", "OnCreateView called")

        return view
    }

    fun setVisibility(visibility: Int) {
        // The view is null before onCreateView and after the view is destroyed, so a call at those
        // times changes nothing.
        val list = this.view?.findViewById<RecyclerView>(R.id.payment_methods)
        list?.visibility = visibility
    }
}
