package com.android.hmkj.entity;

/**
 * Order creation response holder. resData carries goods and order data, resData2 the delivery
 * address.
 */
public class DownOrderBean {


    /**
     * status : true
     * msg : 订单生成成功
     */

    public goodInfo resData;
    public AddresInfo resData2;

    /**
     * Inner classes are non-static, so a reflective JSON parser must support inner classes for
     * them to be built.
     */
    public class goodInfo {
        /**
         * p_name : 测试环保包装盒
         * order_no : 80056956
         * p_standard : 小号
         * p_describe : 偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶偶
         * np_pic_url : null
         * product_amt : 1200
         * contract_amt_no_pay : 3588
         * status : 1
         * note : 创建订单成功
         * contract_stage_num : 3
         * stage_pay : 1196
         * mc_class_name : null
         * send_fee : 20.0
         * send_status : 0
         * p_id : 76
         * send_company : 顺丰
         * send_no : 1234567890
         * mc_id : 16
         * mc_phone : null
         * order_id : 254
         * id : 772
         */

        public String p_name;
        public String order_no;
        public String mc_name;
        public String p_standard;
        public String p_describe;
        /**
         * Amounts are Strings; the sample shows contract_amt_no_pay equal to stage_pay times
         * contract_stage_num, for example 1196 × 3 = 3588.
         */
        public String product_amt;
        public String contract_amt_no_pay;
        public String show_img_url_short;
        public String contract_stage_num;
        public String add_time;
        public String stage_pay;
        public String send_fee;
        public String send_company;
        public String send_no;
        public String note;
        public String send_status;
    }

    /**
     * Address fields; none of these are read by this class itself.
     */
    public class AddresInfo {
        /**
         * customer_id : 25479
         * status : 0
         * type : 1
         * id : 272
         */

        public String customer_id;
        public String name;
        public String tel;
        public String city;
        public String addr;
        public String add_time;
        public String update_time;
        public String status;
        public String type;
        public String id;
    }


}
