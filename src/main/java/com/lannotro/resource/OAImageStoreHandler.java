/*
 * Saves a bitmap as a JPEG under app_dir on external storage, registers it with the MediaStore,
 * and remembers both the file and the returned content Uri so they can be deleted later.
 * processBitmap must run before deleteFile, which reads the file field set by the save. It must
 * also run before deleteImageFromMediaStore, which does nothing while no Uri is stored.
 */
package com.lannotro.resource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lannotro.debug.OALog;
import com.lannotro.system.OASysUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OAImageStoreHandler {
	
	private final String tag = this.getClass().getName();
	private final String app_dir;
	private final String pic_ext;
	private Activity activity;
	private Uri media_store_uri;
	private File file;

	public OAImageStoreHandler(Activity activity, String app_dir, String pic_ext) {
		this.activity = activity;
		this.app_dir = app_dir;
		this.pic_ext = pic_ext;
		this.media_store_uri = null;
	}
	
	public Uri processBitmap(Bitmap bmp){
		if (bmp != null) {
			File file = this.saveBitmapToSD(bmp);
			if (file == null) return null;
			this.insertImageToMediaStore(file);
			// If the MediaStore insert failed, this returns whatever Uri an earlier call stored,
			// or null on the first call.
			return this.media_store_uri;
		}
		
		return null;
	}
	
	private File saveBitmapToSD(Bitmap bmp) {
		if (bmp == null) {
			OALog.e(tag, "saveBitmapToSD", "ERROR: BITMAP IS NULL");
			return null;
		}

		file = buildStoragePath();

		try {
			FileOutputStream out = new FileOutputStream(file);
			
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			
			return file;
		} catch (FileNotFoundException e) {
			this.onSaveError(file, e);
		} catch (IOException e) {
			this.onSaveError(file, e);
		}

		return null;
	}

	private File buildStoragePath() {
		// app_dir is appended to the storage path as a string, so it needs a leading separator,
		// e.g. "/pics".
		File storage_path = new File(
				Environment.getExternalStorageDirectory() + app_dir);
		if (!storage_path.exists())
			storage_path.mkdirs();
		// The file name is the current time in milliseconds plus pic_ext, so two saves in the same
		// millisecond target the same file.
		return new File(storage_path, Long.toString(System.currentTimeMillis()) + pic_ext);
	}

	private void onSaveError(File file, Exception e) {
		OALog.e(tag, "saveBitmapToSD", e);
		if (file.exists()) {
			file.delete();
		}
	}
	
	private void insertImageToMediaStore(File file) {
		try {
			String newly_created_image_url = MediaStore.Images.Media.insertImage( activity.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
			this.media_store_uri = Uri.parse(newly_created_image_url);
		} catch (FileNotFoundException e) {
			OALog.e(tag, "startCropActivityFromBitmapFile", e);
		}
	}
	
	public void deleteImageFromMediaStore(){
		if (activity != null && media_store_uri != null) {
			String path = OASysUtil.getRealPathFromURI(activity, media_store_uri);
			OASysUtil.deleteFile(Uri.parse(path));
		}
	}
	
	public void deleteFile(){
		if (file.exists()) {
			file.delete();
		}
	}
}
