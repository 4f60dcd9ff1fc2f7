package com.pelbetia.info;

import java.io.Serializable;

/**
 * 用来存放加载订单的成功标识的信息
 * */
public class OrderChargeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every field is a String, including ones the sample shows as numbers or booleans, so callers
	 * must parse them.
	 */
	public String id;//": "evt_297668e5-f9ba-4208-a23f-898e99257faf", 
	public String type;// "charge.succeeded", 
	/**
	 * The charge_ prefix marks fields taken from the nested charge object.
	 */
	public String charge_object;// "object": "charge", 
	public String charge_created;// "created": "1409297948", 
	public String charge_livemode;// "livemode": false, 
	public String charge_paid;// "paid": true, 
	public String charge_refunded;// "refunded": false, 
	public String charge_app;// "app": "app_xxxxxxxxxxxxxxxx", 
	public String charge_channel;// "channel": "alipay_wap", 
	public String charge_order_no;// "order_no": "888359723", 
	public String charge_client_ip;// "client_ip": "127.0.0.1", 
	/**
	 * Held as text, so arithmetic needs parsing, e.g. "100" to 100.
	 */
	public String charge_amount;// "amount": 100, 
	public String charge_amount_settle;// "amount_settled": 100, 
	public String charge_subject;// "subject": "Your Subject", 
	public String charge_body;// "body": "Your Body", 
	public String charge_transaction_no;// "transaction_no": "1008920141009893848308", 
	public String charge_time_paid;// "time_paid": "1409298200", 
	public String charge_time_settle;// "time_settled": "1409662800", 
	public String charge_id;// "charge_id": "ch_yDfjPKLCSuP8LO08O4z1q9y9", 
	public String charge_currency;// "currency": "cny", 
	public String charge_time_expire;// "time_expire": "1409906400" 

}
