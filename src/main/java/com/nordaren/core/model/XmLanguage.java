package com.nordaren.core.model;

/**
 * Immutable wrapper holding one int language type.
 */
public class XmLanguage {
	private int languageType;

	public XmLanguage(int languageType) {
		this.languageType = languageType;
	}

	public int getLanguageType() { return languageType; }
}
