/*
 * Wraps one flight row, finding its four text views once at construction. bind fills the departure
 * and arrival airports and dates from the given flight, replacing whatever a recycled row showed
 * before.
 */
package com.dalrotia.amadeuscheckout.views.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotia.amadeuscheckout.AMFlight
import com.dalrotia.amadeuscheckout.R

class FlightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val departureAirport: TextView = itemView.findViewById(R.id.airport_from)
    val arrivalAirport: TextView = itemView.findViewById(R.id.airport_to)
    val departureDate: TextView = itemView.findViewById(R.id.departure_date)
    val arrivalDate: TextView = itemView.findViewById(R.id.arrival_date)

    fun bind(flight: AMFlight) {
        departureAirport.text = flight.departureAirport
        departureDate.text = flight.departureDate
        arrivalAirport.text = flight.arrivalAirport
        arrivalDate.text = flight.arrivalDate
    }
}
