/*
 * Carries one table of data: column labels in map, row data in list, and descriptive fields table,
 * name and pinyin, which stay null until set, plus id, which starts at 0.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/***
 * 药材百科字典表info
 */
public class HerbalistChineseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * LinkedHashMap keeps insertion order, so columns iterate in the order they were added, and
	 * each row in list uses the same ordered map type.
	 */
	public LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();//存放字段名与字段别名
	public List<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();//存放字段数据
	
	public String table;
	public String name;
	public String pinyin;
	public int id;
}
