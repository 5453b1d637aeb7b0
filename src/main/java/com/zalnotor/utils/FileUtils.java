package com.zalnotor.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Storage space, plain HTTP downloads, and saving downloaded files into the device's shared
 * media store (pictures, music, movies, downloads).
 */
public abstract class FileUtils {

	/** Free space in MB where the app's external files go; 0 when there is no such storage. */
	public static final long getExternalAvailableSpaceInMB(Context context) {
		long space = 0;
		try {
			File dir = context.getExternalFilesDir(null);
			if (dir != null) {
				// Whole megabytes, rounded down: 1.5 MB usable gives 1.
				space = dir.getUsableSpace() / (1024 * 1024);
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
		return space;
	}

	/**
	 * The body of a GET on url. Any failure, including a status other than 200, throws, so the
	 * caller (BackgroundWorker) skips the rest of its run and tries again next time.
	 */
	public static final byte[] getBytes(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 15 s to connect and 30 s per read. A stalled server ends in a timeout exception
			// instead of holding the thread.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			// Any other status throws here, 204 and unfollowed redirects included.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				// The whole body is kept in memory, so large files cost their full size in heap.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			// Runs after a thrown status or read error too.
			connection.disconnect();
		}
	}

	public static final Uri getSavedImageURI(Context context, String url) {
		return saveToMediaStore(context, url, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
	}

	public static final Uri getSavedAudioURI(Context context, String url) {
		return saveToMediaStore(context, url, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/mpeg");
	}

	public static final Uri getSavedVideoURI(Context context, String url) {
		return saveToMediaStore(context, url, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4");
	}

	/** Documents go to Downloads; before Android 10 there is no such collection, so to Files. */
	public static final Uri getSavedDocumentURI(Context context, String url) {
		Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
		return saveToMediaStore(context, url, collection, "application/octet-stream");
	}

	/**
	 * Downloads url and stores it as a new item of collection, named after the URL's last
	 * segment. The MIME type comes from the file's extension, else defaultMimeType. Returns the
	 * new item's Uri, or null when the download or the save failed (the half-made item is removed).
	 */
	private static Uri saveToMediaStore(Context context, String url, Uri collection, String defaultMimeType) {
		Uri item = null;
		ContentResolver resolver = context.getContentResolver();
		try {
			// The download runs before the insert, so a failed download leaves no empty item in
			// the store.
			byte[] data = getBytes(url);
			String name = Uri.parse(url).getLastPathSegment();
			// A URL ending in "/" or with no path has no last segment, so a time-based name is
			// used.
			if (name == null || name.length() == 0) {
				name = "file_" + System.currentTimeMillis();
			}
			// Lower-casing lets ".PNG" map like ".png". No usable extension finds no type, and
			// then defaultMimeType is used.
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.ENGLISH));
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : defaultMimeType);
			// From here on item is set, so any failure below deletes the half-written entry in the
			// catch.
			item = resolver.insert(collection, values);
			OutputStream out = resolver.openOutputStream(item);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogUtils.log(context, e);
			if (item != null) {
				try {
					resolver.delete(item, null, null);
				} catch (Exception ee) {
					LogUtils.log(context, ee);
				}
			}
			// null tells the caller the save failed, even though an item was created.
			item = null;
		}
		return item;
	}
}
