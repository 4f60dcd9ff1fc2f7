/*
 * Describes one image folder for the picker: its display name, image count, a thumbnail path and
 * every image path in list. It is Serializable so PicsFolderActvity can pass it to PictureActvity
 * as an intent extra.
 */
package com.pelbetia.localphotos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicsFolderInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String media_bucket_display_name = "";
	private int count = 0;
	private String last_pic = "";
	
	public List<String> list = new ArrayList <String>();//所有图片的地址
	
	public String getMedia_bucket_display_name() {
		return media_bucket_display_name;
	}
	public void setMedia_bucket_display_name(String media_bucket_display_name) {
		this.media_bucket_display_name = media_bucket_display_name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getLast_pic() {
		return last_pic;
	}
	public void setLast_pic(String last_pic) {
		this.last_pic = last_pic;
	}

}
