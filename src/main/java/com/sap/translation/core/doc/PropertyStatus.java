/*
 * Lists the translation states a property can have, each bound to a fixed state string, and
 * converts in both directions. The instance getXliffState maps a constant to its string. The
 * static getXliffState(String) looks a string up in a map built once from values(). getNameForUI
 * returns a localized label from Messages.
 */
package com.sap.translation.core.doc;

import com.sap.translation.core.engine.internal.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * The property transaltion status.
 * 
 */
public enum PropertyStatus
{
    FINAL("final"),
    NEEDS_ADAPTATION("needs-adaptation"),
    NEEDS_L10N("needs-l10n"),
    NEEDS_REVIEW_ADAPTATION("needs-review-adaptation"),
    NEEDS_REVIEW_L10N("needs-review-l10n"),
    NEEDS_REVIEW_TRANSLATION("needs-review-translation"),
    NEEDS_TRANSLATION("needs-translation"),
    NEW("new"),
    SIGNED_OFF("signed-off"),
    TRANSLATED("translated");
    
    /**
     * This static field is initialized after the enum constants exist, which lets createMap call
     * values(). Lookup is exact and case-sensitive: "needs-l10n" finds NEEDS_L10N, while
     * "NEEDS-L10N" or null returns null.
     */
    private static final Map<String, PropertyStatus> propertyStatus = createMap();

    public static PropertyStatus getXliffState(String xliffState) {
        return propertyStatus.get(xliffState);
    }

    private static Map<String, PropertyStatus> createMap() {
        PropertyStatus[] status = PropertyStatus.values();
        int size = status.length;
        Map<String, PropertyStatus> map = new HashMap<String, PropertyStatus>(size);
        for (int i = 0; i < size; i++) {
            PropertyStatus ps = status[i];
            // Each constant's string is a map key; if two constants shared a string the later one
            // would overwrite the earlier, so the strings must stay distinct.
            map.put(ps.getXliffState(), ps);
        }
        return map;
    }
    
    private final String xliffState;
    
    private PropertyStatus(String xliffState) {
        this.xliffState = xliffState;
    }

    public String getXliffState() {
        return this.xliffState;
    }
    
    public String getNameForUI() {
        switch (this) {
            case FINAL:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_FINAL");
            case NEEDS_ADAPTATION:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_NEEDS_ADAPTATION");
            case NEEDS_L10N:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_NEEDS_L10N");
            case NEEDS_REVIEW_ADAPTATION:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_NEEDS_REVIEW_ADAPTATION");
            case NEEDS_REVIEW_L10N:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_NEEDS_REVIEW_L10N");
            case NEEDS_REVIEW_TRANSLATION:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_NEEDS_REVIEW_TRANSLATION");
            case NEEDS_TRANSLATION:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_NEEDS_TRANSLATION");
            case NEW:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_NEW");
            case SIGNED_OFF:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_SIGNED_OFF");
            case TRANSLATED:
                return Messages.getString("UTM_ENGINE_PROPERTIESSTATUS_TRANSLATED");
            default:
                // Unreachable for the constants above. A constant added without its own case gets
                // an empty label here.
                return "";
        }
    }
}
