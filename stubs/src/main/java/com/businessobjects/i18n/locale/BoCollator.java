/*
 * Stand-in for the maker's i18n library, which no registry serves: it hands on to
 * java.text.Collator.
 */
package com.businessobjects.i18n.locale;

import java.text.Collator;

/**
 * Compares strings by the rules of a locale.
 */
public final class BoCollator {

    private final Collator collator;

    private BoCollator(Collator collator) {
        this.collator = collator;
    }

    /**
     * Retrieves the collator of a locale.
     * 
     * @param boLocale the locale.
     * 
     * @return the collator.
     */
    public static BoCollator getInstance(BoLocale boLocale) {
        return new BoCollator(Collator.getInstance(boLocale.getLocale()));
    }

    public int compare(String source, String target) {
        return collator.compare(source, target);
    }
}
