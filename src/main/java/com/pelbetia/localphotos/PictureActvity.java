/*
 * Shows every image path of one folder in a grid with a checkbox per cell and returns the checked
 * paths. onCreate reads the PicsFolderInfo extra and builds pics on a worker thread, then attaches
 * the adapter on the UI thread, so getCount never sees pics unset. Checkbox changes update both
 * the row's PictureInfo and listUrl. The preview button returns listUrl as the urls extra with
 * result code 1.
 */
package com.pelbetia.localphotos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelbetia.application.ClientApplication;
import com.pelbetia.utils.ImageCatchUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class PictureActvity extends Activity implements AdapterView.OnItemClickListener {
	private List<PictureInfo> pics;
	private PicsFolderInfo picsFolder;
	private GridView gridView;
	private Button bt_preview;
	private LruCache<String, Bitmap> lruCache;
	private ImageCatchUtils catchUtils;
	/**
	 * Holds checked paths in the order they were checked. Unchecking removes the first occurrence
	 * of that path.
	 */
	private List<String>listUrl=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_picture);
		lruCache = ((ClientApplication)getApplication()).lruCache;
		catchUtils = new ImageCatchUtils();

		picsFolder = (PicsFolderInfo)getIntent().getSerializableExtra("picFolder");
		gridView = (GridView) findViewById(R.id.gv_submit_choose);
		bt_preview=(Button) findViewById(R.id.bt_preview);
		bt_preview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// ArrayList is Serializable, so the cast holds. The list is empty if nothing was
				// checked.
				intent.putExtra("urls",(Serializable)listUrl);
				setResult(1, intent);
				finish();
			}
		});
		new Thread(){
			public void run(){
				pics = getPictureInfos();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gridView.setAdapter(new PictureAdapter());
					}
				});
			}
		}.start();

	}

	public List<PictureInfo> getPictureInfos(){
		List<PictureInfo> photosInfos = new ArrayList<PictureInfo>();
		// Each PictureInfo gets only its path and an unchecked state, and its other fields stay at
		// their defaults.
		for (int i = 0; i < picsFolder.list.size(); i++) {
			PictureInfo pi = new PictureInfo();
			pi.setChecked(false);
			pi.setMedia_data(picsFolder.list.get(i));
			photosInfos.add(pi);
		}
		return photosInfos;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	public class PictureAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.activity_pic_picture_item, parent, false);
				// The holder is stored as the row's tag, while the ImageView's own tag carries the
				// path being loaded, so the two tags never collide.
				Holder holder = new Holder();
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_choose_pic);
				holder.cb_choose_checked = (CheckBox) convertView.findViewById(R.id.cb_choose_checked);
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();
			display(pics.get(position).getMedia_data(),holder.iv_img);
			// Detaching the old listener before setChecked stops a recycled row's listener, bound
			// to an earlier position, from firing and changing that position's state and listUrl.
			holder.cb_choose_checked.setOnCheckedChangeListener(null);
			holder.cb_choose_checked.setChecked(pics.get(position).isChecked());
			if (pics.get(position).isChecked()) {
				holder.cb_choose_checked.setBackgroundResource(R.drawable.grid_checked_selected);
			} else {
				holder.cb_choose_checked.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.cb_choose_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// position is the value captured for this binding, and the next bind of the
					// row replaces this listener.
					pics.get(position).setChecked(isChecked);
					if(isChecked){
						buttonView.setBackgroundResource(R.drawable.grid_checked_selected);
						listUrl.add(pics.get(position).getMedia_data());
					}else{
						buttonView.setBackgroundColor(Color.TRANSPARENT);
						listUrl.remove(pics.get(position).getMedia_data());
					}
					
				}
			});
			return convertView;
		}

		public void display(final String url, final ImageView imageView){
			imageView.setTag(url);
			new Thread(){
				public void run(){
					// Decodes at 150x150 only on a cache miss. A path already cached by
					// PicsFolderActvity at 200x200 is reused as it is.
					if(lruCache.get(url)==null){
						File file = new File(url);
						Bitmap bitmap = catchUtils.getBitmapFromFile(file, 150, 150);
						if(bitmap != null){
							lruCache.put(url, bitmap);
						}
					}
					runOnUiThread(new Runnable(){public void run(){
						// If the recycled ImageView has been handed another path since this load
						// started, the stale result is dropped.
						if(!url.equals(imageView.getTag())){
							return;
						}
						if(lruCache.get(url)!=null){
							imageView.setImageBitmap(lruCache.get(url));
						}else{
							// A failed decode shows the launcher icon rather than leaving the
							// image from an earlier cell.
							imageView.setImageResource(com.photoselector.R.drawable.ic_launcher);
						}

					}});
				}
			}.start();
		}
	}

	class Holder {
		public ImageView iv_img;
		public CheckBox cb_choose_checked;
	}

}
