/*
 * Saves a circular copy of a bitmap as a PNG into a named album under the public Pictures
 * directory, then asks the media scanner to index it so galleries can show it. cropToCircle builds
 * the circular copy. saveToGallery returns false, without throwing, when storage is not mounted,
 * when compression fails, or when any error is caught.
 */
package com.lanvavik.rando.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import com.crittercism.app.Crittercism;
import com.lanvavik.rando.R;
import com.lanvavik.rando.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BitmapUtils
{
	public static boolean saveToGallery(Context context, Bitmap image, String albumName)
	{
		boolean saved = false;

		// Check if the SDCard is mounted
		String state = Environment.getExternalStorageState();
		// When external storage is not mounted, nothing is written and the method returns false.
		if (!state.equals(Environment.MEDIA_MOUNTED))
		{
			DebugLog.logInfo();
		}
		else
		{
			FileOutputStream outStream = null;

			try
			{
				// The diameter is the source width, so a non-square image is scaled into a square.
				// The border is 1/32 of that width, so a 640-wide image gets a border of 20 and a
				// 680×680 result.
				Bitmap savedImage = cropToCircle(image, image.getWidth(), 0.03125f);
				File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);

				// If the folder doesn't exist
				if (!folder.exists())
					folder.mkdirs();

				// Create a file in that folder.
				String photoName = new SimpleDateFormat(context.getString(R.string.save_file_name_pattern), Locale.getDefault()).format(new Date());
				// The name comes from a date pattern held in a string resource. Two saves that
				// format to the same name reuse one file, because createNewFile leaves an existing
				// file alone and the stream then overwrites it.
				File photoFile = new File(folder.getAbsoluteFile() + "/" + photoName + context.getString(R.string.save_file_extension));
				photoFile.createNewFile();
				outStream = new FileOutputStream(photoFile);

				// Perform the save.
				if (savedImage.compress(Bitmap.CompressFormat.PNG, 100, outStream))
				{
					// Add this image thru the android data system, so that it shows up in the users gallery.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(photoFile);
					mediaScanIntent.setData(contentUri);
					context.sendBroadcast(mediaScanIntent);

					DebugLog.traceIfDebug();
					saved = true;
				}
				else
				{
					DebugLog.logInfo();
				}

				// Only the circular copy is recycled; the caller's image is left usable.
				savedImage.recycle();
			}
			catch (Throwable e)
			{
				DebugLog.logError();
				Crittercism.logHandledException(new Throwable("Error saving image to external storage", e));
			}
			finally
			{
				try
				{
					if (outStream != null)
						outStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		return saved;
	}

	public static Bitmap cropToCircle(Bitmap image, int diameterCircle, float borderSize)
	{
		final int border = Math.round(diameterCircle * borderSize);

		Bitmap output = Bitmap.createBitmap(diameterCircle + border * 2,
											diameterCircle + border * 2,
											Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		final Rect rect = new Rect(border, border, border + diameterCircle, border + diameterCircle);

		// The output is square, so its width serves as both center coordinates. The circle is
		// drawn opaque with the default paint colour and gives the mask that SRC_IN then fills.
		canvas.drawCircle(output.getWidth() / 2, output.getWidth() / 2, diameterCircle / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rectangle scales the whole image into the inner square, and SRC_IN keeps
		// its pixels only inside the circle.
		canvas.drawBitmap(image, null, rect, paint);
		// DST_OVER paints white behind what is already drawn, so the border and the corners become
		// opaque white.
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);

		return output;
	}
}
