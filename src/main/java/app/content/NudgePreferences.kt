package app.content

import android.content.Context
import android.preference.PreferenceManager

/**
 * Reads and writes string values in the default shared preferences.
 */
object NudgePreferences {

    /**
     * Stored values are looked up by this exact text, so changing it loses existing values.
     */
    val nudgeDateKey = "notification nudge date"


    /**
     * Returns the value stored under [keyString].
     * Returns [defaultLanguage] if the context is null or no value is stored.
     *
     * @param context the context.
     * @param keyString the preference key.
     * @param defaultLanguage the default value.
     * @return the stored value.
     */
    fun getPreferenceString(
        context: Context?,
        keyString: String,
        defaultLanguage: String
    ): String? {
        // A null context skips storage entirely and returns the default.
        if (context == null) {
            return defaultLanguage
        }
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPref.getString(keyString, defaultLanguage)
    }

    /**
     * Stores [language] under [keyString].
     *
     * @param context the context.
     * @param keyString the preference key.
     * @param language the value to be set now.
     */
    fun putPreferenceString(
        context: Context,
        keyString: String,
        language: String
    ) {
        val prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        prefEditor.putString(keyString, language)
        // apply() saves in the background, but later reads in this process see the new value at
        // once.
        prefEditor.apply()
    }

}
