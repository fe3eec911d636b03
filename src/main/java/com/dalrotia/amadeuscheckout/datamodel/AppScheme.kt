/*
 * Wraps a callback scheme string carried in JSON as app_callback_scheme.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

data class AppScheme(@field:Json(name = "app_callback_scheme") var callbackScheme: String)
