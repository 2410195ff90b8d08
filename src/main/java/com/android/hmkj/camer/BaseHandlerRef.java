/*
 * Declares a single boolean query, isRefUseful, for implementers to answer.
 */
package com.android.hmkj.camer;

public interface BaseHandlerRef {
    boolean isRefUseful();
}
