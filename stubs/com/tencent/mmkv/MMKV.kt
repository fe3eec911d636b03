// Stand-in for Tencent's MMKV, whose native library cannot load on the JVM: the values are kept
// for real in the app's SharedPreferences. Like MMKV it refuses to work before initialize().
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val store: SharedPreferences) {

    fun getLong(key: String, defaultValue: Long) = store.getLong(key, defaultValue)
    fun getInt(key: String, defaultValue: Int) = store.getInt(key, defaultValue)
    fun getString(key: String, defaultValue: String?): String? = store.getString(key, defaultValue)
    fun getBoolean(key: String, defaultValue: Boolean) = store.getBoolean(key, defaultValue)
    fun getFloat(key: String, defaultValue: Float) = store.getFloat(key, defaultValue)

    /**
     * Each put only stages the value on a new editor of the preferences and returns it, so nothing
     * is stored unless the caller applies or commits it, unlike MMKV, whose put methods write at
     * once.
     */
    fun putLong(key: String, value: Long): SharedPreferences.Editor = store.edit().putLong(key, value)
    fun putInt(key: String, value: Int): SharedPreferences.Editor = store.edit().putInt(key, value)
    fun putString(key: String, value: String?): SharedPreferences.Editor = store.edit().putString(key, value)
    fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor = store.edit().putBoolean(key, value)
    fun putFloat(key: String, value: Float): SharedPreferences.Editor = store.edit().putFloat(key, value)

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val app = context ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return MMKV(app.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }
    }
}
