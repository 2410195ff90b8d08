package com.nordaren.core.model;

/**
 * Share entry pairing a user name with a share id; the name can be changed, but the id is fixed.
 */
public class XmSharedUserInfo {
	private String username;
	private int shareId;

	public XmSharedUserInfo(String username, int shareId) {
		this.username = username;
		this.shareId = shareId;
	}

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public int getShareId() { return shareId; }
}
