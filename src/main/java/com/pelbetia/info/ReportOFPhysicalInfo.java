/*
 * Serializable report record with two lists of Jl text/zip pairs and a healthkey list; all lists
 * and strings start empty. Here ct is a String, unlike the long ct in ReportOFPhysicalDetailInfo.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 国民体质监测记录----》医师报告句
 */
public class ReportOFPhysicalInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String _id = "";
	public String ct = "";
	public List<Jl> jl = new ArrayList<ReportOFPhysicalInfo.Jl>();
	public List<Jl> lz = new ArrayList<ReportOFPhysicalInfo.Jl>();
	public String status = "";
	public String jiedu = "";
	public String tz = "";
	public ArrayList<String> healthkey = new ArrayList<String>();

	public class Jl implements Serializable {
		private static final long serialVersionUID = 1L;
		public String text = "";
		public String zip = "";
	}

}
