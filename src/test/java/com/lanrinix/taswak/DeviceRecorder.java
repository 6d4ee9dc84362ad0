package com.lanrinix.taswak;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The host's camcorder: Robolectric's MediaRecorder writes nothing and has no decoder, so on stop
 * this one writes the output file and registers its size, length and a frame with the metadata
 * retriever, as a device's recording would have them (registered in robolectric.properties).
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		String path = getOutputPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
		ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
	}
}
