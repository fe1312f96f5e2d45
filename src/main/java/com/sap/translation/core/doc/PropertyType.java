/*
 * Kinds of value a property can hold, reported per entity by getType.
 */
package com.sap.translation.core.doc;

/**
 * The property type.
 * 
 */
public enum PropertyType {
    STRING,
    MULTI_LINE,
    RTF,
    CUSTOM
}
