package com.lanrinix.taswak.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.security.MessageDigest;

public class Utils {

	private static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.place_holder_avatar).showImageOnLoading(R.drawable.place_holder_avatar)
			.showImageOnFail(R.drawable.place_holder_avatar).displayer(new RoundedBitmapDisplayer(140))
			.considerExifParams(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Shows an avatar that arrives Base64-encoded.
	 */
	public static void showAvatar(String url, ImageView imageView) {
		showAvatar(url, imageView, true);
	}

	/**
	 * Chat avatars are plain URLs and are shown with decode false.
	 */
	public static void showAvatar(String url, ImageView imageView, boolean decode) {
		ImageLoader.getInstance().displayImage(decode ? EncryptionUtil.decodeBase64(url) : url, imageView,
				AVATAR_OPTIONS);
	}

	public static String getAppVersion() {
		try {
			return MainApplication.context.getPackageManager()
					.getPackageInfo(MainApplication.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean checkInternetConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void loadImageFromFile(String path, ImageView imageView) {
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
	}

	public static int caseInteger(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Asks with the given message, then opens the dialer on the number.
	 */
	public static void call(final Context context, final String phone, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public static void share(Context context, String message, Bitmap bitmap) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		String image = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
		if (image != null)
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
		context.startActivity(Intent.createChooser(intent, null));
	}

	public static void openPlayStore(Context context, String packageName) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	/**
	 * Logs the key hash Facebook asks for.
	 */
	public static void printHashKey(Context context) {
		try {
			for (Signature signature : context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				LogUtil.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the image file turned upright as its Exif orientation says.
	 */
	public static Bitmap rotate(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Matrix matrix = new Matrix();
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
