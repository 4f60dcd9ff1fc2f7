/*
 * Per-image model for the picker grid: MediaStore-style fields sit behind getters and setters, and
 * a checked flag records the grid's selection. PictureActvity fills media_data and the checked
 * flag, and fields nothing sets stay null, with media_id at 0.
 */
package com.pelbetia.localphotos;

import java.io.Serializable;

public class PictureInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private int media_id;
	private String media_bucket_display_name;
	/**
	 * Holds the absolute file path, which also serves as the thumbnail cache key and the returned
	 * url.
	 */
	private String media_data;
	private String media_size;
	private String media_display_name;
	private String mime_type; //png/jpeg
	
	//仅供Activity使用
	private boolean isChecked;
	
	/**
	 * getView reads this to restore the checkbox after a row is recycled.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	
	public int getMedia_id() {
		return media_id;
	}
	public void setMedia_id(int media_id) {
		this.media_id = media_id;
	}
	public String getMedia_bucket_display_name() {
		return media_bucket_display_name;
	}
	public void setMedia_bucket_display_name(String media_bucket_display_name) {
		this.media_bucket_display_name = media_bucket_display_name;
	}
	public String getMedia_data() {
		return media_data;
	}
	public void setMedia_data(String media_data) {
		this.media_data = media_data;
	}
	public String getMedia_size() {
		return media_size;
	}
	public void setMedia_size(String media_size) {
		this.media_size = media_size;
	}
	public String getMedia_display_name() {
		return media_display_name;
	}
	public void setMedia_display_name(String media_display_name) {
		this.media_display_name = media_display_name;
	}
	public String getMime_type() {
		return mime_type;
	}
	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}

	
	
}
