/*
 * Writes a bitmap as a JPEG file in a temporary folder on external storage, registers it with the
 * media store, and keeps the resulting Uri. processBitmap stores the file and the Uri in fields,
 * and deleteFile and deleteImageFromMediaStore later act on those fields. Both delete methods
 * therefore have to run after processBitmap on the same instance. The Activity supplies the
 * content resolver for the insert and the context for the path lookup.
 */
package com.zenralin.askedia.resources;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lannotro.debug.OALog;
import com.zenralin.askedia.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStoreHandler {
	
	//=============================================================//
	/// Data
	//=============================================================///
	
	private static final String ASKEDIA_DIR = "/Askedia/temp/";
	private static final String IMAGE_EXTENSION = ".jpg";
	private final String TAG = getClass().getName();

	private File file;
	/**
	 * Set only by insertImageToMediaStore; stays null until a file has been saved and inserted.
	 */
	private Uri media_store_uri;
	private Activity activity;
	
	//=============================================================//
	/// Constructor
	//=============================================================///
	
	public ImageStoreHandler(Activity activity) 
	{
		this.activity = activity;
		this.media_store_uri = null;
	}
	
	//=============================================================//
	/// Public methodes
	//=============================================================///
	
	/**
	 * The bitmap will automatically be stored in Askedia Directory and put into media store
	 * @param bmp
	 * @return the Uri of the image in Media Store or null on error
	 */
	public Uri processBitmap(Bitmap bmp) 
	{
		// If saving fails, the insert is skipped and the field is returned unchanged. That means
		// null on a fresh handler, or the Uri from an earlier successful call.
		if(bmp != null)
		{
			// Save image to SD
			File bm_saved = saveBitmapToSD(bmp);
			
			// Insert image to media store
			if(bm_saved != null)
			{
				insertImageToMediaStore(bm_saved);
			}
	
			return this.media_store_uri;  
		}
		else 
		{
			return null;
		}
	}
	
	/**
	 * WARNING: The deletion is irreversible.
	 */
	public void deleteImageFromMediaStore()
	{
		if(this.activity != null && this.media_store_uri != null)
		{
			// Utils turns the content Uri into a file path, which is wrapped as a Uri again for
			// Utils.deleteFile; if no insert has set the Uri, nothing happens.
			String image_real_path = Utils.getRealPathFromURI(this.activity, this.media_store_uri);
			Utils.deleteFile(Uri.parse(image_real_path));
		}
	}
	
	public void deleteFile()
	{
		// The file field is set by saveBitmapToSD, so this relies on an earlier processBitmap call
		// with a non-null bitmap.
		if(this.file.exists())
		{
			this.file.delete();
		}
	}
	
	//=============================================================//
	/// Handler Methodes
	//=============================================================///
	
	private File saveBitmapToSD(Bitmap bmp) 
	{
		File res = null;
		
		if(bmp == null)
		{
			OALog.e(TAG, "saveBitmapToSD", "ERROR: BITMAP IS NULL");
		}
		else
		{
			// Each save creates a new file and replaces the field, so deleteFile reaches only the
			// latest one.
			this.file = buildStoragePath();
			try 
			{
				FileOutputStream outstream = new FileOutputStream(file);
	
				// JPEG at quality 80 on the 0 to 100 scale.
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, outstream);
				outstream.flush();
				outstream.close();
				
				res = file;
			} catch (FileNotFoundException e) {
				// On failure onSaveError removes the partly written file, and null is returned so
				// no media store insert follows.
				onSaveError(file, e);
			} catch (IOException e) {
				onSaveError(file, e);
			}
		}
		
		return res;
	}

	private File buildStoragePath()
	{
		// mkdirs creates the whole temp path on first use; its result is not checked, so a failure
		// shows up as FileNotFoundException when the stream opens.
		File storage_path = new File(Environment.getExternalStorageDirectory() + ASKEDIA_DIR);
		if (!storage_path.exists()) {
			storage_path.mkdirs();
		}

		// The name is the current time in milliseconds plus .jpg, so two saves within the same
		// millisecond share a name.
		return new File(storage_path, Long.toString(System.currentTimeMillis()) + IMAGE_EXTENSION);
	}

	private void onSaveError(File file, Exception e) 
	{
		OALog.e(TAG, "saveBitmapToSD", e);
		
		if (file.exists()) {
			file.delete();
		}
	}
	
	private void insertImageToMediaStore(File bm_saved)
	{
		try 
		{
            // insertImage copies the file into the media store with the file name as both title
            // and description, and returns the new content Uri as a string, or null when the
            // insert fails.
            String newly_created_image_url = MediaStore.Images.Media
                    .insertImage(activity.getContentResolver(), bm_saved.getAbsolutePath(),
                    		bm_saved.getName(), bm_saved.getName());
            // A null result clears the field rather than leaving an older Uri in place.
            this.media_store_uri = newly_created_image_url == null ? null : Uri.parse(newly_created_image_url);

        } catch (FileNotFoundException e) {
            OALog.e(TAG, "startCropActivityFromBitmapFile", e);
        }
	}
}
