/*
 * Serializable holder for a user name, password, user id and local flag. Only the name and
 * password can change after construction; the id and the flag are set only by the four-argument
 * constructor.
 */
package com.nordaren.core.model;

import java.io.Serializable;

/**
 * 登录后的账号. isLocal 为本地(不连服务器)账号.
 */
public class XmAccount implements Serializable {
	private String mUsername;
	private String mPsw;
	private int mUserId;
	private boolean mLocal;

	public XmAccount() {
	}

	public XmAccount(String username, String psw, int userId, boolean local) {
		this.mUsername = username;
		this.mPsw = psw;
		this.mUserId = userId;
		this.mLocal = local;
	}

	public boolean isLocal() { return mLocal; }
	public String getmUsername() { return mUsername; }
	public void setmUsername(String mUsername) { this.mUsername = mUsername; }
	public String getmPsw() { return mPsw; }
	public void setmPsw(String mPsw) { this.mPsw = mPsw; }
	public int getmUserId() { return mUserId; }
}
