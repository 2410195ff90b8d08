/*
 * Serializable error record with public, mutable fields. The no-argument form gives id 0, code 0
 * and an empty description, and toString prints all three.
 */
package com.nordaren.core.model;

import java.io.Serializable;

/**
 * 错误信息: errId 为出错的功能编号, errCode 为错误码(见 ErrHandler), discribe 为描述.
 */
public class XmErrInfo implements Serializable {
	public long errId;
	public long errCode;
	public String discribe;

	public XmErrInfo() {
		this(0L, 0L, "");
	}

	public XmErrInfo(long errId, long errCode, String discribe) {
		this.errId = errId;
		this.errCode = errCode;
		this.discribe = discribe;
	}

	@Override
	public String toString() {
		return "XmErrInfo{id=" + errId + ", code=" + errCode + ", " + discribe + "}";
	}
}
