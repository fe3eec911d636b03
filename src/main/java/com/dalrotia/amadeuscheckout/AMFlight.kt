package com.dalrotia.amadeuscheckout

/**
 * Describes information related to a flight.
 *
 * @property departureAirport       Departure airport code
 * @property arrivalAirport         Arrival airport code
 * @property departureDate          Departure date in YYYY-MM-DD format
 * @property arrivalDate            Arrival date in YYYY-MM-DD format
 */
class AMFlight(
    val departureAirport: String,
    val arrivalAirport: String,
    val departureDate: String,
    val arrivalDate: String
)
