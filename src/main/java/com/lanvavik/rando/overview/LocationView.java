/*
 * Shows a circular map of where a Rando was sent or read, or a text message when that location is
 * missing. onDraw draws a grey disc. While no image is set and no load is pending, onDraw picks
 * sender or reader co-ordinates by role and asks ImageCache for a static map, and the result is
 * handed to mapListener. showMap and showMessage fill the image and show the content, after which
 * onDraw stops requesting. setLocation and clearMap recycle the current bitmap unless it is the
 * shared placeholder, and setLocation also cancels a pending load so the next draw starts over.
 */
package com.lanvavik.rando.overview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.lanvavik.rando.R;
import com.lanvavik.rando.data.Rando;
import com.lanvavik.rando.debug.DebugLog;
import com.lanvavik.rando.debug.GeoMath;
import com.lanvavik.rando.cache.CacheTask;
import com.lanvavik.rando.cache.ImageCache;
import com.lanvavik.rando.cache.LoadCallback;

import java.util.Locale;

public class LocationView extends FrameLayout {
	/**
	 * Region bounds in the form maskMap takes as seaRegions; each entry is turned into a Rect by
	 * GeoMath.rectFromBounds.
	 */
	static final RectF[] seaMaskRegions = {
		new RectF(132.27f, 40.47f, 136.27f, 39.07f)
	};
	/**
	 * Decoded at most once per view in onFinishInflate and reused by every showMessage call, so
	 * the recycling paths below always skip it.
	 */
	private Bitmap placeholderBitmap;
	private Rando location;
	private LoadCallback mapListener = new MapLoadCallback(this);
	private Paint borderPaint;
	boolean interactive = false;
	ViewGroup contentView;
	ImageView mapImage;
	ImageView pinImage;
	TextView infoText;
	Animation fadeIn;
	/**
	 * Chooses whose co-ordinates and which text are used: 1 selects the reader's, any other value
	 * the sender's.
	 */
	private int role = 0;
	/**
	 * Pending map load; while it is non-null onDraw does not start another one.
	 */
	CacheTask mapRequest;

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// FrameLayout skips onDraw by default; without this neither the border disc nor the lazy
		// map request would run.
		setWillNotDraw(false);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(context.getResources().getColor(R.color.rando_grey));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		contentView = (ViewGroup)findViewById(R.id.location_viewgroup_content);
		mapImage = (ImageView)findViewById(R.id.location_imageview_map);
		pinImage = (ImageView)findViewById(R.id.location_imageview_pin);
		infoText = (TextView)findViewById(R.id.location_textview_info);

