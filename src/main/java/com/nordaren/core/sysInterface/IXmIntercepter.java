/*
 * Declares an empty interface with no methods to implement.
 */
package com.nordaren.core.sysInterface;

public interface IXmIntercepter {
}
