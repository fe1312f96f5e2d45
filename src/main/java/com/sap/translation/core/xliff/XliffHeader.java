/*
 * Mutable holder for XLIFF header attributes: the original name, data type, source and target
 * locales, product name and tool details. It also holds three flags that are set from strings. The
 * class does no validation; every field stays null or false until a setter is called.
 */
package com.sap.translation.core.xliff;

import java.util.Locale;

/**
 * Placeholder class to extract all information about an XLIFF message
 *
 */

public class XliffHeader {
	private String original;
	private String dataType;
	private Locale sourceLanguage;
	private Locale targetLanguage;
	private String productName;
	private String toolName;
	private String toolVersion;
	private String toolCompany;

	/**
	 * The three flags start false, so an attribute that is never set counts as not visible, not
	 * fallback and not modified.
	 */
	private boolean isVisibleLocale = false;
	private boolean isFallbackLocale = false;
	private boolean isModified = false;

	public String getOriginal() {
		return original;
	}

	/**
	 * Stores the parameter unchanged in original.
	 */
	public void setOriginal(String origine) {
		this.original = origine;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Locale getSourceLanguage() {
		return sourceLanguage;
	}

	public void setSourceLanguage(Locale sourceLanguage) {
		this.sourceLanguage = sourceLanguage;
	}

	public Locale getTargetLanguage() {
		return targetLanguage;
	}

	public void setTargetLanguage(Locale targetLanguage) {
		this.targetLanguage = targetLanguage;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }
    
    public String getToolName() {
        return toolName;
    }
    
    public void setToolVersion(String toolVersion) {
        this.toolVersion = toolVersion;
    }
    
    public String getToolVersion() {
        return toolVersion;
    }
    
    public void setToolCompany(String toolCompany) {
        this.toolCompany = toolCompany;
    }
    
    public String getToolCompany() {
        return toolCompany;
    }

    public boolean isVisibleLocale(){
		return this.isVisibleLocale;
	}
	public void setVisibleLocale(String isVisibleLocale){
		// Only the exact string "1" gives true; "true", "yes" or any other text gives false.
		this.isVisibleLocale=isVisibleLocale.equals("1");
	}
	public boolean isFallbackLocale(){
		return this.isFallbackLocale;
	}
	public void setFallbackLocale(String isFallbackLocale){
		// Same rule as setVisibleLocale: only "1" sets the flag.
		this.isFallbackLocale = isFallbackLocale.equals("1");
	}	
	public boolean isModified(){
		return this.isModified;
	}
	public void  setModified(String isModified){
		// Same "1" rule; the flag is only recorded from the header here, and this class never
		// changes it elsewhere.
		this.isModified = isModified.equals("1");
	}

}
