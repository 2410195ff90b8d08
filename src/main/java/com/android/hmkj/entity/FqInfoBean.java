package com.android.hmkj.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Instalment response holder; resData is the order summary and resData1 the list of instalments.
 */
public class FqInfoBean implements Serializable {

    /**
     * status : true
     * msg : 请求成功
     * resData1 : [{"stage_fee_pay":0,"stage_num_all":3,"stage_pay_time":"2018-12-24 10:21:31","stage_time":"2018-12-10 17:54:50","stage_pay":1196,"stage_num":2,"p_name":"测试环保包装盒","stage_status":1,"order_no":80056956}]
     */

    public AcountInfo resData;
    /**
     * Null when the response has no resData1, not an empty list.
     */
    public List<OrderList> resData1;



    /**
     * Non-static inner classes keep a reference to the outer bean; this reference is also
     * serialized with them.
     */
    public class OrderList implements Serializable{
        /**
         * stage_fee_pay : 0
         * stage_num_all : 3
         * stage_pay_time : 2018-12-24 10:21:31
         * stage_time : 2018-12-10 17:54:50
         * stage_pay : 1196
         * stage_num : 2
         * p_name : 测试环保包装盒
         * stage_status : 1
         * order_no : 80056956
         */

        public String stage_fee_pay;
        public String stage_num_all;
        public String stage_pay_time;
        public String stage_time;
        public String stage_pay;
        public String stage_num;
        public String p_name;
        public String stage_status;
        public String order_no;

    }

    /**
     * Summary of the staged order; the *_title and *_note pairs are label and text supplied by the
     * server for display.
     */
    public class AcountInfo implements Serializable{
        /**
         * p_name : 测试环保包装盒
         * order_no : 9100069935
         * p_describe : 2015新款夏季韩版甘蓝色连衣裙甜美婴儿童装
         * stage_pay_all_title : 月租金(含保费)
         * note : 请在逾期后3天内进行交易
         * product_amt : 499
         * stage_fee_status : 0
         * contract_amt_no_pay : 2988
         * stage_day_title : 租金日
         * stage_pay_all : 498
         * stage_day_note : 每月2号
         * keeping_stage_note : 期数至少3期
         * contract_stage_num : 3
         * add_time : 2018-09-27 15:11:42
         * keeping_stage_title : 期数
         * stage_pay_day_note : 距租月1号0天
         * limit_day_title : 时限
         * stage_order_num_note : 这是你还要支付3期月租金的交易
         * stage_order_num_title : 未支付期数
         * stage_pay : 498
         * limit_day_note : 订单得3天内进行支付
         */

        public String p_name;
        public String order_no;
        public String p_describe;
        public String mc_name;
        public String stage_pay_all_title;
        public String note;
        public String product_amt;
        public String stage_fee_status;
        public String show_img_url_short;
        public String contract_amt_no_pay;
        public String stage_day_title;
        public String stage_pay_all;
        public String stage_day_note;
        public String keeping_stage_note;
        public String contract_stage_num;
        public String add_time;
        public String keeping_stage_title;
        public String stage_pay_day_note;
        public String limit_day_title;
        public String stage_order_num_note;
        public String stage_order_num_title;
        /**
         * In the sample stage_pay_all equals stage_pay, both 498; contract_amt_no_pay 2988 is not
         * stage_pay times contract_stage_num.
         */
        public String stage_pay;
        public String limit_day_note;

    }
}
