/*
 * Circular photo of one Rando with a grey border disc behind it. onDraw starts the image load
 * lazily when an item is set, nothing is shown and no request is pending, and loadListener
 * receives the result. setItem switches items by recycling the old photo, hiding the view and
 * cancelling the pending request.
 */
package com.lanvavik.rando.overview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvavik.rando.R;
import com.lanvavik.rando.data.Rando;
import com.lanvavik.rando.cache.CacheTask;
import com.lanvavik.rando.cache.ImageCache;
import com.lanvavik.rando.cache.LoadCallback;

public class RandoView extends FrameLayout {
	ImageView photoView;
	Animation fadeIn;
	private Paint borderPaint;
	private LoadCallback loadListener = new RandoImageCallback(this);
	CacheTask photoRequest;
	private Rando item;
	boolean loaded = false;
	boolean highlighted = false;

	public RandoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(context.getResources().getColor(R.color.rando_grey));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		photoView = (ImageView)findViewById(R.id.rando_imageview_photo);

		fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(350L);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int radius = photoView.getWidth() / 2;
		canvas.drawCircle(radius, radius, radius, borderPaint);

		// Skipped when no item is bound, so an unbound view draws only the border.
		if (item != null && photoView.getDrawable() == null && photoRequest == null) {
			photoRequest = ImageCache.getInstance().load(item.getImageUrl(), Bitmap.Config.ARGB_8888, loadListener);
		}
	}

	public final void setItem(Rando newItem) {
		// Passing the same Rando again does nothing, keeping the photo and the loaded flag.
		if (newItem != item) {
			item = newItem;
			loaded = false;
			clearPhoto();

			photoView.setVisibility(View.INVISIBLE);
			photoView.clearAnimation();
			// Clearing photoRequest lets the next onDraw load the new item's image.
			synchronized(this) {
				if (photoRequest != null) {
					photoRequest.cancel();
					photoRequest = null;
				}
			}
		}
	}

	public final void clearPhoto() {
		// Any shown bitmap is recycled, since no placeholder is shared here; a bitmap obtained
		// from getPhotoBitmap is unusable after this or after setItem.
		if (photoView.getDrawable() != null) {
			((BitmapDrawable)photoView.getDrawable()).getBitmap().recycle();
			photoView.setImageDrawable(null);
		}
	}

	public final Bitmap getPhotoBitmap() {
		return (photoView.getDrawable() != null)? ((BitmapDrawable)photoView.getDrawable()).getBitmap() : null;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final void setHighlighted(boolean state) {
		highlighted = state;
	}
}
