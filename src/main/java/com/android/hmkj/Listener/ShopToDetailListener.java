/*
 * Callbacks for removing a CPinfo product, selecting it, or changing its count, which is passed as
 * a string.
 */
package com.android.hmkj.Listener;

import com.android.hmkj.entity.CPinfo;

/**
 * 购物车跳转到详情修改各种状态等
 */

public interface ShopToDetailListener {
    void onRemovePriduct(CPinfo orderID);
    void onSelcetPriduct(CPinfo id);
    void onUpdateDetailList(CPinfo id,String count);
}
