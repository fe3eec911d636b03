/*
 * Backs a delegated property with one key in the default MMKV store. Reads choose the typed getter
 * from the default value's runtime type, and writes choose it from the assigned value's type. Only
 * Long, Int, String, Boolean and Float are handled; other types throw IllegalArgumentException.
 */
package app.settings

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class PreferenceProperty<T>(private val name: String, private val defaultValue: T) : ReadOnlyProperty<Any?, T> {
  private val mmkv: MMKV = MMKV.defaultMMKV()

  private fun readValue(key: String, default: Any?): Any {
    return when (default) {
      is Long -> mmkv.getLong(key, default)
      is Int -> mmkv.getInt(key, default)
      is String -> mmkv.getString(key, default) ?: ""
      is Boolean -> mmkv.getBoolean(key, default)
      is Float -> mmkv.getFloat(key, default)
      else -> throw IllegalArgumentException("Preference not support this type")
    }
  }

  private fun writeValue(key: String, value: Any?) {
    when (value) {
      is Long -> mmkv.putLong(key, value).apply()
      is Int -> mmkv.putInt(key, value).apply()
      is String -> mmkv.putString(key, value).apply()
      is Boolean -> mmkv.putBoolean(key, value).apply()
      is Float -> mmkv.putFloat(key, value).apply()
      else -> throw IllegalArgumentException("Preference not support this type")
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun getValue(thisRef: Any?, property: KProperty<*>): T = readValue(name, defaultValue) as T
  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) { writeValue(name, value) }
}
