/*
 * Creates a PreferenceProperty for a key and default, used with by.
 */
package app.settings

object PreferenceFactory {
  fun <T : Any> newPreference(name: String, defaultValue: T): PreferenceProperty<T> = PreferenceProperty(name, defaultValue)
}
