/*
 * Static helpers that fetch bitmaps over HTTP, test bitmaps and drawables for usable size, round
 * and border a bitmap, shrink one to a pixel-area limit and tile a view's background. resize
 * round-trips through a temporary JPEG that is written and deleted via OASysUtil, and no method
 * keeps state between calls.
 */
package com.lannotro.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.lannotro.debug.OALog;
import com.lannotro.system.OASysUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class OABitmapHelper {
	private static final String TAG = "com.lannotro.rendering.BitmapHelper";
	
	/**
	 * Compresses to JPEG at quality 80 in memory; file_name only labels the resulting body, and
	 * nothing is written to disk.
	 */
	public static ByteArrayBody toByteArrayBody(Bitmap bitmap, String file_name){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		byte[] bitmap_data = bos.toByteArray();
		return new ByteArrayBody(bitmap_data, file_name);
	}
	
	public static Bitmap getFacebookUserPicture(int facebook_id) throws IOException{
		URL img_url = new URL("http://graph.facebook.com/" + facebook_id + "/picture?type=large");
		return BitmapFactory.decodeStream(img_url.openConnection().getInputStream());
	}
	
	public static Bitmap getBitmapFromUrl(String src) throws IOException{
		InputStream is = getBitmapStreamFromUrl(src);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			if(is != null) is.close();
		}
	}
	
	/**
	 * Returns null for any status other than 200, so callers must handle a null stream;
	 * getBitmapFromUrl skips close for it.
	 */
	public static InputStream getBitmapStreamFromUrl(String src) throws IOException{
		URL url = new URL(src);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setRequestMethod("GET");
		conn.connect();
		if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
		
		return conn.getInputStream();
	}
	
	public static boolean isValid(Bitmap bmp){
		return (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0);
	}
	
	/**
	 * Unlike isValid, one positive intrinsic dimension is enough, and a null drawable counts as
	 * invalid without logging.
	 */
	public static boolean isDrawableValid(Drawable dwb){
		boolean valid = false;
		if(dwb != null){
			valid = dwb.getIntrinsicWidth() > 0 || dwb.getIntrinsicHeight() > 0; 
			OALog.i(TAG, "isDrawableValid", dwb.toString() + " VALID = " + valid);
		}
		return valid;
	}
	
	public static Bitmap roundedBitmap(Context ctx, Bitmap bmp, int border_color, float corner_dips, float border_dips){
		//set the bitmap output and canvas where to draw
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		//convert dip to pixels
		float border_size_px =	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, border_dips, ctx.getResources().getDisplayMetrics());
		// Both sizes go through applyDimension, which multiplies by display density, e.g. 2 dips
		// on a density-2 screen gives 4 px.
		float corner_size_px =	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, corner_dips, ctx.getResources().getDisplayMetrics());
		

		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		final RectF rect_f = new RectF(rect);

		//draw round rect on canvas
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// Clears the output to fully transparent, so the area outside the white rounded rectangle
		// stays empty and acts as the mask.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rect_f, corner_size_px, corner_size_px, paint);
		// With SRC_IN, later draws keep only where the mask has pixels, so the bitmap's corners
		// are cut off. The mode is not reset, so the border stroke below is clipped the same way
		// and only its inner half shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		//draw image on canvas
		canvas.drawBitmap(bmp, rect, rect, paint);
		
		//draw border line on canvas 
		paint.setColor(border_color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(border_size_px);
		canvas.drawRoundRect(rect_f, corner_size_px, corner_size_px, paint);

		return output;
	}
	
	public static Bitmap resize(File temp_path, Bitmap bm, int max_size){
		File file = new File(temp_path, Long.toString(System.currentTimeMillis()) + ".jpg");
		
		if(!OASysUtil.saveToSDCard(file, bm)) return null;
		
		int scale = 1;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.toString(), opts);
		
		// Finds the first whole scale whose area width*height/scale² fits max_size, e.g. 2000x1500
		// with max_size 300000 stops at 4 (187500 pixels).
		while ((opts.outWidth*opts.outHeight
		      * (1/Math.pow(scale, 2))) > max_size) {
			scale++;
		}
		
		Bitmap scaledBitmap = null;
		
		if (scale > 1) {
			// Steps back one so the requested subsample stays above max_size and the exact factor
			// below brings it down to the limit; for 2000x1500 the request becomes 3.
			scale--;
		    // decode a subsampled copy of the image
		    opts = new BitmapFactory.Options();
		    opts.inSampleSize = scale;
		    Bitmap sbm = BitmapFactory.decodeFile(file.toString(), opts);

		    // resize to desired dimensions
		    int x = sbm.getWidth();
			int y = sbm.getHeight();
			// max_size limits the pixel area here too, e.g. 500x400 with max_size 50000 gives
			// factor 0.5 and 250x200.
			float factor = (float) Math.sqrt((double) max_size / ((double) x * y));
			int sx = (int) (x * factor);
			int sy = (int) (y * factor);
			
			scaledBitmap = Bitmap.createScaledBitmap(sbm, sx, sy, true);
			sbm.recycle();
		} else {
			// Scale 1 means the image already fits, so it is decoded at full size.
			scaledBitmap = BitmapFactory.decodeFile(file.toString());
		}

		OASysUtil.deleteFile(file);
		return scaledBitmap;
		
	}
	
	public static void repeatBackground(View root){
		Drawable bg = root.getBackground();
		if(bg != null && bg instanceof BitmapDrawable){
			BitmapDrawable bmp = (BitmapDrawable) bg;
			// mutate gives this drawable its own state, so the repeat tile mode does not change
			// other drawables loaded from the same resource; non-bitmap backgrounds are left
			// untouched.
			bmp.mutate();
			bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}

	
}
