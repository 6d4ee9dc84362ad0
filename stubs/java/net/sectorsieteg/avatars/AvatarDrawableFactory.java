// Stand-in for net.sectorsieteg's avatars library (net.sectorsieteg.avatars.AvatarDrawableFactory):
// makes a round drawable of a bitmap.
package net.sectorsieteg.avatars;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class AvatarDrawableFactory {

	public AvatarDrawableFactory(Resources resources) {
	}

	public Drawable getRoundedAvatarDrawable(final Bitmap bitmap) {
		final int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		return new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				canvas.save();
				canvas.translate(getBounds().left, getBounds().top);
				canvas.scale(getBounds().width() / (float) size, getBounds().height() / (float) size);
				canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
				canvas.restore();
			}

			@Override
			public int getIntrinsicWidth() {
				return size;
			}

			@Override
			public int getIntrinsicHeight() {
				return size;
			}

			@Override
			public void setAlpha(int alpha) {
				paint.setAlpha(alpha);
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
				paint.setColorFilter(cf);
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		};
	}
}
