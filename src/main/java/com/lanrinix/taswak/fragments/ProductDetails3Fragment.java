package com.lanrinix.taswak.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.imageviewer.ImageViewerActivity;
import com.lanrinix.taswak.util.Dialogs;

import java.util.ArrayList;

/**
 * Shows a main media item and up to three thumbnails; images open in a viewer, videos in an
 * external player.
 */
public class ProductDetails3Fragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView mMain;
	private ImageView mMainPlayVideo;
	ArrayList<ImageView> mImagesView;
	private ArrayList<ImageView> mPlayVideos;
	int mTotalResources = 0;

	/**
	 * Values compared with Media.getType(); any other type value is handled as an image in the
	 * display code.
	 */
	private static final int VIDEO = 0;
	private static final int IMAGE = 1;

	ProductResponse.Media mainResource;
	ArrayList<ProductResponse.Media> resources;
	String video;

	private ProgressBar progressBar;

	private View view;
	/**
	 * Decoded-order list of image names passed to the viewer; index positions here must match
	 * those computed in onClick.
	 */
	private ArrayList<String> mImages;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_product_details3,
				container, false);
		initViews();

		return view;
	}

	private ProductResponse mProduct;

	private void initViews() {
		mProduct = (ProductResponse) getArguments().get("object");
		mMain = (ImageView) view.findViewById(R.id.iv_product_details_main);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

		mMain.setOnClickListener(this);

		mImagesView = new ArrayList<ImageView>();
		mPlayVideos = new ArrayList<ImageView>();
		mImages = new ArrayList<String>();
		
		ImageView mResource = (ImageView) view
				.findViewById(R.id.iv_resource1);
		ImageView mPlayVideo = (ImageView) view
				.findViewById(R.id.iv_play_video_resource1);
		mResource.setOnClickListener(this);
		mImagesView.add(mResource);
		mPlayVideos.add(mPlayVideo);
		
		mResource = (ImageView) view
				.findViewById(R.id.iv_resource2);
		mPlayVideo = (ImageView) view
				.findViewById(R.id.iv_play_video_resource2);
		mResource.setOnClickListener(this);
		mImagesView.add(mResource);
		mPlayVideos.add(mPlayVideo);
		
		mResource = (ImageView) view
				.findViewById(R.id.iv_resource3);
		mPlayVideo = (ImageView) view
				.findViewById(R.id.iv_play_video_resource3);
		mResource.setOnClickListener(this);
		mImagesView.add(mResource);
		mPlayVideos.add(mPlayVideo);

		mMainPlayVideo = (ImageView) view.findViewById(R.id.iv_play_video);
		resources = new ArrayList<ProductResponse.Media>();
		// The last item with is_main == 1 wins; every other item goes to resources in its original
		// order.
		ArrayList<ProductResponse.Media> medias = mProduct.getMedia();
			for (int i = 0; i < medias.size(); i++) {
				if (medias.get(i).getIs_main() == 1) {
					mainResource = medias.get(i);
				} else {
					resources.add(medias.get(i));
				}
			}
		// With no main item, no thumbnails are shown at all, even if other media exist.
		if (mainResource != null) {
			String url;
			if (mainResource.getType() == VIDEO) {
				url = mainResource.getThumb();
			} else {
				url = mainResource.getMedia_name();
			}
			displayImage(url, mMain);
			if (mainResource.getType() == IMAGE) {
				String  mainResourceImage = mainResource.getMedia_name();
				// The main image is always index 0 of mImages, ahead of any thumbnail images.
				mImages.add(0, mainResourceImage);
			} else {
				mTotalResources++;
			}

			for (int i = 0; i < resources.size(); i++) {
				String resourceUrl;
				if (resources.get(i).getType() == VIDEO) {
					resourceUrl = resources.get(i).getThumb();
				} else {
					resourceUrl = resources.get(i).getMedia_name();
				}
				if (resources.get(i).getType() == VIDEO) {
					// Only three thumbnail slots exist; items past the third are ignored and not
					// added to mImages.
					if (mPlayVideos.size() > i) {
						mPlayVideos.get(i).setVisibility(View.VISIBLE);
						mTotalResources++;
					}
				} else {
					if (mPlayVideos.size() > i) {
						mPlayVideos.get(i).setVisibility(View.GONE);
						mImages.add(resources.get(i).getMedia_name());
					}
				}
				if (mPlayVideos.size() > i) {
					displayImage(resourceUrl, mImagesView.get(i));
					mImagesView.get(i).setVisibility(View.VISIBLE);
				}
			}

		}
	}

	private void playVideo(String url) {
		// Media names and URLs are stored Base64-encoded and are decoded before use.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EncryptionUtil.decodeBase64(url)));
		intent.setDataAndType(Uri.parse(EncryptionUtil.decodeBase64(url)), "video/mp4");
		startActivity(intent);
	}

	private void displayImage(String url, ImageView view) {
		DisplayImageOptions productDisplayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.place_holder)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.cacheInMemory(false)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnLoading(R.drawable.place_holder)
		.showImageOnFail(R.drawable.place_holder)
		.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader
				.displayImage(EncryptionUtil.decodeBase64(url), view, productDisplayImageOptions);
		// Reads mainResource, so it must be set before any call; runs for every thumbnail too,
		// repeating the main play icon update.
		if(mainResource.getType() ==VIDEO){
			mMainPlayVideo.setVisibility(View.VISIBLE);
		}
	}

	private void showImage(String url) {
		String imageUrl = EncryptionUtil.decodeBase64(url);
		Dialogs.showImageFromURL(getActivity(), imageUrl);
	}

	private void showImage(ProductResponse.Media media, int index) {
		String mainImage = media.getMedia_name();
		mainImage = EncryptionUtil.decodeBase64(mainImage);
		Intent imageIntent = new Intent(getActivity(), ImageViewerActivity.class);
		// The viewer receives the whole mImages list and opens at index; the media argument's
		// decoded name is not passed.
		imageIntent.putExtra("images", mImages);
		imageIntent.putExtra("image_index", index);
		startActivity(imageIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_product_details_main:
			if (mainResource != null) {
				if (mainResource.getType() == VIDEO) {
					playVideo(mainResource.getMedia_name());
				} else {
					showImage(mainResource, 0);
				}
			}
			break;
		case R.id.iv_resource1:
			// Thumbnail index counts only images before it. Example: main video, slot 1 image
			// gives index 0; main image gives 1.
			if (resources.size() > 0 && resources.get(0) != null) {
				if (resources.get(0).getType() == VIDEO) {
					playVideo(resources.get(0).getMedia_name());
				} else {
					// image index depends on how many images precede this one
					if (mainResource.getType() == VIDEO) {
						showImage(resources.get(0), 0);
					} else {
						showImage(resources.get(0), 1);
					}
				}
			}
			break;
		case R.id.iv_resource2:
			// Index is 1 for the main image if image, plus 1 if slot 1 is an image. Example:
			// image, video, image gives 1.
			if (resources.size() > 1 && resources.get(1) != null) {
				if (resources.get(1).getType() == VIDEO) {
					playVideo(resources.get(1).getMedia_name());
				} else {
					if (mainResource.getType() == IMAGE) {
						if(resources.get(0).getType() == IMAGE){
							showImage(resources.get(1), 2);
						} else {
							showImage(resources.get(1), 1);
						}
					} else {
						if(resources.get(0).getType() == IMAGE){
							showImage(resources.get(1), 1);
						} else {
							showImage(resources.get(1), 0);
						}
					}
				}
			}
			break;
		case R.id.iv_resource3:
			// Same counting over main, slot 1 and slot 2. Example: main image, image, video gives
			// 2; all images gives 3.
			if (resources.size() > 2 && resources.get(2) != null) {
				if (resources.get(2).getType() == VIDEO) {
					playVideo(resources.get(2).getMedia_name());
				} else {
					if (mainResource.getType() == IMAGE) {
						if(resources.get(0).getType() == IMAGE && resources.get(1).getType() == IMAGE){
							showImage(resources.get(2), 3);
						} else if(resources.get(1).getType() == VIDEO && resources.get(0).getType() == VIDEO){
							showImage(resources.get(2), 1);
						} else {
							showImage(resources.get(2), 2);
						}
					} else {
						if(resources.get(0).getType() == IMAGE && resources.get(1).getType() == IMAGE){
							showImage(resources.get(2), 2);
						} else if(resources.get(0).getType() == VIDEO && resources.get(1).getType() == VIDEO){
							showImage(resources.get(2), 0);
						} else {
							showImage(resources.get(2), 1);
						}
					}
				}
			}
			break;
		}
	}
}
