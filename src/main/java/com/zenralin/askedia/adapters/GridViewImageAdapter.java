/*
 * Shows a grid of image search results whose thumbnails are fetched off the main thread. update
 * swaps the backing list and refreshes the grid. getView inflates a new cell on every call and
 * starts a worker thread that asks a BaseCache subclass for the thumbnail, then posts the bitmap
 * back through a Handler created on the calling thread. That Handler sets the image and only then
 * makes the cell clickable, reporting the full-size URL to the hosting context through its
 * key-value listener.
 */
package com.zenralin.askedia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannotro.debug.OALog;
import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.GoogleImageBean;
import com.zenralin.askedia.resources.BaseCache;
import com.zenralin.askediafree.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This class manages the display of google images.
 */
public class GridViewImageAdapter extends BaseAdapter {
	
	/** The TAG. */
	private final String TAG = getClass().getName();
	
	/** The context. */
	private Context context;
	
	/** The callback to activity. */
	private Listeners.KeyValueListener callback;
	
	/** The list_images. */
	public ArrayList<Object> list_images;
	
	/** 
     * Instantiates a new grid view image adapter.
     *
     * @param context the context
     */
	public GridViewImageAdapter(Context context) {
		this.context = context;
		// The context must implement Listeners.KeyValueListener; any other context makes this cast
		// throw ClassCastException.
		callback = (Listeners.KeyValueListener) context;
		list_images = new ArrayList<Object>();
	}
	
	/**
	 * Replaces the list of images.
	 *
	 * @param pictures the pictures
	 */
	public void update(ArrayList<Object> pictures) {
		// The given list is kept by reference, not copied, and every element must be a
		// GoogleImageBean because getView casts it.
		this.list_images = pictures;
		notifyDataSetChanged();
	}
	
	public View getView(final int position, View convert_view, ViewGroup parent){
		final View grid_xml = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.xml_image_item, null);	
		final ImageView iv_pic = (ImageView) grid_xml.findViewById(R.id.iv_google_img);
		final GoogleImageBean image_bean = (GoogleImageBean) list_images.get(position);
		// Handler() binds to the looper of the thread running getView, so handleMessage runs there
		// and not on the worker thread started below.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				Bitmap bitmap = (Bitmap) msg.obj;
				iv_pic.setImageBitmap(bitmap);
				// The click listener is attached only once a thumbnail has arrived, so a cell
				// whose download yields null stays unclickable.
				iv_pic.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						callback.onKeyValueListener(10000001, image_bean.GetUrl());
					}
				});
				OALog.i(TAG, "getView", "SETTING "  + msg.toString() + " TO " + iv_pic.toString() + " AT LIST POSITION " + position + ".");
			}
		};
		new Thread(){
			public void run(){
				try{
					OALog.i(TAG, "getView", "STARTING THREAD: " + this.getName() + " AT GRIDVIEW POSITION "+ position + ".");

					Bitmap thumbnail = (Bitmap) new BaseCache(){

						// Supplies the fetch for this thumbnail URL; an IOException is logged and
						// turns into a null result.
						public Object doDownloadWork(String url,
								Handler callback) {
							Bitmap bmp = null;
							try {
								bmp = OABitmapHelper.getBitmapFromUrl(url);
							} catch (IOException e) { OALog.e(TAG, "getView", e); }
							return bmp;				
						}
						
					}.getCachedObject(image_bean.GetThumbUrl(), handler);
					// A null thumbnail sends no message, so the cell stays empty.
					if(thumbnail != null)
						handler.sendMessage(handler.obtainMessage(0,thumbnail));
				}catch(Exception e){
					OALog.e(TAG, "getView", e);
				}
			}
		}.start();
		return grid_xml;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Reads the current list's size, so the count follows update without a separate counter.
		return list_images.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int pos) {
		return list_images.get(pos);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int pos) {
		return pos;
	}

}
