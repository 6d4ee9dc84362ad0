/*
 * Captures a photo or a video with the device camera into a file in the app's private files
 * directory and returns that file's path to the caller. onCreate opens the camera and names the
 * file, and the surface callback starts the preview once the SurfaceView exists. The button either
 * takes a picture, whose bytes onPictureTaken writes, or starts and then stops a MediaRecorder.
 * Both ways end in sendResult, and onDestroy releases the recorder and the camera.
 */
package com.lanrinix.taswak;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo ("id" 22) or records a video ("id" 11) with the device camera and returns the
 * file's path in "yuninfo_result_data".
 */
public class RecorderActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
		Camera.PictureCallback {

	/**
	 * Only this value selects video; any other "id", including a missing one read as 0, means
	 * photo.
	 */
	private static final int VIDEO = 11;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	private SurfaceHolder mHolder;
	private Button mCapture;
	private File mFile;
	private boolean isVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);
		isVideo = getIntent().getIntExtra("id", 0) == VIDEO;
		// The name is the current time in milliseconds plus the mode's extension, e.g. a time of
		// 1700 in video mode gives "1700.mp4".
		mFile = new File(getFilesDir(), System.currentTimeMillis() + (isVideo ? ".mp4" : ".jpg"));
		mHolder = ((SurfaceView) findViewById(R.id.sv_recorder)).getHolder();
		mHolder.addCallback(this);
		mCapture = (Button) findViewById(R.id.btn_recorder);
		mCapture.setText(isVideo ? R.string.recorder_record : R.string.recorder_photo);
		mCapture.setOnClickListener(this);
		// Camera.open() returns the first back-facing camera, or null on a device that has none.
		mCamera = Camera.open();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The preview starts only here, because the camera needs an existing surface to draw on.
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		if (!isVideo) {
			// The picture arrives later in onPictureTaken; this class is the JPEG callback, while
			// the shutter and raw callbacks are null.
			mCamera.takePicture(null, null, this);
		} else if (mRecorder == null) {
			// First click: the camera must be unlocked before MediaRecorder can use it, and the
			// setters follow the order MediaRecorder requires: sources, output format, encoders,
			// output file and preview, then prepare.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setOutputFile(mFile.getPath());
			mRecorder.setPreviewDisplay(mHolder.getSurface());
			try {
				mRecorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// mRecorder is now non-null, so the next click takes the stop branch.
			mRecorder.start();
			mCapture.setText(R.string.recorder_stop);
		} else {
			// Stopping first finalizes the file, so the path returned points to a complete
			// recording.
			mRecorder.stop();
			sendResult();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			FileOutputStream out = new FileOutputStream(mFile);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sendResult();
	}

	private void sendResult() {
		Intent intent = new Intent();
		intent.putExtra("yuninfo_result_data", mFile.getPath());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRecorder != null)
			mRecorder.release();
		// Released after the recorder that borrowed it.
		mCamera.release();
	}
}
