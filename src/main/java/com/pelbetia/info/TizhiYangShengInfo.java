/*
 * Serializable record of eleven strings, each null until assigned; jieqi and jieqiPinYin are
 * separate fields, and jieqi also appears in SolarTermsInfo.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class TizhiYangShengInfo  implements Serializable{
	private static final long serialVersionUID = 1L;

	public String qiju ;
	public String jieqi;
	public String jieqiPinYin;
	public String yangshengyuanze;
	public String chayinyangsheng;
	public String yinshiyangsheng;
	
	public String aijiuyangsheng;
	public String yundong;
	public String qingxu;
	public String tizhi;
	public String baojianyangsheng;
	
}
