/*
 * loadLocale and setLocale share the "AtLast" preferences file and its two keys, so a choice
 * stored by one is what the other loads. setLocale stores the choice and changes the given
 * activity's resources in place. wrapContext leaves the given context alone and returns a new one.
 * Both change the process-wide default Locale as well.
 */
package locale

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the language the user chose in the "AtLast" preferences and applies it to each screen's
 * context.
 */
class LocaleHelper {

    companion object {
        private const val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"
        private const val SELECTED_COUNTRY = "Locale.Helper.Selected.Country"

        /** The stored language and country, or the given defaults where nothing is stored. */
        fun loadLocale(context: Context, language: String, country: String): Pair<String, String> {
            val preferences = context.getSharedPreferences("AtLast", Context.MODE_PRIVATE)
            return Pair(
                preferences.getString(SELECTED_LANGUAGE, language) ?: language,
                preferences.getString(SELECTED_COUNTRY, country) ?: country
            )
        }

        /** Stores the choice and applies it to the activity's resources. */
        fun setLocale(activity: Activity, language: String, country: String) {
            activity.getSharedPreferences("AtLast", Context.MODE_PRIVATE).edit()
                .putString(SELECTED_LANGUAGE, language)
                .putString(SELECTED_COUNTRY, country)
                .apply()
            val locale = Locale(language, country)
            Locale.setDefault(locale)
            // The configuration is copied before setLocale, so the resources' own object changes
            // only when updateConfiguration applies the copy.
            val configuration = Configuration(activity.resources.configuration)
            configuration.setLocale(locale)
            @Suppress("DEPRECATION")
            activity.resources.updateConfiguration(configuration, activity.resources.displayMetrics)
        }

        /** A context whose resources use the given language and country. */
        fun wrapContext(context: Context, language: String, country: String): Context {
            val locale = Locale(language, country)
            Locale.setDefault(locale)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            // createConfigurationContext returns a new context; the resources of the given context
            // keep their old locale.
            return context.createConfigurationContext(configuration)
        }
    }
}
