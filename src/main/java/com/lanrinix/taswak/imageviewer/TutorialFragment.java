/*
 * Displays one image in a pinch-and-zoom view inside a pager page. onCreateView reads the page
 * arguments and keeps the encoded image string in a field. setImage then decodes that string and
 * hands it to the shared Universal Image Loader singleton, which loads and shows the picture
 * asynchronously.
 */
package com.lanrinix.taswak.imageviewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.polites.android.GestureImageView;

public class TutorialFragment extends Fragment {


	private GestureImageView mTutorialImageView;
	
	private String encodedImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.viewpager_fragment,
				null);

		mTutorialImageView = (GestureImageView) view
				.findViewById(R.id.iv_tutorial);

		

		int index = getArguments().getInt("id");
		
		encodedImage = (String) getArguments().get("image");
		
		setImage(index);

		return view;

	}

	/**
	 * Loads the Base64-decoded image URL into the gesture image view
	 */
	@SuppressWarnings("deprecation")
	private void setImage( int index) {

		

		// An empty URI and a failed load both fall back to the placeholder. Results are cached on
		// disk but not in memory. RGB_565 decoding uses two bytes per pixel instead of four, which
		// halves bitmap memory for large images.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.place_holder).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		.cacheInMemory(false).showImageOnFail(R.drawable.place_holder)
		.build();
		
		
		
		ImageLoader imageLoader = ImageLoader.getInstance();

		imageLoader.displayImage(EncryptionUtil.decodeBase64(encodedImage),
				mTutorialImageView, defaultOptions);


	}

}
