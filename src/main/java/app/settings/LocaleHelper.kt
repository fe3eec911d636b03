/*
 * Builds a Context whose locale comes from the process default Locale, narrowed to zh or en and to
 * TW or US. wrapContext reads both values, then applyLocale uses createConfigurationContext from
 * API 24 and otherwise updates the existing resources in place. Both paths call Locale.setDefault,
 * so later getAppLanguage and getAppCountry calls read the locale just applied. setLocale only
 * writes the pair to LocaleSettings and applies nothing here.
 */
package app.settings

import android.content.Context
import java.util.Locale

object LocaleHelper {
    enum class LanguageCode(val code: String) {
        ZH("zh"), EN("en");

        companion object {
            private val byCode: Map<String, LanguageCode> = values().associateBy { it.code }
        }
    }
    enum class RegionCode(val code: String) { TW("TW"), US("US") }

    private fun applyLocale(context: Context?, language: String, country: String): Context {
        lateinit var newContext: Context
        if (context != null) {
            // From API 24 the result is a new context; below that the passed context is returned
            // with its resources changed.
            newContext = if (SdkVersion.isAtLeast24()) createLocalizedContext(context, language, country) else updateResourcesLocale(context, language, country)
        }
        // A null context leaves newContext unset, so reading it throws
        return newContext
    }

    private fun createLocalizedContext(context: Context, language: String, country: String): Context {
        val locale = Locale(language, country)
        // Changes the process-wide default that getAppCountry and getAppLanguage read.
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    @Suppress("DEPRECATION")
    private fun updateResourcesLocale(context: Context, language: String, country: String): Context {
        val locale = Locale(language, country)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = locale
        // Layout direction is set only from API 17.
        if (SdkVersion.isAtLeast17()) configuration.setLayoutDirection(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    /**
     * Any country other than TW maps to US: a default of "TW" returns "TW", while "HK" or an empty
     * country returns "US".
     */
    fun getAppCountry(): String = if (Locale.getDefault().country == RegionCode.TW.code) Locale.getDefault().country else RegionCode.US.code
    /**
     * Any language other than zh or en falls back to en, so a default of "ja" returns "en".
     */
    fun getAppLanguage(): String = Locale.getDefault().language.takeIf { it == LanguageCode.ZH.code || it == LanguageCode.EN.code } ?: LanguageCode.EN.code
    fun wrapContext(context: Context?): Context = applyLocale(context, getAppLanguage(), getAppCountry())

    fun setLocale(language: String, country: String) {
        LocaleSettings.language = language
        LocaleSettings.country = country
    }
}
