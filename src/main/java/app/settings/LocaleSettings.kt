/*
 * Persists the chosen language and country as strings, defaulting to empty.
 */
package app.settings

object LocaleSettings {
  var language by PreferenceFactory.newPreference("language", "")
  var country by PreferenceFactory.newPreference("country", "")
}
