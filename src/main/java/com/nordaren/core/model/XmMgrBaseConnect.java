/*
 * Immutable IP, port and type of a server connection. The no-argument form sets a null IP and a
 * port and type of zero.
 */
package com.nordaren.core.model;

/**
 * 与管理服务器 (mgr) 的连接参数; 无参构造取登录时的服务器.
 */
public class XmMgrBaseConnect {
	private String ip;
	private int port;
	private int type;

	public XmMgrBaseConnect() {
		this(null, 0, 0);
	}

	public XmMgrBaseConnect(String ip, int port, int type) {
		this.ip = ip;
		this.port = port;
		this.type = type;
	}

	public String getIp() { return ip; }
	public int getPort() { return port; }
	public int getType() { return type; }
}
