/*
 * Groups the plain structures passed to the native layer: init options, login fields and a
 * playback progress callback.
 */
package com.nordaren.core.model;

import android.content.Context;

/**
 * 与底层交换的数据结构.
 */
public class XmSysDataDef {

	/** 初始化参数 */
	public static class XmInitInfo {
		/**
		 * All fields are public and unchecked; anything not set stays null, 0 or false.
		 */
		public String[] DevModels;
		public String MgrIp;
		public Context mAppContext;
		public int ppi;
		public boolean isPieces;
		public boolean useIpv6;

		public XmInitInfo() {
		}
	}

	/** 登录参数; username 与 localeLang 已编码 (StringCodec) */
	public static class XmLoginInfo {
		public String username;
		public String psw;
		public String localeLang;
		public String token;
		public int platformType;
		public int usertype;
		/**
		 * The token type is kept apart from platformType and usertype and is set independently.
		 */
		public int mTokenType;

		public XmLoginInfo() {
		}
	}

	/** 回放缓冲进度; 小于 0 时缓冲结束 */
	public interface XmPlaybackPosCallback {
		void onPlaybackPos(int percent);
	}
}
