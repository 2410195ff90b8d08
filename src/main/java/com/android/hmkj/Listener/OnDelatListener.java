/*
 * Callback that takes a PlInfo and its position in a list.
 */
package com.android.hmkj.Listener;

import com.android.hmkj.entity.PlInfo;

public interface OnDelatListener {
    void DeletimgItem(PlInfo id, int position);
}
