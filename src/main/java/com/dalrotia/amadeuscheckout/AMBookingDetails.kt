package com.dalrotia.amadeuscheckout

/**
 * This class holds booking details.
 *
 * It includes the passenger list as an array of strings and the flight list.
 *
 * @property passengersList     passengers list as an array of string
 * @property flightList         list of flight
 */
class AMBookingDetails(val passengersList: Array<String>? = null, val flightList: Array<AMFlight>? = null) {

    /**
     * Secondary constructor providing a passenger list
     *
     * @param passengers    passenger list as an array of string
     */
    constructor(passengers: Array<String>) : this(passengers, null)

    /**
     * Secondary constructor providing a flight list
     *
     * @param flights    flight list as an array of AMFlight
     */
    constructor(flights: Array<AMFlight>) : this(null, flights)
}
