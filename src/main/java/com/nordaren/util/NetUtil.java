/*
 * Turns an int IPv4 address whose lowest byte comes first into dotted text.
 */
package com.nordaren.util;

public class NetUtil {
	/** 小端整数形式的 IPv4 地址转为点分形式 */
	public static String intToIp(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
