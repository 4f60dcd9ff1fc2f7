/*
 * Serializable pair of strings, empty by default; the explicit constructor only calls super(), the
 * same as the implicit default.
 */
package com.pelbetia.info;

import java.io.Serializable;

public class Second_pushinfo implements Serializable {
	public String type = "";
	public String servicetype = "";

	private static final long serialVersionUID = 1L;

	public Second_pushinfo() {
		super();
	}

}
