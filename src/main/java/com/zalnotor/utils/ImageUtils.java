package com.zalnotor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Tinted drawables for the themes, and bitmap helpers for picked or photographed images.
 * Every tint is set on a mutated drawable, so it lives in the drawable's own state: copies made
 * with getConstantState().newDrawable() keep it, and other users of the resource don't see it.
 */
public abstract class ImageUtils {

	public static final Drawable getTintDrawable(Context context, int drawableRes, int colorRes) {
		// colorRes is a resource id and is resolved here; getTintDrawableColor takes a ready
		// colour.
		return getTintDrawableColor(context, drawableRes, ContextCompat.getColor(context, colorRes));
	}

	public static final Drawable getTintDrawableColor(Context context, int drawableRes, int color) {
		Drawable drawable = null;
		try {
			// Without mutate() the tint would land on the state shared by every drawable of
			// drawableRes. An unknown id ends in the catch and returns null.
			drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
			drawable.setTint(color);
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return drawable;
	}

	/** The icon in normalColor, and in pressedColor while pressed. */
	public static final StateListDrawable getStateListDrawableColor(Context context, int res, int normalColor, int pressedColor) {
		StateListDrawable drawable = new StateListDrawable();
		try {
			// StateListDrawable takes the first matching state set, so pressed must come before
			// the empty catch-all. Each entry is a separately mutated drawable, so the two tints
			// don't overwrite each other.
			drawable.addState(new int[]{android.R.attr.state_pressed}, getTintDrawableColor(context, res, pressedColor));
			drawable.addState(new int[]{}, getTintDrawableColor(context, res, normalColor));
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return drawable;
	}

	/** Like getStateListDrawableColor, with a third colour for checked items (navigation menu). */
	public static final StateListDrawable getStateListDrawableCheckedAndPressedColor(Context context, int res, int normalColor, int checkedColor, int pressedColor) {
		StateListDrawable drawable = new StateListDrawable();
		try {
			// Pressed is listed before checked, so a pressed item that is also checked shows
			// pressedColor.
			drawable.addState(new int[]{android.R.attr.state_pressed}, getTintDrawableColor(context, res, pressedColor));
			drawable.addState(new int[]{android.R.attr.state_checked}, getTintDrawableColor(context, res, checkedColor));
			// The empty state set matches everything and must stay last, or the entries above it
			// would never be chosen.
			drawable.addState(new int[]{}, getTintDrawableColor(context, res, normalColor));
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return drawable;
	}

	/**
	 * The icon in iconColor over a filled circle of circleColor. The icon is inset by a sixth of
	 * its size, so the circle is a little larger than the icon and its corners stay inside.
	 */
	public static final Drawable getCirBgDrawableColor(Context context, int iconRes, int iconColor, int circleColor) {
		Drawable drawable = null;
		try {
			Drawable icon = getTintDrawableColor(context, iconRes, iconColor);
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			circle.getPaint().setColor(circleColor);
			// Layers draw in order, so the circle sits under the icon. Layer index 1 below is the
			// icon.
			LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{circle, icon});
			// A 48 px icon gets inset 8, so the layer is 64 px across with the icon centred. An
			// icon with no intrinsic size (-1) gets inset 0.
			int inset = Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()) / 6;
			layerDrawable.setLayerInset(1, inset, inset, inset, inset);
			drawable = layerDrawable;
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return drawable;
	}

	public static final void setTint(Context context, Drawable drawable, int colorRes) {
		try {
			drawable.mutate().setTint(ContextCompat.getColor(context, colorRes));
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}

	public static final void setTintColor(Drawable drawable, int color) {
		try {
			drawable.mutate().setTint(color);
		} catch (Exception e) {
			// There is no context here; LogUtils never reads it.
			LogUtils.log(null, e);
		}
	}

	/**
	 * A file holding the image at uri: the file itself for a file:// uri, otherwise a copy in the
	 * cache folder (overwritten by the next call).
	 */
	public static final File convertImageUriToFile(Uri uri, Context context) {
		File file = null;
		try {
			if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
				return new File(uri.getPath());
			}
			// The name never changes, so each call overwrites the previous copy; use the file
			// before the next pick.
			file = new File(context.getCacheDir(), "picked_image");
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return file;
	}

	/** Decodes the image at path, halving its size while both sides stay at least width x height. */
	public static final Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the size; no pixels are allocated on this pass.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			// Only powers of two, which the decoder uses as given. A 4000x3000 image with
			// 1000x1000 wanted stops at 2, since a further halving would make the height 750, and
			// decodes to 2000x1500.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			LogUtils.log(null, e);
		}
		return bitmap;
	}

	public static final Bitmap decodeFile(File file, int width, int height) {
		return decodeSampledBitmapFromFile(file.getAbsolutePath(), width, height);
	}

	public static final Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Bitmap rotated = null;
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// With degrees 0 the result may be the same Bitmap object as the source, so recycling
			// the source could recycle the result.
			rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			LogUtils.log(null, e);
		}
		return rotated;
	}
}
