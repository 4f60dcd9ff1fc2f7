/*
 * Serializable result of the coupon-code existence check, keeping type and value as strings.
 */
package com.pelbetia.info;

import java.io.Serializable;

/**
 * 优惠码是否存在（user/coucode/ishave）的返回：{"type":"Bool","value":"true"}
 */
public class Youhuimaisno implements Serializable {
	private static final long serialVersionUID = 1L;

	public String type;
	public String value;
}
