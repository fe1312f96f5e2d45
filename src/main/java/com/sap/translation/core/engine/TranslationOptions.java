/*
 * Holds process-wide switches as mutable public static booleans. A change is seen by all code that
 * reads them in the same class loader and is not tied to any engine instance or document.
 */
package com.sap.translation.core.engine;

/**
 * This program contains all configurable options for Translation.
 * Every option should be declared as a public static member.
 */
public final class TranslationOptions {
    /**
     * A boolean indicator.
     * Set it to be true, designLocale will be treated as a regular locale and equipped with all actions.
     * If false, no resource file will be generated for designLocale, user can't copy value to designLocale, auto
     * fallback to designLocale is disabled.
     */
    public static boolean COPY_DESIGN_LOCALE = true;

    /**
     * A boolean indicator.
     * Set it to be true display the trace info of the TMgr event processing.
     */
    public static boolean TRACE_EVENT = false;

    /**
     * A boolean indicator
     * set it to be true display the trace info of the TMgr undo command processing.
     */
    public static boolean TRACE_UNDO = false;

    /**
     * A boolean indicator
     * set it to be true to make the engine treat the duplicate entities.
     */
    public static boolean ENGINE_CHECK_DUPLICATE = false;

    /**
     * A boolean indicator
     * set it to be true to make the XLIFF wrap the framework entries in groups.
     */
    public static boolean XLIFF_GROUP = true;

    /**
     * Private constructor: the class only carries static fields and is never instantiated.
     */
    private TranslationOptions() {

    }
}
