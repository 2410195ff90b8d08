package com.nordaren.core.model;

/**
 * Immutable pair of a version string and a URL.
 */
public class XmAppVersion {
	private String version;
	private String url;

	public XmAppVersion(String version, String url) {
		this.version = version;
		this.url = url;
	}

	public String getVersion() { return version; }
	public String getUrl() { return url; }
}
