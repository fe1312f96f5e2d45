/*
 * Serializes a tree of entity infos and their localized property values into an XLIFF 1.2 document
 * through an XmlPull serializer. Callers set the source locale (optionally in design-locale mode),
 * the target locale and any alternative locales, then call write. write derives the alternative
 * export locales, sets up a UTF-8, tab-indented serializer and hands off to writeDocument.
 * writeDocument writes the xliff/file/header skeleton, first walking the entity tree to collect
 * custom format strings, then walking it again through writeTransUnit to emit one trans-unit per
 * exported property. The engine, target-locale support and the locale-ID cache live in fields
 * shared by these steps, so an instance serves one export at a time.
 */
package com.sap.translation.core.xliff.internal;

import com.sap.translation.core.doc.PropertyStatus;
import com.sap.translation.core.doc.PropertyType;
import com.sap.translation.core.engine.IEntityInfo;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.engine.IValueData;
import com.sap.translation.core.engine.TranslationOptions;
import com.sap.translation.core.xliff.IXliffExporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Standard implementation of {@link IXliffExporter} interface. Supports the
 * XLIFF specification (V 1.2)
 * 
 */
public class XliffExporter extends XliffSerializationTools
                                     implements IXliffExporter {
    /**
     * The source locale. If null in design locale mode, the language base
     * locale will be taken from the entities TMgr engine instance.
     */
    private Locale sourceLocale;

    /**
     * Indicate if we are use the design locale as the source for translation.
     */
    private boolean isDesignLocale;

    /**
     * The property source locale for which the value should be taken bases on.
     * In case of design locale mode this is always null.
     */
    private Locale propertySourceLocale;

    /**
     * The target locale.
     */
    private Locale targetLocale;

    /**
     * If true, the target locale is supported by the engine.
     */
    private boolean isTargetLocaleSupported;

    /**
     * The engine used to get the translation properties.
     */
    private ITMgrEngine engine;

    /**
     * The collection of alternative translation locales to export in addition
     * to the translation locale. If null, non will be exported.
     */
    private Collection<Locale> alternativeTranslations;

    /**
     * The set of locales to be exported as alternative translations. this is
     * computed based on the alternative locales in the
     * {@link #alternativeTranslations} collection and the source and target
     * locales
     */
    private Locale[] exportLocales;

    /**
     * A comparator for alternative locales to keep the order of the export by
     * language, country and variant parts.
     */
    private static class LocaleComparator implements Comparator<Locale> {
        /**
         * Orders by language, then country, then variant, each with String.compareTo; for example
         * en_GB sorts before en_US because the languages tie and "GB" < "US", and a bare "en" with
         * an empty country sorts before both.
         */
        public int compare(Locale o1, Locale o2) {
            int value = o1.getLanguage().compareTo(o2.getLanguage());
            if (value == 0) {
                value = o1.getCountry().compareTo(o2.getCountry());
                if (value == 0) {
                    value = o1.getVariant().compareTo(o2.getVariant());
                }
            }
            return value;
        }
    }

    /**
     * The pattern writes a literal Z suffix, so the time is only correct because writeTransUnit
     * sets utcTimeZone on this formatter before formatting; one instance is shared by every
     * trans-unit of an export.
     */
    private SimpleDateFormat formatter =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

    /**
     * Cache for all export locales ID's.
     */
    private Map<Locale, String> localesId = new HashMap<Locale, String>();
    
    // Map to store the formatId->format string mapping for the localization properties section
    private Map<String, String> formatsId = new HashMap<String, String>();
    
    /**
     * True when the output is a zip stream (TMgr file); non-modifiable
     * properties are exported too in that case.
     */
    private boolean isForTmgrFile = false;
    /**
     * Returns the string representation of the property value in case it is not Null or empty. 
     * Return null if the value data is null or empty 
     * @param data
     * @return
     */
    private static String getValue(IValueData data) {
        // Null data and an empty string both map to null, so callers can test one value for
        // "nothing to export"; for example "" yields null and "Title" yields "Title".
        if (data == null) {
            return null;
        }
        String value = data.getValue();
        if (value.length() == 0) {
            return null;
        }
        return value;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.sap.translation.core.xliff.IXliffExporter
     */
    public void write(IEntityInfo dataMgr, File file) throws IOException {
        // Delegates to the stream overload; the file stream is closed in finally even if writing
        // throws, while a FileNotFoundException from opening the file is rethrown unchecked.
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            write(dataMgr, os);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.sap.translation.core.xliff.IXliffExporter
     */
    public void write(IEntityInfo entityInfo, OutputStream stream)
                                                throws IOException {
        try {
            // A ZipOutputStream marks the export as a TMgr file, which makes writeTransUnit
            // include properties that are not modifiable; the flag is set for each export before
            // any output is produced.
            isForTmgrFile = stream instanceof ZipOutputStream;
            // Must run before serialization, because it derives exportLocales from the
            // alternative, source and target locales given earlier through the setters.
            initAlternativeTranslation();
            // Creates the factory from the class names held in the system property named by
            // XmlPullParserFactory.PROPERTY_NAME, with no class loader context.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(
                System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
            XmlSerializer serializer = factory.newSerializer();
            String indent = "\t";
            // Indents nested elements with one tab per level through the XmlPull indentation
            // property.
            serializer.setProperty(
                "http://xmlpull.org/v1/doc/properties.html#serializer-indentation",
                indent);
            serializer.setOutput(stream, "UTF-8");
            writeDocument(serializer, entityInfo);
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The locale-ID cache and the formats are emptied after each export, whether it
            // succeeded or not, so both are recomputed on the next write.
            localesId.clear();
            formatsId.clear();
        }
    }

    /**
     * Writes the whole document in strict order: declaration, root xliff element with its
     * namespace attributes, one file element with header and body, closing every tag it opens in
     * reverse order.
     */
    private void writeDocument(XmlSerializer serializer, IEntityInfo dataMgr)
        throws IOException {
        // System property "sap.internal.use" marks a SAP internal export.
        String sapInternalUse = System.getProperty("sap.internal.use");
        serializer.startDocument("UTF-8", null);
        String lineSeparator =
            (String) serializer
                .getProperty("http://xmlpull.org/v1/doc/properties.html#serializer-line-separator");

        // Ensure that a line separator is written at the end of the
        // XML declaration.
        if (lineSeparator != null && lineSeparator.length() != 0) {
            // The separator is read back from the serializer and written as text so the root
            // element starts on its own line; a null or empty separator writes nothing.
            serializer.text(lineSeparator);
        }

        serializer.startTag(XLIFF_NAMESPACE, "xliff");
        serializer.attribute(XLIFF_NAMESPACE, "xmlns",
            "urn:oasis:names:tc:xliff:document:1.2");
        serializer.attribute(XLIFF_NAMESPACE, "version", "1.2");

        serializer.attribute(XLIFF_NAMESPACE, "xmlns:sap", "http://www.sap.com");

        serializer.attribute(XLIFF_NAMESPACE,
            "xmlns:xhtml",
            "http://www.w3.org/1999/xhtml");

        serializer.attribute(XLIFF_NAMESPACE,
            "xmlns:w",
            "http://www.sap.com/w");

        serializer.startTag(XLIFF_NAMESPACE, "file");

        // write data type
        // use system property "sap.internal.use" to check if this
        // is a SAP internal export
        engine = dataMgr.getEngine();
        // The engine is kept in a field and used for the rest of this method; a null DATA_TYPE_ID
        // means no datatype attribute is written.
        String dataType = (String) engine.getData("DATA_TYPE_ID");
        // When sap.internal.use is "true" in any letter case, spaces become dots; for example a
        // data type "my type" is written as x-application/my.type.
        if (sapInternalUse != null && sapInternalUse.equalsIgnoreCase("true")
            && dataType != null) {
            // SAP internal requirement makes an
            // exception to the xliff specification and replaces
            // spaces ' ' with
            // dots '.'
            dataType = dataType.replaceAll(" ", ".");
        }
        if (dataType != null) {
            serializer.attribute(XLIFF_NAMESPACE, "datatype", "x-application/"
                + dataType);
        }

        // determine locales
        isTargetLocaleSupported = engine.isLocaleAvailable(targetLocale);
        // Computed before createFormatMap and writeTransUnit, which both read these fields; in
        // design-locale mode source values are later requested with a null locale.
        propertySourceLocale = this.isDesignLocale ? null : this.sourceLocale;

        // write data document url - if not null
        URI fileLocation = (URI) engine.getData("DATA_DOCUMENT_URI");
        if (fileLocation != null) {
            String fileLocationStr = fileLocation.toString();
            serializer.attribute(XLIFF_NAMESPACE,
                "original",
                fileLocationStr);
        }

        // The source-language attribute uses the configured source locale, falling back to the
        // engine's source locale only in design-locale mode; with neither, the export fails after
        // the file element has been started, leaving a partial document in the stream.
        Locale fileSourceLocale = this.sourceLocale;
        if (isDesignLocale && fileSourceLocale == null) {
            fileSourceLocale = engine.getSourceLocale();
        }
        if (fileSourceLocale == null) {
            throw new RuntimeException("Source locale can't be null.");
        }

        // write the XLIFF mandatory attributes
        serializer.attribute(XLIFF_NAMESPACE,
            "product-name",
            engine.getProductName());
        // getLocaleId caches each locale string, so every locale is converted once per write.
        serializer.attribute(XLIFF_NAMESPACE,
            "source-language",
            getLocaleId(fileSourceLocale));
        serializer.attribute(XLIFF_NAMESPACE,
            "target-language",
            getLocaleId(targetLocale));

        // write header - additional information about translation
        serializer.startTag(XLIFF_NAMESPACE, "header");
        serializer.startTag(XLIFF_NAMESPACE, "phase-group");
        serializer.startTag(XLIFF_NAMESPACE, "phase");
        serializer.attribute(XLIFF_NAMESPACE, "process-name", "devel");
        serializer.attribute(XLIFF_NAMESPACE, "phase-name", "devel");
        serializer.attribute(XLIFF_NAMESPACE,
            "tool-id",
            "x-sap-translation-management-tool");
        serializer.endTag(XLIFF_NAMESPACE, "phase");
        serializer.endTag(XLIFF_NAMESPACE, "phase-group");

        // write tool information
        serializer.startTag(XLIFF_NAMESPACE, "tool");
        serializer.attribute(XLIFF_NAMESPACE,
            "tool-name",
            "Translation Management Tool");
        serializer.attribute(XLIFF_NAMESPACE,
            "tool-id",
            "x-sap-translation-management-tool");
        serializer.attribute(XLIFF_NAMESPACE, "tool-version", "XI 4.0");
        serializer.attribute(XLIFF_NAMESPACE,
            "tool-company",
            "SAP Business Objects ");
        serializer.endTag(XLIFF_NAMESPACE, "tool");

        // write localized properties section
        serializer.startTag(XLIFF_NAMESPACE, "sap:localization-properties");
        
        //create format - id map
        createFormatMap(dataMgr);

        // The wrapper element name depends on sap.internal.use, but its children are always
        // sap:format.
        if (sapInternalUse != null && sapInternalUse.equalsIgnoreCase("true"))
            serializer.startTag(XLIFF_NAMESPACE, "sap:formats");
        else
            serializer.startTag(XLIFF_NAMESPACE, "formats");
        
        // Relies on createFormatMap having assigned consecutive keys F1 to Fn, so looking them up
        // by index writes every collected format in insertion order; with an empty map the wrapper
        // has no children.
        for(int i = 0; i < formatsId.size() ; i++) {
        	serializer.startTag(XLIFF_NAMESPACE, "sap:format");
        	String formatId = "F"+(i+1);
        	serializer.attribute(XLIFF_NAMESPACE, "format-id", formatId);
        	serializer.attribute(XLIFF_NAMESPACE, "notation", formatsId.get(formatId));
        	serializer.endTag(XLIFF_NAMESPACE, "sap:format");
        }
           
        if (sapInternalUse != null && sapInternalUse.equalsIgnoreCase("true"))
            serializer.endTag(XLIFF_NAMESPACE, "sap:formats");
        else
            serializer.endTag(XLIFF_NAMESPACE, "formats");
        // write locales - visible, fallback, modified: attributes
        serializer.startTag(XLIFF_NAMESPACE, "sap:locale-attribute");
        // The target locale flags are written as "1" or "0"; for example a visible, non-fallback,
        // modified locale gives visible=1, fallback=0, modified=1.
        boolean isVisible = engine.isLocaleVisible(targetLocale);
        boolean isFallback = engine.isFallbackLocale(targetLocale);
        boolean isModified = engine.isModifiedLocale(targetLocale);
        serializer.attribute(XLIFF_NAMESPACE, "visible", isVisible ? "1" : "0");
        serializer.attribute(XLIFF_NAMESPACE, "fallback", isFallback ? "1" : "0");
        serializer.attribute(XLIFF_NAMESPACE, "modified", isModified ? "1" : "0");
        serializer.endTag(XLIFF_NAMESPACE, "sap:locale-attribute");

        serializer.endTag(XLIFF_NAMESPACE, "sap:localization-properties");

        // finish localization header section
        serializer.endTag(XLIFF_NAMESPACE, "header");

        // start export elements
        serializer.startTag(XLIFF_NAMESPACE, "body");
        // Emits all trans-units by walking the entity tree from dataMgr; it must stay after the
        // header and between the body tags, since the serializer writes strictly in order.
        writeTransUnit(serializer, dataMgr);
        serializer.endTag(XLIFF_NAMESPACE, "body");
        serializer.endTag(XLIFF_NAMESPACE, "file");
        serializer.endTag(XLIFF_NAMESPACE, "xliff");
        serializer.endDocument();
    }
    
    /**
     * Create the map for format Ids and the corresponding formatString
     * @param dataMgr
     */
    private void createFormatMap(IEntityInfo dataMgr)
    {
       // Walks the entity tree depth first and collects the distinct target values of CUSTOM-type
       // properties; only target-locale values count, so nothing is collected when the target
       // locale is unsupported.
       IPropertyInfo[] localizedProperties = dataMgr.getLocalizedProperties();
       int propCount = localizedProperties.length;
       IEntityInfo[] childrenDataMgr = dataMgr.getChildren();
       int childCount = childrenDataMgr.length;

       // return if there are no localized properties or nested data managers
       if (0 == propCount && 0 == childCount) {
           return;
       }
       
       for (int i = 0; i < propCount; i++) {
           IPropertyInfo info = localizedProperties[i];
           IValueData targetValueOfScope =
               isTargetLocaleSupported ? dataMgr.getValueData(info,
                   targetLocale) : null;
           
           String targetValueStr = getValue(targetValueOfScope);

           // Deduplication is by value: the first distinct string gets F1, the next F2, and so on;
           // for example targets "#,##0", "#,##0", "0.00" yield F1="#,##0" and F2="0.00". Using
           // size()+1 keeps keys consecutive because entries are never removed here.
           if(targetValueStr != null && info.getType(dataMgr.getEntity()).equals(PropertyType.CUSTOM)) {
               
               //check if format string already added in the map
                if(!formatsId.containsValue(targetValueStr)) {
                    String formatId = "F" + (formatsId.size()+1);
                    formatsId.put(formatId,targetValueStr );
                }
           }
        }
       
       for (int i = 0; i < childCount; i++) {
           createFormatMap(childrenDataMgr[i]);
        }   

    }

    /**
     * Writes trans-units for one entity, then recurses into its children; with XLIFF_GROUP set,
     * each entity's group stays open until its children are written, so child groups nest inside
     * the parent's group.
     */
    private void writeTransUnit(XmlSerializer serializer,
        IEntityInfo entityinfo) throws IOException {

        // System property "sap.internal.use" marks a SAP internal export.
        String sapInternalUse = System.getProperty("sap.internal.use");
        Object entity = entityinfo.getEntity();
        IPropertyInfo[] localizedProperties =
            entityinfo.getLocalizedProperties();
        int propCount = localizedProperties.length;
        IEntityInfo[] childrenEntity = entityinfo.getChildren();
        int childCount = childrenEntity.length;

        // return if there are no localized properties or nested data managers
        if (0 == propCount && 0 == childCount) {
            // An entity with neither localized properties nor children writes nothing at all, not
            // even an empty group.
            return;
        }

        String dataId = entityinfo.getEntityId();

        if (TranslationOptions.XLIFF_GROUP) {
            // add a scope element to the XLIFF - scope is the current engine
            // data manager
            serializer.startTag(XLIFF_NAMESPACE, "group");

            // write the ID attribute only if it not null (in case the scope is
            // root data manager then ID is null
            if (dataId != null) {
                serializer.attribute(XLIFF_NAMESPACE, "id", dataId);
            }
        }

        // iterate over localized properties and write trans-unit element for
        // each property
        for (int i = 0; i < propCount; i++) {
            IPropertyInfo info = localizedProperties[i];

            IValueData sourceValueOfScope = null;
            IValueData targetValueOfScope = null;

            // Outside TMgr-file exports, properties the entity reports as not modifiable are
            // skipped entirely, including their notes and alternative translations.
            if (!isForTmgrFile && !info.isModifiable(entityinfo.getEntity()))
                continue;

            // get source value
            sourceValueOfScope =
                entityinfo.getValueData(info, this.propertySourceLocale);
            if (sourceValueOfScope == null) {
                entityinfo.getText();
            }

            // get target value - if target locale is supported
            targetValueOfScope =
                isTargetLocaleSupported ? entityinfo.getValueData(info,
                    targetLocale) : null;

            String sourceValueStr = getValue(sourceValueOfScope);
            String targetValueStr = getValue(targetValueOfScope);

            // do not add trans-unit in case both source and target are empty
            if (sourceValueStr == null && targetValueStr == null) {
                // A property is dropped only when source and target are both null or empty; if
                // just one is present the trans-unit is still written, with an empty source
                // element where the source is missing.
                continue;
            }

            // start transaction unit element
            serializer.startTag(XLIFF_NAMESPACE, "trans-unit");
            // Joins entity ID and property ID with '?'; for entity "e1" and property "title" the
            // ID is "e1?title", and a null entity ID becomes the text "null", as in "null?title".
            String ids = String.valueOf(dataId) + '?' + info.getId();
            serializer.attribute(XLIFF_NAMESPACE, "id", ids);
            // The XLIFF datatype is derived by getDataType from the property's type for this
            // entity.
            serializer.attribute(XLIFF_NAMESPACE, "datatype", getDataType(info
                .getType(entityinfo.getEntity())));

            // For sap internal export, mark the number and date format property types as translate=no
            if(sapInternalUse != null && sapInternalUse.equalsIgnoreCase("true")) {
                String customType = localizedProperties[i].getCustomTypeName(entityinfo.getEntity());
                // Under sap.internal.use, properties whose custom type name is BOBJ_NUMBER_FORMAT
                // or BOBJ_DATE_FORMAT, in any letter case, are marked translate="no"; others get
                // no translate attribute.
                if (customType != null && (customType.equalsIgnoreCase("BOBJ_NUMBER_FORMAT") || customType.equalsIgnoreCase("BOBJ_DATE_FORMAT")) ){
                    serializer.attribute(XLIFF_NAMESPACE, "translate", "no");
                }
                
            }
            // write source value
            serializer.startTag(XLIFF_NAMESPACE, "source");
            if (sourceValueStr != null) {
                serializer.text(sourceValueStr);
            }
            serializer.endTag(XLIFF_NAMESPACE, "source");

            // write target value - if available
            if (targetValueOfScope != null) {
                // write target state
                PropertyStatus status = targetValueOfScope.getPropertyStatus();

                // include date
                Date date = targetValueOfScope.getLastUpdated();

                // write target tag
                serializer.startTag(XLIFF_NAMESPACE, "target");

                // The target element depends on the value data, not its text: value data holding
                // an empty string still yields a target with a state attribute and no text.
                serializer.attribute(XLIFF_NAMESPACE,
                    "state",
                    status.getXliffState());

                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // setTimeZone must follow setCalendar, because the new calendar carries the
                    // default zone; afterwards the written time is UTC and matches the literal Z,
                    // and the date attribute is written only for sap.internal.use exports.
                    formatter.setCalendar(calendar);
                    formatter.setTimeZone(utcTimeZone);
                    // For sap internal export, write the UTC date attribute
                    if(date != null && sapInternalUse != null && sapInternalUse.equalsIgnoreCase("true")){
                        serializer.attribute(XLIFF_NAMESPACE,
                                      "date",
                                      formatter.format(date.getTime()));
                    } 
                }
                if (targetValueStr != null) {
                    serializer.text(targetValueStr);
                }
                serializer.endTag(XLIFF_NAMESPACE, "target");
            }

            // write alternative translations
            if (this.exportLocales != null) {
                // These locales were sorted and stripped of the source and target locales by
                // initAlternativeTranslation; a locale with no value data for this property is
                // skipped, so alt-trans entries can differ per property.
                for (Locale loc : exportLocales) {
                    IValueData valueData = entityinfo.getValueData(info, loc);
                    if (valueData == null) {
                        continue;
                    }
                    serializer.startTag(XLIFF_NAMESPACE, "alt-trans");
                    serializer.startTag(XLIFF_NAMESPACE, "target");
                    PropertyStatus status = valueData.getPropertyStatus();
                    if (status != null) {
                        serializer.attribute(XLIFF_NAMESPACE,
                            "state",
                            status.getXliffState());
                    }
                    serializer.attribute(XLIFF_NAMESPACE, "xml:lang",
                        getLocaleId(loc));
                    // Unlike getValue, the raw value is used here, so an empty string yields a
                    // target element with no text rather than being skipped.
                    String value = valueData.getValue();
                    if (value != null) {
                        serializer.text(value);
                    }
                    serializer.endTag(XLIFF_NAMESPACE, "target");
                    serializer.endTag(XLIFF_NAMESPACE, "alt-trans");
                }
            }

            // write notes
            String n = info.getNote(entity);
            // Notes are read for the entity captured at the start of the method, and null or empty
            // notes are left out.
            if (n != null && n.length() > 0) {
                serializer.startTag(XLIFF_NAMESPACE, "note");
                serializer.text(n);
                serializer.endTag(XLIFF_NAMESPACE, "note");
            }

            serializer.endTag(XLIFF_NAMESPACE, "trans-unit");

        }

        // handle children scope
        for(int i=0; i<childCount; i++) {
            // Recursion runs after this entity's trans-units, so in document order a parent's
            // units always precede those of its children.
            writeTransUnit(serializer, childrenEntity[i]);
        }

        // end scope element
        if (TranslationOptions.XLIFF_GROUP) {
            // Closes the group opened for this entity only after all descendants have been
            // written.
            serializer.endTag(XLIFF_NAMESPACE, "group");
        }
    }

    /**
     * Use to set the list of locales that should be added as alternative
     * translations. Only Locales associated with
     * {@link IValueData} of a
     * {@link IPropertyInfo} that is being exported
     * will be added in the XLIFF file
     * 
     * @param locales
     *            the alternative locales
     */
    public void setAlternativeLocales(Collection<Locale> locales) {
        // Stored as given; exportLocales is derived from it only when write runs, so later changes
        // affect only later exports.
        this.alternativeTranslations = locales;
    }

    /**
     * Initialize the export locales to contain only locale in the
     * alternative list which are different from the source and target locales.
     */
    private void initAlternativeTranslation() {
        // Example: alternatives {fr, de, en}, source en outside design mode and target de give
        // exportLocales [fr]; if the alternatives hold only the source and target, exportLocales
        // becomes null and no alt-trans is written. In design-locale mode the source locale stays
        // in the list.
        int size = this.alternativeTranslations == null ? 0
            : this.alternativeTranslations.size();

        // if no locales were set, no export locales
        if (size == 0) {
            exportLocales = null;
        } else if ((this.isDesignLocale == false && this.alternativeTranslations
            .contains(this.sourceLocale))
            || this.alternativeTranslations.contains(this.targetLocale)) { // check if source or target are included
            List<Locale> list = new ArrayList<Locale>(
                this.alternativeTranslations.size());
            list.addAll(this.alternativeTranslations);

            if (this.isDesignLocale == false) {
                list.remove(this.sourceLocale);
            }
            list.remove(this.targetLocale);
            if (list.size() > 0) {
                exportLocales = list.toArray(new Locale[list.size()]);
            } else {
                exportLocales = null;
            }
        } else {
            // Neither source nor target is among the alternatives, so all of them are exported,
            // changed only by sorting.
            exportLocales = this.alternativeTranslations
                .toArray(new Locale[this.alternativeTranslations.size()]);
        }

        // ensure the order of the locales
        if (exportLocales != null) {
            // Sorting by language, country and variant makes the alt-trans order independent of
            // the collection's iteration order.
            Arrays.sort(exportLocales, new LocaleComparator());
        }
    }

    /**
     * Design-locale mode makes the export read source values with a null locale, lets a null
     * source locale fall back to the engine's source locale, and keeps the source locale among the
     * alternative locales.
     */
    public void setSourceLocale(Locale locale, boolean isDesignLocale) {
        this.sourceLocale = locale;
        this.isDesignLocale = isDesignLocale;
    }

    /**
     * Checks the cache first and otherwise converts with the inherited toString(Locale), keeping
     * the result until write clears the cache.
     */
    private String getLocaleId(Locale loc) {
        String locText = localesId.get(loc);
        if (locText == null) {
            locText = toString(loc);
            localesId.put(loc, locText);
        }
        return locText;
    }

    /**
     * The target locale feeds the target-language attribute and all target value lookups; write
     * asks the engine whether it is available before reading any target value.
     */
    public void setTargetLocale(Locale locale) {
        this.targetLocale = locale;
    }
}
