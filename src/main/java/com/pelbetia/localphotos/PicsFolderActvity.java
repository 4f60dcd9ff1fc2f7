/*
 * Lists the device's JPEG and PNG images grouped by the folder that holds them, and passes back
 * the paths the user picks. A worker thread queries MediaStore, fills mGruopMap and turns it into
 * picsFolders, and only then attaches the adapter on the UI thread. Tapping a folder opens
 * PictureActvity with that PicsFolderInfo, and any returned data becomes this activity's own
 * result. Thumbnails are decoded off the UI thread into the application-wide LruCache, which is
 * trimmed on destroy.
 */
package com.pelbetia.localphotos;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.application.ClientApplication;
import com.pelbetia.utils.ImageCatchUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class PicsFolderActvity extends Activity implements AdapterView.OnItemClickListener {
	private ListView lv_folder;
	private List<PicsFolderInfo>picsFolders = new ArrayList<PicsFolderInfo>();
	/**
	 * Maps a folder name to its image paths. Only the last path segment is the key, so same-named
	 * folders under different parents share one entry.
	 */
	private HashMap<String,List<String>> mGruopMap = new HashMap<String, List<String>>();
	private LruCache<String, Bitmap> lruCache;
	private ImageCatchUtils catchUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pics_folder);
		lv_folder = (ListView) findViewById(R.id.lv_folder);
		// Shared with PictureActvity through ClientApplication. Both key entries by file path
		// alone, so a path already cached at one size is reused at the other instead of being
		// decoded again.
		lruCache = ((ClientApplication)getApplication()).lruCache;
		catchUtils = new ImageCatchUtils();
		getFolderPhotosInfos();
		lv_folder.setOnItemClickListener(this);
	}

	/**
	 * 获取相册中的照片
	 */
	public void getFolderPhotosInfos(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				// Within each folder's list, paths keep the cursor's DATE_MODIFIED order.
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

					// 获取该图片的父路径名
					String parentName = new File(path).getParentFile().getName();
					// 根据父路径名将图片放入到mGruopMap中
					if (!mGruopMap.containsKey(parentName)) {
						List<String> chileList = new ArrayList<String>();
						chileList.add(path);
						mGruopMap.put(parentName, chileList);
					} else {
						mGruopMap.get(parentName).add(path);
					}
				}
				mCursor.close();
				// Replaced here before the adapter exists, so getCount and getView only read the
				// finished list.
				picsFolders = subGroupOfImage(mGruopMap);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lv_folder.setAdapter(new PicsFolderAdapter());
					}
				});
			}
		}).start();
	}

	/**
	 * 组装分组界面ListView的数据源
	 */
	private List<PicsFolderInfo> subGroupOfImage(HashMap<String, List<String>> mGruopMap){
		List<PicsFolderInfo> list;
		if (mGruopMap.size() == 0) {
			return null;
		} else {
			list = new ArrayList<PicsFolderInfo>();
			// HashMap iteration gives folders in no set order, so rows are sorted neither by name
			// nor by date.
			Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
			while (it.hasNext()) {
				PicsFolderInfo mImageBean = new PicsFolderInfo();
				Map.Entry<String, List<String>> entry = it.next();
				String key = entry.getKey();
				List<String> value = entry.getValue();

				mImageBean.setMedia_bucket_display_name(key);
				mImageBean.setCount(value.size());
				// The thumbnail is the first path the cursor returned for this folder, following
				// the query's DATE_MODIFIED sort.
				mImageBean.setLast_pic(value.get(0));
				mImageBean.list = value;
				list.add(mImageBean);
			}
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,PictureActvity.class);
		// PicsFolderInfo is Serializable, so the whole path list travels in the intent.
		intent.putExtra("picFolder", picsFolders.get(position));
		startActivityForResult(intent, 1);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is non-null only when PictureActvity finished through its preview button with a
		// urls extra. Pressing back leaves this activity open so another folder can be chosen.
		if(data!=null){
			setResult(1, data);
			finish();
		}
	}

	public class PicsFolderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// 没有图片时 picsFolders 为 null
			return picsFolders == null ? 0 : picsFolders.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			PicsFolderInfo mfi = picsFolders.get(position);

			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.activity_pics_folder_item, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			display(mfi.getLast_pic(),iv);
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(mfi.getMedia_bucket_display_name()+"("+mfi.getCount()+")");

			return convertView;
		}

		/**
		 * Decodes at 200x200 on a new thread, caches by path in the shared LruCache, then sets
		 * whatever the cache holds on the UI thread, which may be null, unless the view has been
		 * handed another path since.
		 */
		public void display(final String url, final ImageView imageView){
			imageView.setTag(url);
			new Thread(){
				public void run(){
					// Skips decoding when the path is already cached. A failed decode is not
					// stored, because LruCache.put rejects null values.
					if(url != null && lruCache.get(url)==null){
						File file = new File(url);
						Bitmap bitmap = catchUtils.getBitmapFromFile(file, 200, 200);
						if(bitmap != null){
							lruCache.put(url, bitmap);
						}
					}
					runOnUiThread(new Runnable(){public void run(){
						if(imageView.getTag()!=url){
							return;
						}
						imageView.setImageBitmap(lruCache.get(url));
					}});
				}
			}.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// trimToSize evicts least recently used bitmaps until the cache fits the size the
		// application reports.
		lruCache.trimToSize(((ClientApplication)getApplication()).getImageCacheSize());
	}
}
