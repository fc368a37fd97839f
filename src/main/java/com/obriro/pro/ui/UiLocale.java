package com.obriro.pro.ui;

import java.util.Locale;

/**
 * Chooses between the Russian and English texts by the UI locale.
 */
public final class UiLocale {
    private UiLocale() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * True when the default locale's language is Russian, as -Duser.language=ru sets it.
     */
    public static boolean isRussian() {
        // Only the language is compared, so Russian with any region counts.
        return "ru".equals(Locale.getDefault().getLanguage());
    }
}
