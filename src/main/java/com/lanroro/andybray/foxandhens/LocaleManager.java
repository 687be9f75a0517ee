/*
 * Every activity that wraps its base context with setLocale reads the stored code, so a new
 * language takes effect only for contexts created after setNewLocale has stored it. The returned
 * context must be the one the caller uses, because the passed-in context's own configuration is
 * left as it was.
 */
package com.lanroro.andybray.foxandhens;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the app's language code in the shared preferences (English by default) and gives
 * contexts whose resources use it.
 */
public class LocaleManager {
    private static final String LANGUAGE_KEY = "language";

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        // commit writes synchronously, so a getLanguage call straight after this, such as
        // MainActivity's check in onResume, already sees the new code.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE_KEY, language).commit();
        return updateResources(context, language);
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, "en");
    }

    private static Context updateResources(Context context, String language) {
        // The current configuration is copied so that changing its locale does not touch the
        // configuration the given context is using.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        // createConfigurationContext returns a new context whose resources resolve strings for the
        // given locale; for example "pt" makes getString pick the values-pt resources if they
        // exist.
        return context.createConfigurationContext(config);
    }
}
