package com.dalrotia.amadeuscheckout.datamodel

import o3.g_2

/**
 * The only property, so equality rests solely on callbackScheme; it has no default and must always
 * be supplied.
 */
internal data class AppScheme(@field:g_2(name = "app_callback_scheme") var callbackScheme: String)