		if (placeholderBitmap == null) {
			placeholderBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.overview_map);
		}

		fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(350L);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams)infoText.getLayoutParams();
			// Puts the text halfway down the view's height, measured from its top edge. For
			// example, top 100 and bottom 300 give a top margin of 100.
			infoParams.setMargins(0, (int)((bottom - top) / 2f), 0, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int radius = mapImage.getWidth() / 2;
		// A disc as wide as the map, centred at (radius, radius); drawn in onDraw, it lies beneath
		// the child views. A 300 px wide map gives radius 150 centred at (150, 150).
		canvas.drawCircle(radius, radius, radius, borderPaint);

		// Acts only when nothing is shown and nothing is pending; once showMap or showMessage sets
		// an image, later draws skip this block.
		if (mapImage.getDrawable() == null && mapRequest == null) {
			/* Role 1 shows the recipient's location, any other role the sender's */
			boolean hasLocation;
			if (location != null) {
				switch (role) {
					case 1:
						hasLocation = location.hasReadLocation();
						break;
					default:
						hasLocation = location.hasSentLocation();
						break;
				}
			} else {
				hasLocation = false;
			}
			if (hasLocation) {
				double longitude;
				double latitude;
				boolean useLocation;
				switch (role) {
					case 1:
						longitude = location.getReadLongitude();
						latitude = location.getReadLatitude();
						useLocation = location.hasReadLocation();
						break;
					default:
						longitude = location.getSentLongitude();
						latitude = location.getSentLatitude();
						useLocation = location.hasSentLocation();
						break;
				}
				// The request is square, the map's width on both sides, and the cast truncates
				// toward zero: latitude 59.97 gives (int)599.7 = 599, then 59.9, and longitude
				// -12.38 gives (int)-123.8 = -123, then -12.3.
				if (useLocation) {
					/* Co-ordinates are truncated to one decimal place */
					String mapUrl = String.format(Locale.US, "http://maps.googleapis.com/maps/api/staticmap?center=%1$s,%2$s&zoom=5&size=%3$dx%4$d&maptype=terrain&sensor=false",
								(int)(latitude * 10) / 10d, (int)(longitude * 10) / 10d, mapImage.getWidth(), mapImage.getWidth());
					// Keeping the task stops further draws from issuing the same request while it
					// is pending.
					mapRequest = ImageCache.getInstance().load(mapUrl, Bitmap.Config.ARGB_8888, mapListener);
				}
			} else {
				String message;
				switch (role) {
					case 1:
						message = getContext().getString(R.string.overview_recipient_no_location);
						break;
					default:
						message = getContext().getString(R.string.overview_sender_no_location);
						break;
				}
				// Setting the placeholder here makes the drawable non-null, so the message is not
				// rebuilt on every draw; false skips the fade.
				showMessage(message, false);
			}
		}
	}

	public final void setRole(int newRole) {
		role = newRole;
	}

	public final void setLocation(Rando newItem) {
		// Passing the same Rando again does nothing, so the current map and any pending load stay.
		if (newItem != location) {
			location = newItem;
			if (mapImage.getDrawable() != null) {
				Bitmap oldBitmap = ((BitmapDrawable)mapImage.getDrawable()).getBitmap();
				// The placeholder is shared with showMessage and must survive, so only a
				// downloaded map is recycled.
				if (oldBitmap != placeholderBitmap) {
					oldBitmap.recycle();
				}
				mapImage.setImageDrawable(null);
			}

			// Hidden until showMap or showMessage makes it visible again; clearAnimation stops a
			// fade still running for the old item.
			contentView.setVisibility(View.INVISIBLE);
			contentView.clearAnimation();

			synchronized (this) {
				// Cancelling and clearing the pending load lets the next onDraw request the new
				// item's map.
				if (mapRequest != null) {
					mapRequest.cancel();
					mapRequest = null;
				}
			}
		}
	}

	/**
	 * Hides the text, shows the pin over the map and always fades the content in.
	 */
	void showMap(Bitmap map) {
		infoText.setVisibility(View.GONE);
		mapImage.setImageBitmap(map);
		pinImage.setVisibility(View.VISIBLE);

		contentView.setVisibility(View.VISIBLE);
		contentView.startAnimation(fadeIn);
	}

	/**
	 * Puts the placeholder behind the text and hides the pin; animate decides whether the content
	 * fades in or just appears.
	 */
	final void showMessage(String text, boolean animate) {
		infoText.setText(text);
		infoText.setVisibility(View.VISIBLE);
		mapImage.setImageBitmap(placeholderBitmap);
		pinImage.setVisibility(View.GONE);

		contentView.setVisibility(View.VISIBLE);
		if (animate) {
			contentView.startAnimation(fadeIn);
		}
	}

	public final void clearMap() {
		if (mapImage.getDrawable() != null) {
			Bitmap oldBitmap = ((BitmapDrawable)mapImage.getDrawable()).getBitmap();
			if (oldBitmap != placeholderBitmap) {
				oldBitmap.recycle();
			}
			mapImage.setImageDrawable(null);
		}
	}

	public final void setInteractive(boolean state) {
		interactive = state;
	}

	/*
	 *	Paints the sea mask over the parts of the map that intersect the given sea regions.
	 */
	final Bitmap maskMap(Bitmap source, String url, RectF[] seaRegions) {
		Paint maskPaint = new Paint();
		int width = source.getWidth();
		int height = source.getHeight();

		Bitmap target = source;
		Bitmap maskBitmap = null;
		try {
			// Reads the centre back from the request URL: for "...center=59.9,10.7&zoom=..." the
			// text after "center=" up to the comma gives latitude 59.9, and the text up to the
			// next "&" gives longitude 10.7.
			int valueStart = url.indexOf("center=") + 7;
			int valueEnd = url.indexOf(",", valueStart);
			float centerLat = Float.parseFloat(url.substring(valueStart, valueEnd));
			valueStart = valueEnd + 1;
			valueEnd = url.indexOf("&", valueStart);
			float centerLon = Float.parseFloat(url.substring(valueStart, valueEnd));

			// The mask offsets below subtract mapRect's corner from seaRect's, so both rects must
			// be in the same coordinate space.
			Rect mapRect = GeoMath.rectAround(width, height, centerLat, centerLon);
			Rect seaRect;

			int regionCount = seaRegions.length;
			for (int index = 0; index < regionCount; index++) {
				seaRect = GeoMath.rectFromBounds(seaRegions[index]);
				if (Rect.intersects(mapRect, seaRect)) {
					// An immutable bitmap cannot back a Canvas, so the first hit copies it to a
					// mutable ARGB_8888 bitmap and recycles source; callers must use only the
					// returned bitmap. Later hits reuse the copy.
					if (!target.isMutable()) {
						target = source.copy(Bitmap.Config.ARGB_8888, true);
						source.recycle();
					}
					// The tiled mask texture is decoded at most once per call and recycled after
					// the loop.
					if (maskBitmap == null) {
						maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.overview_sea_mask);
						maskPaint.setShader(new BitmapShader(maskBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
					}
					// Moves the sea rect into the map's frame: a sea rect at left 120 over a
					// mapRect at left 100 is drawn from x 20, keeping its own width and height.
					Rect maskRect = new Rect();
					maskRect.left = seaRect.left - mapRect.left;
					maskRect.right = maskRect.left + seaRect.width();
					maskRect.top = seaRect.top - mapRect.top;
					maskRect.bottom = maskRect.top + seaRect.height();

					Canvas canvas = new Canvas(target);
					canvas.drawRect(maskRect, maskPaint);
				}
			}
			if (maskBitmap != null) {
				// Reached only when at least one region was masked.
				Crittercism.logHandledException(new Throwable("Mask applied to map"));
				maskBitmap.recycle();
			}
		} catch (Throwable t) {
			// Any failure, such as a URL without the expected markers, is logged and the bitmap is
			// returned as it stands, which may already be the mutable copy.
			Crittercism.logHandledException(new Throwable("Failed to mask map", t));
			DebugLog.logError();
		}

		return target;
	}
}
