package com.lannotro.system;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;

import com.lannotro.rendering.OABitmapHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * They are not storing, but simply mapping the system, not user-custom functionnality...
 * 
 */
@SuppressWarnings("deprecation")
public class OASysUtil {
	/**
	 * Dynamically retrieve the current key hash of this application
	 * 
	 */
	public static String getApplicationKeyHash(Context context, String package_name) {
		// Any failure, including an unknown package name, ends in the empty-string return below
		// instead of an exception.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(package_name, PackageManager.GET_SIGNATURES);

			Signature[] signatures = info.signatures;

			// With no signatures the method also returns "". Only the first signature is hashed.
			if (signatures.length != 0) {
				Signature signature = signatures[0];
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// With Base64.DEFAULT the encoded hash ends with a newline.
				return new String(Base64.encode(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Return the current android phone locale
	 * 
	 * @return : string
	 */
	public static String getPhoneLocale() {
		return Locale.getDefault().getLanguage();
	}

	public static boolean saveToSDCard(File file, Bitmap bmp) {
		// A null file or a bitmap rejected by OABitmapHelper.isValid returns false without
		// touching the disk.
		if (file != null && OABitmapHelper.isValid(bmp)) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Always JPEG at quality 80, whatever the file's extension.
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();
				return true;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			// Reached only after an open or write error. It removes whatever was partly written
			// before returning false.
			OASysUtil.deleteFile(file);
		}
		return false;
	}

	/**
	 * Return the system physical path of a given Uri
	 * 
	 * @param activity
	 * @param uri
	 */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Only the first row of the query is read.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Delete a given file if it exists.
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static void deleteFile(Uri uri) {
		if (uri != null) {
			// Only the Uri's path component is used as the file path.
			File file = new File(uri.getPath());
			deleteFile(file);
		}
	}

	/**
	 * Take a screen capture of the current activity
	 * 
	 * @param activity
	 */
	public static Bitmap screenCapture(Activity activity) {
		View decor_view = activity.getWindow().getDecorView();
		// The drawing cache exists only while enabled, so the bitmap is created from it before it
		// is switched off again.
		decor_view.setDrawingCacheEnabled(true);
		Bitmap bmp = Bitmap.createBitmap(decor_view.getDrawingCache());
		decor_view.setDrawingCacheEnabled(false);
		return bmp;
	}
	
	public static String getGmailPhoneAccount(Context context) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
		    // Returns the first account whose name is a well-formed email containing "@gmail", or
		    // "" if none matches.
		    if (emailPattern.matcher(account.name).matches() && account.name.contains("@gmail"))
		    {
		        return account.name;
		    }
		}
		return "";
	}
}
