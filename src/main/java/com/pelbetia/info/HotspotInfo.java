/*
 * Plain serializable record whose strings start empty rather than null and whose two longs start
 * at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class HotspotInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String _id = "";		
	public long ct;			
	public String tag = "";
	public long ut;			
	public String img = "";
}
