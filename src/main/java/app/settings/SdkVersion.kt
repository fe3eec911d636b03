package app.settings

import android.os.Build

/**
 * Platform checks for the Android API level the app runs on.
 */
object SdkVersion {
    fun isAtLeast17(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
    fun isAtLeast24(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
