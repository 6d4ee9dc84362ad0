/*
 * Lets the user gather media for a new post: one main item plus up to three numbered extras, each
 * a recorded video, a camera photo or a gallery image. Tapping the main area or an empty slot
 * opens a source menu. Each menu choice starts an activity for a result, and onActivityResult puts
 * the returned path into the slot chosen by isMain and selectedResource, then reveals the next
 * slot. The four Resource objects are loaded from AppSetting when the view is built and saved
 * again in onStop. Tapping a filled slot plays its video or shows its image.
 */
package com.lanrinix.taswak.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrinix.taswak.R;
import com.lanrinix.taswak.RecorderActivity;
import com.lanrinix.taswak.bean.Resource;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.Dialogs;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AddPostFragment extends BaseFragment implements View.OnClickListener {

	private ImageView mAddPostMenu;
	private RelativeLayout mAddPostLayout;
	/**
	 * Request codes for startActivityForResult, which onActivityResult uses to tell the three
	 * sources apart; VIDEO and IMAGE are also passed to RecorderActivity as its "id" extra.
	 */
	private static final int VIDEO = 11;
	private static final int IMAGE = 22;
	private static final int GALLERY = 33;
	private LinearLayout mMenu;
	private Button mRecordVideo;
	private Button mTakeFromCam;
	private Button mGallery;
	private Button mNext;
	/**
	 * True while the next capture result should go to the main slot. It is cleared after a main
	 * result is applied, or when an empty numbered slot is tapped, so later results go to the
	 * numbered slots.
	 */
	private boolean isMain;
	private ImageView mMain;
	private ImageView mResource1;
	private ImageView mResource2;
	private ImageView mResource3;
	private RelativeLayout mResourceRelative1;
	private RelativeLayout mResourceRelative2;
	private RelativeLayout mResourceRelative3;
	private Button mRemoveResource3;
	private Button mRemoveResource2;
	private Button mRemoveResource1;
	private Button mRemoveMain;
	private LinearLayout mResources;
	/**
	 * Number of the slot (1 to 3) that the next non-main result fills. Each such result increments
	 * it, so after slot 3 it becomes 4; no branch in onActivityResult matches 4, so that result
	 * stores nothing.
	 */
	private int selectedResource = 1;
	/**
	 * Per-slot state, where an empty path means an empty slot; every tap and save check tests this
	 * with TextUtils.isEmpty.
	 */
	private Resource mResourceObject1;
	private Resource mResourceObject2;
	private Resource mResourceObject3;
	private Resource mMainResource;
	/**
	 * Play overlays, shown only over slots that hold a video thumbnail.
	 */
	private ImageView mVideoPlayMain;
	private ImageView mVideoPlay1;
	private ImageView mVideoPlay2;
	private ImageView mVideoPlay3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_add_post, container,
				false);
		mAddPostMenu = (ImageView) view.findViewById(R.id.iv_add_post_menu);
		mAddPostMenu.setOnClickListener(this);
		mMain = (ImageView) view.findViewById(R.id.iv_main);
		mMenu = (LinearLayout) view.findViewById(R.id.addpost_menu);
		mRecordVideo = (Button) view.findViewById(R.id.btn_record_video);
		mRecordVideo.setOnClickListener(this);
		mTakeFromCam = (Button) view.findViewById(R.id.btn_take_from_cam);
		mTakeFromCam.setOnClickListener(this);
		mAddPostLayout = (RelativeLayout) view
				.findViewById(R.id.rv_add_post_layout);
		mAddPostLayout.setOnClickListener(this);
		mResources = (LinearLayout) view.findViewById(R.id.add_more_resources);
		mResource1 = (ImageView) view.findViewById(R.id.iv_resource1);
		mResource2 = (ImageView) view.findViewById(R.id.iv_resource2);
		mResource3 = (ImageView) view.findViewById(R.id.iv_resource3);
		mResource1.setOnClickListener(this);
		mResource2.setOnClickListener(this);
		mResource3.setOnClickListener(this);
		// *****Next Button****
		mNext = (Button) view.findViewById(R.id.btn_add_post_next1);
		mNext.setOnClickListener(this);
		mGallery = (Button) view.findViewById(R.id.btn_from_gallery);
		mGallery.setOnClickListener(this);
		mResourceRelative1 = (RelativeLayout) view
				.findViewById(R.id.resource1);
		mResourceRelative2 = (RelativeLayout) view
				.findViewById(R.id.resource2);
		mResourceRelative3 = (RelativeLayout) view
				.findViewById(R.id.resource3);
		mRemoveResource1 = (Button) view
				.findViewById(R.id.btn_remove_resource1);
		mRemoveResource2 = (Button) view
				.findViewById(R.id.btn_remove_resource2);
		mRemoveResource3 = (Button) view
				.findViewById(R.id.btn_remove_resource3);

		mRemoveResource1.setOnClickListener(this);
		mRemoveResource2.setOnClickListener(this);
		mRemoveResource3.setOnClickListener(this);

		// Each slot gets a non-null object before checkResourceAndFill runs, so the path checks
		// work even when nothing was saved; that method swaps in any saved objects.
		mResourceObject1 = new Resource();
		mResourceObject2 = new Resource();
		mResourceObject3 = new Resource();
		mMainResource = new Resource();

		mRemoveMain = (Button) view.findViewById(R.id.btn_remove_main);
		mRemoveMain.setOnClickListener(this);

		mVideoPlayMain = (ImageView) view
				.findViewById(R.id.iv_play_vedio_main);
		mVideoPlay1 = (ImageView) view.findViewById(R.id.iv_play_vedio1);
		mVideoPlay2 = (ImageView) view.findViewById(R.id.iv_play_vedio2);
		mVideoPlay3 = (ImageView) view.findViewById(R.id.iv_play_vedio3);

		// Must run after all the views above are bound, because it sets their images and
		// visibility.
		checkResourceAndFill();

		return view;
	}

	/**
	 * Restores the slots from AppSetting in the order resource1, main, resource2, resource3, each
	 * only if its saved path is non-empty. If a video thumbnail cannot be made
	 * (createVideoThumbnail returns null, for example when the file is gone), that slot is reset
	 * to an empty Resource, but its frame is still shown. selectedResource ends at the highest
	 * numbered slot restored; with slots 1 and 2 saved it is 2.
	 */
	private void checkResourceAndFill() {
		AppSetting appSetting = AppSetting.getInstance();
		Resource resource = new Resource();
		resource = appSetting.getResource("resource1", resource);
		String file = resource.path;
		// Start with the add-main prompt visible; a saved main resource hides it further down.
		mAddPostMenu.setVisibility(View.VISIBLE);
		mAddPostLayout.setVisibility(View.VISIBLE);
		Bitmap bm;
		if (!TextUtils.isEmpty(file)) {
			mResourceObject1 = resource;
			if (resource.isVideo) {
				// MICRO_KIND gives a small square thumbnail that fits the slot.
				bm = ThumbnailUtils.createVideoThumbnail(file,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				if (bm == null) {
					mResourceObject1 = new Resource();
				} else {
					mVideoPlay1.setVisibility(View.VISIBLE);
					mResource1.setImageBitmap(bm);
				}
			} else {
				Utils.loadImageFromFile(file, mResource1);
			}
			mResourceRelative1.setVisibility(View.VISIBLE);
			mResource1.setVisibility(View.VISIBLE);
			mRemoveResource1.setVisibility(View.VISIBLE);
			mMenu.setVisibility(View.GONE);
			mNext.setVisibility(View.VISIBLE);
			// Revealing the second frame lets the user add another extra after a restored first
			// one.
			mResourceRelative2.setVisibility(View.VISIBLE);
			selectedResource = 1;
		}

		/*********** Main Resource *************/

		Resource mainResource = new Resource();
		mainResource = appSetting.getResource("mainResource", mainResource);
		if (!TextUtils.isEmpty(mainResource.path)) {
			mMainResource = mainResource;
			if (mainResource.isVideo) {
				bm = ThumbnailUtils.createVideoThumbnail(mainResource.path,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				if (bm == null) {
					mMainResource = new Resource();
				} else {
					mVideoPlayMain.setVisibility(View.VISIBLE);
					mMain.setImageBitmap(bm);
				}
			} else {
				Utils.loadImageFromFile(mainResource.path, mMain);
			}
			// A restored main item also reveals the first numbered frame, the same as a fresh main
			// capture does.
			mResourceRelative1.setVisibility(View.VISIBLE);
			mAddPostMenu.setVisibility(View.GONE);
			mRemoveMain.setVisibility(View.VISIBLE);
			mMenu.setVisibility(View.GONE);
			mNext.setVisibility(View.VISIBLE);
		}

		resource = new Resource();
		resource = appSetting.getResource("resource2", resource);
		if (!TextUtils.isEmpty(resource.path)) {
			mResourceObject2 = resource;
			if (resource.isVideo) {
				bm = ThumbnailUtils.createVideoThumbnail(resource.path,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				if (bm == null) {
					mResourceObject2 = new Resource();
				} else {
					mResource2.setImageBitmap(bm);
					mVideoPlay2.setVisibility(View.VISIBLE);
				}
			} else {
				Utils.loadImageFromFile(resource.path, mResource2);
			}
			mResource2.setVisibility(View.VISIBLE);
			// Revealing the third frame makes the last slot reachable once slot 2 holds media.
			mResourceRelative3.setVisibility(View.VISIBLE);
			mRemoveResource2.setVisibility(View.VISIBLE);
			mMenu.setVisibility(View.GONE);

			selectedResource = 2;
			mNext.setVisibility(View.VISIBLE);
		}
		resource = new Resource();
		resource = appSetting.getResource("resource3", resource);
		if (!TextUtils.isEmpty(resource.path)) {
			mResourceObject3 = resource;
			if (resource.isVideo) {
				bm = ThumbnailUtils.createVideoThumbnail(resource.path,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				if (bm == null) {
					mResourceObject3 = new Resource();
				} else {
					mResource3.setImageBitmap(bm);
					mVideoPlay3.setVisibility(View.VISIBLE);
				}
			} else {
				Utils.loadImageFromFile(resource.path, mResource3);
			}
			mResource3.setVisibility(View.VISIBLE);
			mResourceRelative3.setVisibility(View.VISIBLE);
			mRemoveResource3.setVisibility(View.VISIBLE);
			selectedResource = 3;
			mMenu.setVisibility(View.GONE);
			mNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles every click by comparing the view with the bound fields, and each view matches
	 * exactly one branch. Tapping an empty slot records where the next result goes and then opens
	 * the menu. Tapping a filled slot opens its content instead: a video by its path, an image in
	 * a dialog.
	 */
	@Override
	public void onClick(View v) {
		// if addpostmenu is click
		if (v == mAddPostMenu) {
			// The add-main icon always targets the main slot.
			isMain = true;
			showMenu();
		}

		// else if resource1 is clicked
		else if (v == mResource1) {
			if (TextUtils.isEmpty(mResourceObject1.path)) {
				selectedResource = 1;
				// Clearing isMain sends the menu's result to slot selectedResource instead of the
				// main slot.
				isMain = false;
				showMenu();
			} else if (mResourceObject1.isVideo) {
				playVideo(mResourceObject1.path);
			} else if (mResourceObject1.isImage || mResourceObject1.isGallery)
				Dialogs.imageDialog(getActivity(), mResourceObject1.path);

		}
		// else if resource2 is clicked
		else if (v == mResource2) {
			if (TextUtils.isEmpty(mResourceObject2.path)) {
				selectedResource = 2;
				isMain = false;
				showMenu();
			} else if (mResourceObject2.isVideo) {
				playVideo(mResourceObject2.path);
			} else if (mResourceObject2.isImage || mResourceObject2.isGallery)
				Dialogs.imageDialog(getActivity(), mResourceObject2.path);

		}

		// else if resource3 is clicked
		else if (v == mResource3) {
			if (TextUtils.isEmpty(mResourceObject3.path)) {
				selectedResource = 3;
				isMain = false;
				showMenu();
			} else if (mResourceObject3.isVideo) {
				playVideo(mResourceObject3.path);
			} else if (mResourceObject3.isImage || mResourceObject3.isGallery)
				Dialogs.imageDialog(getActivity(), mResourceObject3.path);

		}

		// else if mainResourse is clicked
		else if (v == mAddPostLayout) {
			if (TextUtils.isEmpty(mMainResource.path)) {
				isMain = true;
				showMenu();
			} else if (mMainResource.isVideo) {
				playVideo(mMainResource.path);
			} else if (mMainResource.isImage || mMainResource.isGallery)
				Dialogs.imageDialog(getActivity(), mMainResource.path);

		}

		// else if from gallery is clicked
		else if (v == mGallery) {

			// Accepts any image type; the picker returns a content Uri, which getPath turns into a
			// file path.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, GALLERY);

		}

		// else if from Record is clicked
		else if (v == mRecordVideo) {
			Intent intent = new Intent(getActivity(), RecorderActivity.class);
			// The same activity handles both video and photo, and the "id" extra tells it which.
			// The result path comes back in the "yuninfo_result_data" extra.
			intent.putExtra("id", VIDEO);
			startActivityForResult(intent, VIDEO);
		}

		// else if from Camera is clicked
		else if (v == mTakeFromCam) {
			Intent intent = new Intent(getActivity(), RecorderActivity.class);
			intent.putExtra("id", IMAGE);
			startActivityForResult(intent, IMAGE);
		}

		// else if remove resource 1 is clicked
		else if (v == mRemoveResource1) {
			// Removing a slot restores its placeholder and points selectedResource back at it, so
			// the next menu result refills this slot.
			mResource1.setImageResource(R.drawable.add_resource);
			v.setVisibility(View.GONE);
			selectedResource = 1;
			if (!TextUtils.isEmpty(mResourceObject1.path)) {
				mVideoPlay1.setVisibility(View.GONE);
				mResourceObject1 = new Resource();
				// Storage is cleared here because onStop only writes non-empty slots, so the old
				// entry would otherwise stay in AppSetting.
				AppSetting.getInstance().setResource("resource1",
						mResourceObject1);
			}
		}

		// else if remove resource 2 is clicked
		else if (v == mRemoveResource2) {
			mResource2.setImageResource(R.drawable.add_resource);
			selectedResource = 2;
			if (!TextUtils.isEmpty(mResourceObject2.path)) {
				mVideoPlay2.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				mResourceObject2 = new Resource();
				AppSetting.getInstance().setResource("resource2",
						mResourceObject2);
			}
		}

		// else if remove resource3 is clicked
		else if (v == mRemoveResource3) {
			mResource3.setImageResource(R.drawable.add_resource);
			selectedResource = 3;
			if (!TextUtils.isEmpty(mResourceObject3.path)) {
				mVideoPlay3.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				mResourceObject3 = new Resource();
				AppSetting.getInstance().setResource("resource3",
						mResourceObject3);
			}
		}

		// else if remove main is clicked
		else if (v == mRemoveMain) {
			mAddPostMenu.setVisibility(View.VISIBLE);
			// Puts the main area back to its empty background and drops the shown image.
			mAddPostLayout.setBackgroundColor(Color.parseColor("#D0DFE1"));
			mMain.setImageBitmap(null);
			if (!TextUtils.isEmpty(mMainResource.path)) {
				mVideoPlayMain.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				mMainResource = new Resource();
				AppSetting.getInstance().setResource("mainResource",
						mMainResource);
			}
		} else if (v == mNext) {
			// fragmentCallBack comes from BaseFragment.onAttach, where the host activity is cast
			// to it.
			fragmentCallBack.changeFragment(new AddPost2Fragment());
		}
	}

	/**
	 * Opens the file in an app that handles video/mp4. setDataAndType sets the data and the MIME
	 * type together. startActivity throws ActivityNotFoundException if no app matches.
	 */
	private void playVideo(String path) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
		intent.setDataAndType(Uri.parse(path), "video/mp4");
		startActivity(intent);

	}

	/**
	 * Toggles the source menu, so tapping the same target twice closes it again.
	 */
	private void showMenu() {
		if (mMenu.getVisibility() == View.GONE) {
			mMenu.setVisibility(View.VISIBLE);
		} else {
			mMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores results that are not RESULT_OK. For each source, isMain picks the target. The main
	 * slot takes the path and flags, clears isMain and shows Next. Otherwise slot selectedResource
	 * takes them, shows its remove button and the next frame, and selectedResource is incremented.
	 * For example, after a main photo, tapping empty slot 2 sets selectedResource to 2; a recorded
	 * video then fills slot 2 and selectedResource becomes 3.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bm;
		String selectedImagePath;
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			LogUtil.debug("Resource : " + selectedResource);
			// if recording video intent is result
			if (requestCode == VIDEO) {
				if (data != null) {
					String videoPath = data
							.getStringExtra("yuninfo_result_data");
					// this is path of the video
					LogUtil.debug(data.getStringExtra("yuninfo_result_data"));
					LogUtil.debug("hammad");
					// The thumbnail is built once from the returned path and shown in whichever
					// slot is chosen; it is null if the file cannot be read.
					bm = ThumbnailUtils.createVideoThumbnail(videoPath,
							MediaStore.Images.Thumbnails.MICRO_KIND);
					if (isMain) {
						mMain.setImageBitmap(bm);
						mResourceRelative1.setVisibility(View.VISIBLE);
						mAddPostMenu.setVisibility(View.GONE);
						// isMain is true in this branch, so this sets it false; later results go
						// to numbered slots unless the main target is chosen again.
						isMain = !isMain;
						// Flags are set on the existing object; a remove button replaces the
						// object with a fresh Resource, so old flags do not carry over after
						// removal.
						mMainResource.isMain = true;
						mMainResource.isVideo = true;
						mMainResource.path = videoPath;
						mRemoveMain.setVisibility(View.VISIBLE);
						mMenu.setVisibility(View.GONE);
						mNext.setVisibility(View.VISIBLE);
						mVideoPlayMain.setVisibility(View.VISIBLE);

					} else {
						if (selectedResource == 1) {
							mResourceObject1.isVideo = true;
							mResourceObject1.path = videoPath;
							mResource1.setImageBitmap(bm);
							mResourceRelative1.setVisibility(View.VISIBLE);
							mResourceRelative2.setVisibility(View.VISIBLE);
							mResource2.setVisibility(View.VISIBLE);
							mRemoveResource1.setVisibility(View.VISIBLE);
							mVideoPlay1.setVisibility(View.VISIBLE);
						} else if (selectedResource == 2) {
							mResourceObject2.isVideo = true;
							mResourceObject2.path = videoPath;
							mResource2.setImageBitmap(bm);
							mResourceRelative2.setVisibility(View.VISIBLE);
							mRemoveResource2.setVisibility(View.VISIBLE);
							mResource3.setVisibility(View.VISIBLE);
							mResourceRelative3.setVisibility(View.VISIBLE);
							mVideoPlay2.setVisibility(View.VISIBLE);
						} else if (selectedResource == 3) {
							mResourceObject3.isVideo = true;
							mResourceObject3.path = videoPath;
							mResource3.setImageBitmap(bm);
							mResourceRelative3.setVisibility(View.VISIBLE);
							mRemoveResource3.setVisibility(View.VISIBLE);
							mVideoPlay3.setVisibility(View.VISIBLE);
						}
						mMenu.setVisibility(View.GONE);
						// Shows the strip of extra slots after any numbered result.
						mResources.setVisibility(View.VISIBLE);
						// Moves to the next slot; see selectedResource for what happens after slot
						// 3.
						selectedResource++;
					}
				}
			}

			// if taking photo intent is result
			else if (requestCode == IMAGE) {
				if (data != null) {
					String imagePath = data
							.getStringExtra("yuninfo_result_data");
					LogUtil.debug(data.getStringExtra("yuninfo_result_data"));

					if (isMain) {
						// Photos are drawn straight from the file path, and the path is stored for
						// the view dialog and for saving.
						Utils.loadImageFromFile(imagePath, mMain);
						mResourceRelative1.setVisibility(View.VISIBLE);
						mAddPostMenu.setVisibility(View.GONE);
						isMain = !isMain;
						mMainResource.isMain = true;
						mMainResource.isImage = true;
						mMainResource.path = imagePath;
						mRemoveMain.setVisibility(View.VISIBLE);
						mMenu.setVisibility(View.GONE);
						mNext.setVisibility(View.VISIBLE);
					} else {
						if (selectedResource == 1) {
							mResourceObject1.isImage = true;
							mResourceObject1.path = imagePath;
							Utils.loadImageFromFile(imagePath, mResource1);
							mResourceRelative1.setVisibility(View.VISIBLE);
							mResourceRelative2.setVisibility(View.VISIBLE);
							mResource2.setVisibility(View.VISIBLE);
							mRemoveResource1.setVisibility(View.VISIBLE);

						} else if (selectedResource == 2) {
							mResourceObject2.isImage = true;
							mResourceObject2.path = imagePath;
							Utils.loadImageFromFile(imagePath, mResource2);
							mResourceRelative2.setVisibility(View.VISIBLE);
							mRemoveResource2.setVisibility(View.VISIBLE);
							mResource3.setVisibility(View.VISIBLE);
							mResourceRelative3.setVisibility(View.VISIBLE);
						} else if (selectedResource == 3) {
							mResourceObject3.isImage = true;
							mResourceObject3.path = imagePath;
							Utils.loadImageFromFile(imagePath, mResource3);
							mResourceRelative3.setVisibility(View.VISIBLE);
							mRemoveResource3.setVisibility(View.VISIBLE);
						}
						mMenu.setVisibility(View.GONE);
						mResources.setVisibility(View.VISIBLE);
						selectedResource++;
					}
				}
			}

			// if Gallery intent is result
			else if (requestCode == GALLERY) {
				// Converts the picked content Uri into a file path so that loading, viewing and
				// saving all work with a path, as they do for the other two sources.
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri);
				if (isMain) {
					Utils.loadImageFromFile(selectedImagePath, mMain);
					mResourceRelative1.setVisibility(View.VISIBLE);
					mAddPostMenu.setVisibility(View.GONE);
					isMain = !isMain;
					mMainResource.isMain = true;
					mMainResource.isGallery = true;
					mMainResource.path = selectedImagePath;
					mRemoveMain.setVisibility(View.VISIBLE);
					mMenu.setVisibility(View.GONE);
					mNext.setVisibility(View.VISIBLE);
				} else {
					if (selectedResource == 1) {
						mResourceObject1.isGallery = true;
						mResourceObject1.path = selectedImagePath;
						Utils.loadImageFromFile(selectedImagePath, mResource1);
						mResourceRelative1.setVisibility(View.VISIBLE);
						mResourceRelative2.setVisibility(View.VISIBLE);
						mResource2.setVisibility(View.VISIBLE);
						mRemoveResource1.setVisibility(View.VISIBLE);

					} else if (selectedResource == 2) {
						mResourceObject2.isGallery = true;
						mResourceObject2.path = selectedImagePath;
						Utils.loadImageFromFile(selectedImagePath, mResource2);
						mResourceRelative2.setVisibility(View.VISIBLE);
						mRemoveResource2.setVisibility(View.VISIBLE);
						mResource3.setVisibility(View.VISIBLE);
						mResourceRelative3.setVisibility(View.VISIBLE);
					} else if (selectedResource == 3) {
						mResourceObject3.isGallery = true;
						mResourceObject3.path = selectedImagePath;
						Utils.loadImageFromFile(selectedImagePath, mResource3);
						mResourceRelative3.setVisibility(View.VISIBLE);
						mRemoveResource3.setVisibility(View.VISIBLE);
					}
					mMenu.setVisibility(View.GONE);
					mResources.setVisibility(View.VISIBLE);
					selectedResource++;
				}
			}
		}
	}

	/**
	 * Turns a gallery content Uri into a file path through the MediaStore DATA column. It returns
	 * null for a null Uri. If the provider gives no cursor or an empty one, it falls back to the
	 * Uri's own path. The cursor is closed once read.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		if (cursor != null) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
			// column.
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String path = cursor.moveToFirst() ? cursor.getString(column_index) : uri.getPath();
			cursor.close();
			return path;
		}
		return uri.getPath();
	}

	/**
	 * Decodes a smaller bitmap of the file. A first pass reads only the size; if the file cannot
	 * be decoded, outWidth and outHeight are -1 and null is returned. The sample size is the
	 * longer side divided by 100. For a 1200x800 image that is 12, which the decoder rounds down
	 * to 8, giving 150x100. Images under 100 pixels give a value below 1, which the decoder treats
	 * as 1. If the second decode fails, compress throws NullPointerException, which is caught, and
	 * null is returned.
	 */
	private Bitmap getImagePreview(String path) {

		Bitmap bitmap = null;
		File imageFile = new File(path);

		BitmapFactory.Options options_size = new BitmapFactory.Options();
		options_size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getPath(), options_size);
		if ((options_size.outWidth != -1) && (options_size.outHeight != -1)) {
			int originalSize = (options_size.outHeight > options_size.outWidth) ? options_size.outHeight
					: options_size.outWidth;
			double THUMBNAIL_SIZE = 100;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = (int) (originalSize / THUMBNAIL_SIZE);

			try {
				ByteArrayOutputStream thumbnailOutputStream = new ByteArrayOutputStream();
				bitmap = BitmapFactory.decodeFile(imageFile.getPath(), opts);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70,
						thumbnailOutputStream);
			} catch (NullPointerException e) {
				bitmap = null;
			}
		}

		return bitmap;
	}

	/**
	 * Decodes the file with a fixed inSampleSize of 8, so each side is one eighth of the original;
	 * a 4000x3000 photo comes out as 500x375. Returns null if the file cannot be decoded.
	 */
	public static Bitmap decodeScaledBitmapFromSdCard(String filePath,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Fixed inSampleSize
		options.inSampleSize = 8;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Saves only non-empty slots; slots emptied earlier were already cleared in AppSetting by
	 * their remove buttons. super.onStop runs first and reports the stop to Google Analytics in
	 * BaseFragment.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AppSetting appSetting = AppSetting.getInstance();
		if (!TextUtils.isEmpty(mResourceObject1.path))
			appSetting.setResource("resource1", mResourceObject1);
		if (!TextUtils.isEmpty(mResourceObject2.path))
			appSetting.setResource("resource2", mResourceObject2);
		if (!TextUtils.isEmpty(mResourceObject3.path))
			appSetting.setResource("resource3", mResourceObject3);
		if (!TextUtils.isEmpty(mMainResource.path))
			appSetting.setResource("mainResource", mMainResource);
	}
}
