/*
 * Serializable holder of six strings, all null until set; version is text, so ordering versions
 * needs parsing rather than plain string comparison.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class UpdateVersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String updatetime;
	public String type;
	public String changelog;
	public String version;
	public String url;
	public String md5;
}
