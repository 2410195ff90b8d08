/*
 * Serializable holder of one attribute and its detail list; ggInfo is an inner non-static class,
 * so each instance is tied to an enclosing downGGBean.
 */
package com.android.hmkj.entity;

import java.io.Serializable;
import java.util.List;

public class downGGBean implements Serializable {
    public int id;
    public String attr_name;
    public String attr_value;
    public List<ggInfo> detail;
    public class ggInfo implements Serializable {
        public int p_id; //套餐ID
        public String attr_value; //规格属性值
        public String suk; //sp_id : sp_id 规格属性值id(如果是多个,用,分隔)
    }
}
