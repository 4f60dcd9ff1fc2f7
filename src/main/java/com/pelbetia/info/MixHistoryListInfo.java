/*
 * Wraps a list of MixHistoryInfo so a whole history can be serialized as one object; the list
 * starts empty, never null.
 */
package com.pelbetia.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MixHistoryListInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	
	public List<MixHistoryInfo> historyInfos=new ArrayList<MixHistoryInfo>();
}
