package com.sap.translation.core.doc;

import java.util.List;
import java.util.Locale;

/**
 * The TransMgr provider interface for supported locales.
 * <p>
 * If the provider interface is not implemented, TransMgr uses full supported locales. Otherwise,
 * the implementation should provide exactly what locales must be supported. <br>
 * First one of the supported locale list is the source locale. <br> This means each document
 * provider(and relevant plugins) may have different supported locales.
 */
public interface ISupportedLocalesProvider {
    /**
     * Retrieves the supported locales to the document type.
     * 
     * @return Locale list, a null or empty locale list means all supported locales.
     */
    List<Locale> getSupportedLocales();
}
