/*
 * Holds the outcome of merging translation data: three locale lists (added, removed, updated) and
 * three lists of translation unit names (added, removed, source modified), each unit list paired
 * with a counter. The add methods fill it, toXML writes it as an ISO-8859-1 XML document rooted at
 * MERGEREPORT, and the stream constructor reads such a document back with XmlPull, so both sides
 * must keep the same tag names. Only the unit counters decide hasConflict and whether the
 * MERGECONFLICTS section is written; locale changes alone never count as a conflict. main builds a
 * sample report, serializes it and parses it back.
 */
package com.sap.translation.core.file;

import com.sap.translation.core.helpers.LocaleHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class TMgrMergeReport {

	/**
	 * Used both for the serializer output and the parser input, so the round trip decodes bytes
	 * the same way they were written.
	 */
	public static final String XML_ENC = "ISO-8859-1";
	/**
	 * Property key passed to XmlSerializer.setProperty in toXML to set the indentation; the value
	 * set there is a single space.
	 */
	public static final String XML_LINK = "http://xmlpull.org/v1/doc/properties.html#serializer-indentation";
	public static final String NAMESPACE = "";
	public static final String MERGEREPORT = "MERGEREPORT";
	public static final String MERGECONFLICTS = "MERGECONFLICTS";
	public static final String LOCALESADDED = "LOCALESADDED";
	public static final String LOCALESREMOVED = "LOCALESREMOVED";
	public static final String LOCALESUPDATED = "LOCALESUPDATED";
	public static final String TRANSUNITSADDED = "TRANSUNITSADDED";
	public static final String TRANSUNITSREMOVED = "TRANSUNITSREMOVED";
	public static final String TRANSUNITSSOURCEMODIFIED = "TRANSUNITSSOURCEMODIFIED";
	/**
	 * Element wrapping one unit name inside each unit section; reader and writer share this
	 * constant, so they stay in step.
	 */
	public static final String TRANSUNIT = "TRANSUNITS";
	/**
	 * Element wrapping one locale string inside each locale section.
	 */
	public static final String LOCALE = "LOC";
	

	/**
	 * Lists keep insertion order and accept duplicates; toXML writes entries in that order.
	 */
	private List<Locale> localesAdded = new ArrayList<Locale>();
	private List<Locale> localesRemoved = new ArrayList<Locale>();
	private List<Locale> localesModified = new ArrayList<Locale>();

	private List <String> TransUnitAdded = new ArrayList<String>();
	private List <String> TransUnitRemoved = new ArrayList<String>();
	private List <String> TransUnitSourceModified = new ArrayList<String>();

	/**
	 * These counters rise only through the addConflict_ methods, together with their lists;
	 * hasConflict and toXML test the counters rather than list sizes, so units must be added
	 * through those methods to be seen.
	 */
	private int countTransUnitAdded = 0;
	private int countTransUnitRemoved = 0;
	private int countTransUnitSourceModified = 0;
	

	
	/**
	 * Empty report; fill it with the setLocale and addConflict_ methods before calling toXML.
	 */
	public TMgrMergeReport() {

	}

	/**
	 * Parses a report written by toXML. The loop visits every event until END_DOCUMENT; at the
	 * start tag of a known section it hands the parser to a helper that consumes events up to that
	 * section's end tag, so the next call to next() resumes after the section. Tags that name no
	 * section, such as MERGEREPORT and MERGECONFLICTS, are stepped over.
	 */
	public TMgrMergeReport( InputStream mergeReportXml ) throws IOException { 
		
        XmlPullParserFactory factory;
        XmlPullParser parser;

        // parse merge report XML
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(mergeReportXml, XML_ENC);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ( LOCALESADDED.equals(parser.getName()) ) {
                    	readLocales(parser, LOCALESADDED, localesAdded);
                    } else if ( LOCALESREMOVED.equals(parser.getName()) ) {
                    	readLocales(parser, LOCALESREMOVED, localesRemoved);
                    } else if ( LOCALESUPDATED.equals(parser.getName()) ) {
                    	readLocales(parser, LOCALESUPDATED, localesModified);
                    } else if ( TRANSUNITSADDED.equals(parser.getName()) ) {
                    	readTransUnits(parser, TRANSUNITSADDED);
                    } else if ( TRANSUNITSREMOVED.equals(parser.getName()) ) {
                    	readTransUnits(parser, TRANSUNITSREMOVED);
                    } else if ( TRANSUNITSSOURCEMODIFIED.equals(parser.getName()) ) {
                    	readTransUnits(parser, TRANSUNITSSOURCEMODIFIED);
                    }
                }
                eventType = parser.next();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
            
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
	}
	
	
	/**
	 * Consumes events until the END_TAG named parentTag, adding one Locale per LOC element. The
	 * loop goes on while the event is not an end tag, or is an end tag of another element such as
	 * LOC's own. After a LOC start tag it advances once and takes that event's text, so for a LOC
	 * element holding en_US the string en_US goes to LocaleHelpers.getLocale.
	 */
	private void readLocales(XmlPullParser xpp, String parentTag, List<Locale> locales) throws XmlPullParserException, IOException{
		int eventType;
		
		while ( ((eventType = xpp.next()) != XmlPullParser.END_TAG) || 
				!(parentTag.equals(xpp.getName())) ) {

			if (eventType == XmlPullParser.START_TAG) {
				
				if ( LOCALE.equals(xpp.getName())) {
					eventType = xpp.next();
					String localeString = xpp.getText(); 
					Locale loc = LocaleHelpers.getLocale(localeString);
					locales.add(loc);
				} 
			}
		}
		
	}
	
	/**
	 * Same walk as readLocales, but each unit element's text is routed to the addConflict_ method
	 * chosen by parentTag, so counter and list grow together; a parentTag matching none of the
	 * three sections drops the text.
	 */
	private void readTransUnits(XmlPullParser xpp, String parentTag) throws XmlPullParserException, IOException{
		int eventType;
		
		while ( ((eventType = xpp.next()) != XmlPullParser.END_TAG) || 
				!(parentTag.equals(xpp.getName())) ) {

			if (eventType == XmlPullParser.START_TAG) {
				
				if ( TRANSUNIT.equals(xpp.getName())) {
					eventType = xpp.next();
					String transunit = xpp.getText(); 
					
					if (parentTag.equals(TRANSUNITSADDED)) addConflict_TransUnitAdded(transunit);
					else if (parentTag.equals(TRANSUNITSREMOVED)) addConflict_TransUnitRemoved(transunit);
					else if (parentTag.equals(TRANSUNITSSOURCEMODIFIED)) addConflict_TransUnitSourceModified(transunit);
					
					
				} 
			}
		}
		
	}
	
	public List<String> getTransUnitAdded() {
		return TransUnitAdded;
	}

	public void addConflict_TransUnitAdded(String transunitname ) {
		countTransUnitAdded++;
		TransUnitAdded.add(transunitname);
	}

	public List<String> getTransUnitRemoved() {
		return TransUnitRemoved;
	}

	public void addConflict_TransUnitRemoved(String transunitname ) {
		countTransUnitRemoved++;
		TransUnitRemoved.add(transunitname);
	}

	
	
	public List<String> getTransUnitSourceModified() {
		return TransUnitSourceModified;
	}

	public void addConflict_TransUnitSourceModified(String transunitname ) {
		countTransUnitSourceModified++;
		TransUnitSourceModified.add(transunitname);
	}

	
	
	
	
	
	
	public List<Locale> getLocalesAdded() {
		return localesAdded;
	}

	public List<Locale> getLocalesRemoved() {
		return localesRemoved;
	}

	public List<Locale> getLocalesModified() {
		return localesModified;
	}

	/**
	 * Appends rather than replaces: three calls give a list of three, and the same locale can
	 * appear more than once.
	 */
	public void setLocaleAdded(Locale loc) {
		this.localesAdded.add(loc);
	}

	public void setLocaleRemoved(Locale loc) {
		this.localesRemoved.add(loc);
	}

	public void setLocaleModified(Locale loc) {
		this.localesModified.add(loc);
	}

	/**
	 * Looks only at the unit counters: a report with one added locale and no units returns false.
	 */
	public boolean hasConflict() {
		if ( countTransUnitAdded <=0 &&
			countTransUnitRemoved <= 0 &&
			countTransUnitSourceModified <= 0
				) {
			return false;
		}
			
		return true;
	}

	/**
	 * Builds the XML in memory and returns the filled buffer. A section is written only when it
	 * has entries: locale sections sit directly under MERGEREPORT, while unit sections are grouped
	 * inside MERGECONFLICTS, which appears only if some unit counter is positive. An empty report
	 * yields just an empty MERGEREPORT element after the declaration. Serializer errors are
	 * printed and rethrown as RuntimeException.
	 */
	public ByteArrayOutputStream toXML() {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			
			serializer.setOutput(buff, XML_ENC);
			serializer.setProperty(XML_LINK, " ");

			// Writes the declaration with standalone set to true.
			serializer.startDocument(XML_ENC, new Boolean(true));

			serializer.startTag(NAMESPACE, MERGEREPORT);

			// serialize locales information
			if ( this.localesAdded.size() > 0 ||
				this.localesRemoved.size() > 0 || 
				this.localesModified.size() > 0 ) {
				
				if ( this.localesAdded.size() > 0) {
					serializer.startTag(NAMESPACE, LOCALESADDED);
					addLocales(serializer, this.localesAdded);
					serializer.endTag(NAMESPACE, LOCALESADDED);
				}
				
				if ( this.localesRemoved.size() > 0) {
					serializer.startTag(NAMESPACE, LOCALESREMOVED);
					addLocales(serializer, this.localesRemoved);
					serializer.endTag(NAMESPACE, LOCALESREMOVED);
				}

				if ( this.localesModified.size() > 0) {
					serializer.startTag(NAMESPACE, LOCALESUPDATED);
					addLocales(serializer, this.localesModified);
					serializer.endTag(NAMESPACE, LOCALESUPDATED);
				}
			}
			
			// serialize translation units information
			if ( countTransUnitAdded > 0 ||
				countTransUnitRemoved > 0 || 
				countTransUnitSourceModified > 0 ) {

				serializer.startTag(NAMESPACE, MERGECONFLICTS);

				if ( countTransUnitAdded > 0 ) {
					serializer.startTag(NAMESPACE, TRANSUNITSADDED);
					for (Iterator<String> itr = TransUnitAdded.iterator(); itr.hasNext();) {
						String transunit = itr.next();
						serializer.startTag(NAMESPACE, TRANSUNIT);
						serializer.text(transunit);
						serializer.endTag(NAMESPACE, TRANSUNIT);
					}
					serializer.endTag(NAMESPACE, TRANSUNITSADDED);
				}
				if ( countTransUnitRemoved > 0) {
					serializer.startTag(NAMESPACE, TRANSUNITSREMOVED);
					for (Iterator<String> itr = TransUnitRemoved.iterator(); itr.hasNext();) {
						String transunit = itr.next();
						serializer.startTag(NAMESPACE, TRANSUNIT);
						serializer.text(transunit);
						serializer.endTag(NAMESPACE, TRANSUNIT);
					}
					serializer.endTag(NAMESPACE, TRANSUNITSREMOVED);
				}

				if ( countTransUnitSourceModified > 0) {
					serializer.startTag(NAMESPACE, TRANSUNITSSOURCEMODIFIED);
					for (Iterator<String> itr = TransUnitSourceModified.iterator(); itr.hasNext();) {
						String transunit = itr.next();
						serializer.startTag(NAMESPACE, TRANSUNIT);
						serializer.text(transunit);
						serializer.endTag(NAMESPACE, TRANSUNIT);
					}
					serializer.endTag(NAMESPACE, TRANSUNITSSOURCEMODIFIED);
				}
				
				serializer.endTag(NAMESPACE, MERGECONFLICTS);

			}
			
			serializer.endTag(NAMESPACE, MERGEREPORT);
			serializer.endDocument();
			// Pushes any output still held by the serializer into buff, so the returned buffer
			// holds the whole document.
			serializer.flush();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return buff;
		
	}

	/**
	 * Writes one LOC element per locale using Locale.toString, so Locale.US becomes en_US; the
	 * reader turns that text back into a Locale with LocaleHelpers.getLocale.
	 */
	private void addLocales(XmlSerializer serializer, List<Locale> locales ) throws IOException {
		for (Iterator<Locale> itr = locales.iterator(); itr.hasNext();) {
	       Locale loc = itr.next();
			serializer.startTag(NAMESPACE, LOCALE);
			serializer.text(loc.toString());
			serializer.endTag(NAMESPACE, LOCALE);
		}
		
	}

	// test
	public static void main(String[] args) {

		// Round-trip check: fill every section, serialize, print, then parse the printed text back
		// and print what was recovered.
		TMgrMergeReport mergeRport = new TMgrMergeReport();
		
		mergeRport.setLocaleAdded(Locale.US);
		mergeRport.setLocaleAdded(Locale.FRANCE);
		mergeRport.setLocaleAdded(Locale.ITALY);

		mergeRport.setLocaleRemoved(Locale.CHINA);
		mergeRport.setLocaleRemoved(Locale.GERMANY);
		
		mergeRport.setLocaleModified(Locale.CANADA);
		mergeRport.setLocaleModified(Locale.JAPAN);
		mergeRport.setLocaleModified(Locale.KOREA);
		
		mergeRport.addConflict_TransUnitAdded("City: Name");
		mergeRport.addConflict_TransUnitAdded("City: Description");
		mergeRport.addConflict_TransUnitAdded("State: Name");

		mergeRport.addConflict_TransUnitRemoved("State: Description");
		mergeRport.addConflict_TransUnitRemoved("Universe: company");
		
		mergeRport.addConflict_TransUnitSourceModified("Universe: Description");
		mergeRport.addConflict_TransUnitSourceModified("Universe: owner" );
		
		ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
		byteArr = mergeRport.toXML();
		
		String xml = byteArr.toString();
		System.out.println(xml);

		StringBufferInputStream strIn = new StringBufferInputStream(xml);
		TMgrMergeReport newMergeRport;
		try {
			newMergeRport = new TMgrMergeReport(strIn);

			System.out.println("localesAdded: " + newMergeRport.localesAdded.toString());
			System.out.println("localesRemoved: " + newMergeRport.localesRemoved.toString());
			System.out.println("localesModified: " + newMergeRport.localesModified.toString());
			

			System.out.println("TransUnitAdded:");
			for (Iterator<String> itr = newMergeRport.getTransUnitAdded().iterator(); itr.hasNext();) {
				String transunit = itr.next();
				System.out.println( "\n\t" + transunit );
			}

			System.out.println("TransUnitRemoved:");
			for (Iterator<String> itr = newMergeRport.getTransUnitRemoved().iterator(); itr.hasNext();) {
				String transunit = itr.next();
				System.out.println( "\n\t" + transunit );
			}
			
			System.out.println("TransUnitSourceModified:");
			for (Iterator<String> itr = newMergeRport.getTransUnitSourceModified().iterator(); itr.hasNext();) {
				String transunit = itr.next();
				System.out.println( "\n\t" + transunit );
			}
			
		
		} catch (IOException e) {
			e.printStackTrace();
		}

	
	}
	
}
