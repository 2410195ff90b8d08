/*
 * Single callback that passes a CPinfo product together with a type string.
 */
package com.android.hmkj.Listener;

import com.android.hmkj.entity.CPinfo;

public interface onCallBackListener {
    void updateProduct(CPinfo cpInfo, String type);
}
