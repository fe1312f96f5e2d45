/*
 * Stand-in for the maker's i18n library, which no registry serves: a language and country pair
 * built on java.util.Locale.
 */
package com.businessobjects.i18n.locale;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A product locale: an ISO language and an ISO country.
 */
public final class BoLocale {

    private final Locale locale;

    private BoLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Retrieves the locale of a code such as <code>en_US</code>.
     * 
     * @param code language, then optionally '_' and country.
     * 
     * @return the locale.
     */
    public static BoLocale getInstance(String code) {
        String[] parts = code.split("_"); //$NON-NLS-1$
        return new BoLocale(new Locale(parts[0], parts.length > 1 ? parts[1] : "")); //$NON-NLS-1$
    }

    /**
     * Retrieves the available locales: those of the Java platform that have a language and a
     * country.
     * 
     * @return the available locales, one for each code.
     */
    public static BoLocale[] getAvailable() {
        Map<String, BoLocale> available = new LinkedHashMap<String, BoLocale>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().length() > 0 && locale.getCountry().length() > 0) {
                BoLocale boLocale = new BoLocale(new Locale(locale.getLanguage(), locale.getCountry()));
                available.put(boLocale.toString(), boLocale);
            }
        }
        return available.values().toArray(new BoLocale[available.size()]);
    }

    /**
     * Retrieves the available locale of a code such as <code>en_US</code>.
     * 
     * @param code the code.
     * 
     * @return the available locale, or null if none has that code.
     */
    public static BoLocale getInstanceFromBoLanguageCode(String code) {
        for (BoLocale boLocale : getAvailable()) {
            if (boLocale.toString().equals(code)) {
                return boLocale;
            }
        }
        return null;
    }

    public String getIsoLanguageCode() {
        return locale.getLanguage();
    }

    public String getIsoCountryCode() {
        return locale.getCountry();
    }

    Locale getLocale() {
        return locale;
    }

    public String toString() {
        return locale.toString();
    }
}
