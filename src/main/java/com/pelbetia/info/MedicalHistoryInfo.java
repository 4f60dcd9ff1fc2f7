/*
 * Serializable history record; img starts as an empty list so items can be added without a null
 * check, and the strings start empty.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedicalHistoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String _id="";
	public long ct;
	public String uid="";
	public long rt;
	public String type="";//like后台:jibingshi（疾病史）...
	public List<String> img=new ArrayList<String>();
	public String detail="";
}
