/*
 * One received Rando card with a photo face, a location face and an edit overlay holding save,
 * delete and flag buttons. state records which of the three is showing, and flipping blocks a new
 * flip while one runs. The flip animations are built on the first draw, once the photo's width is
 * known, and each pairs a 3D rotation with a scale. Touches reach gestureDetector only after the
 * photo has loaded, and save, delete and flag each run on a new thread.
 */
package com.lanvavik.rando.overview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanvavik.rando.R;
import com.lanvavik.rando.animation.Flip3dAnimation;
import com.lanvavik.rando.data.Rando;

public class ReceivedItem extends RelativeLayout {
	private static final float TILT_ANGLE = 90f;
	Context appContext;
	private GestureDetector gestureDetector;
	// Animations
	Animation editModeIn;
	private Animation editModeOut;
	AnimationSet flipToRando;
	AnimationSet flipToLocation;
	AnimationSet flipBackRando;
	private AnimationSet flipBackLocation;
	// Listeners
	private GestureDetector.OnGestureListener gestureListener = new ItemGestureListener(this);
	private Animation.AnimationListener flipListener = new ItemAnimationListener(this);
	ReceivedAdapter adapter;
	Rando item;
	// Application state
	int state = STATE_RANDO;
	/**
	 * Set when a flip starts; showLocation and hideLocation do nothing while it is true.
	 */
	boolean flipping = false;
	static final int STATE_RANDO = 0;
	static final int STATE_EDIT_OVERLAY = 1;
	static final int STATE_LOCATION = 2;
	// Content
	View overlay;
	RandoView randoView;
	LocationView locationView;
	ImageButton saveButton;
	private View deleteButton;
	private View flagButton;
	/**
	 * Set after the first onDraw builds the four flips; until then those fields are null.
	 */
	private boolean flipsPrepared;

	public ReceivedItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context.getApplicationContext();

		gestureDetector = new GestureDetector(context, gestureListener);
		setWillNotDraw(false);
	}

	protected final void setAdapter(ReceivedAdapter parent) {
		adapter = parent;
	}

	@Override
	protected void onFinishInflate() {
		randoView = ((RandoView)findViewById(R.id.received_item_rando));

		/* Received items show the sender's location */
		locationView = ((LocationView)findViewById(R.id.received_item_location));
		locationView.setRole(0);

		overlay = findViewById(R.id.received_item_item_layout_overlay);
		saveButton = (ImageButton)findViewById(R.id.received_item_button_save);
		deleteButton = findViewById(R.id.received_item_button_delete);
		flagButton = findViewById(R.id.received_item_button_flag);

		editModeIn = AnimationUtils.loadAnimation(appContext, R.anim.edit_mode_in);
		editModeOut = AnimationUtils.loadAnimation(appContext, R.anim.edit_mode_out);
		editModeOut.setAnimationListener(new EditModeOutListener(this));

		saveButton.setOnClickListener(new SaveClickListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		flagButton.setOnClickListener(new FlagClickListener(this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is derived from width: a 720 px width with a 16 px side margin gives an exact 720
		// by 688 measure.
		widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int)(widthMeasureSpec
						- 2f * getResources().getDimension(R.dimen.rando_side_margin)), MeasureSpec.EXACTLY));
	}

	private static AnimationSet createFlip(float start, float end, float centerX, float centerY, Animation animShrinkGrow, Interpolator interpolator, Animation.AnimationListener listener) {
		Flip3dAnimation animRotate = new Flip3dAnimation(start, end, centerX, centerY);
		animRotate.setInterpolator(interpolator);
		animRotate.setAnimationListener(listener);
		// false lets each child keep its own interpolator, and the 350 ms set on the set applies
		// to both children.
		AnimationSet animRotateShrinkGrow = new AnimationSet(false);
		animRotateShrinkGrow.addAnimation(animRotate);
		animRotateShrinkGrow.addAnimation(animShrinkGrow);
		animRotateShrinkGrow.setDuration(350);
		return animRotateShrinkGrow;
	}

	public final void setItem(Rando item) {
		// Cleared first because hideLocation returns early while flipping is set, which would
		// leave a new item on the location face.
		flipping = false;
		if (item != this.item) {
			this.item = item;
			randoView.setItem(item);
			randoView.clearAnimation();
			randoView.setHighlighted(true);
			locationView.setLocation(item);
			locationView.clearAnimation();
			locationView.setInteractive(false);
			// Returns the card to the photo face without animation, whichever face the old item
			// left showing.
			switch (state) {
				case STATE_EDIT_OVERLAY:
					hideOverlay(false);
					break;
				case STATE_LOCATION:
					hideLocation(false);
					break;
			}
			setButtonsEnabled(true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!flipsPrepared) {
			// The pivot is (w/2, w/2), the centre of a square as wide as the photo, so the 0.61
			// scale keeps the card centred.
			float xPivot = randoView.getWidth() / 2f;
			float yPivot = xPivot;
			Animation animShrink = new ScaleAnimation(1f, 0.61f, 1f, 0.61f, xPivot, yPivot);
			animShrink.setInterpolator(new AccelerateInterpolator());
   			Animation animGrow = new ScaleAnimation(0.61f, 1f, 0.61f, 1f, xPivot, yPivot);
			animGrow.setInterpolator(new DecelerateInterpolator());

   			AccelerateInterpolator accelerate = new AccelerateInterpolator(1.5f);
			DecelerateInterpolator decelerate = new DecelerateInterpolator(1.5f);
			Animation.AnimationListener endListener = new FlipEndListener(this);

			// The outgoing half turns the photo from 0 to 90 degrees while shrinking and
			// accelerating, with flipListener on the rotation only. The returning half turns from
			// 90 back to 0 while growing, with endListener on the whole set.
			flipToLocation = createFlip(0f, TILT_ANGLE, xPivot, yPivot, animShrink, accelerate, flipListener);
			flipToRando = createFlip(TILT_ANGLE, 0f, xPivot, yPivot, animGrow, decelerate, null);
			flipToRando.setAnimationListener(endListener);

			// The back flips turn the other way, through -90 degrees.
			flipBackLocation = createFlip(0f, -TILT_ANGLE, xPivot, yPivot, animShrink, accelerate, flipListener);
			flipBackRando = createFlip(-TILT_ANGLE, 0f, xPivot, yPivot, animGrow, decelerate, null);
			flipBackRando.setAnimationListener(endListener);
			flipsPrepared = true;
		}
	}

	void setButtonsEnabled(boolean enabled) {
		saveButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		flagButton.setEnabled(enabled);
	}

	void startSave() {
		// The buttons stay disabled while the save thread runs, and the save button turns into a
		// rotating progress icon at full alpha.
		setButtonsEnabled(false);
		saveButton.setAlpha(255);
		saveButton.setImageDrawable(getResources().getDrawable(R.drawable.overview_button_progress));
		saveButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.overview_progress_rotate));
		new Thread(new SaveImageRunnable(this)).start();
	}

	void startDelete() {
		new Thread(new DeleteItemRunnable(this)).start();
	}

	void startFlag(boolean block) {
		new Thread(new FlagItemRunnable(this, block)).start();
	}

	void showOverlay() {
		state = STATE_EDIT_OVERLAY;
		overlay.setVisibility(View.VISIBLE);
		overlay.startAnimation(editModeIn);
	}

	final void hideOverlay(boolean animate) {
		// The animated path only starts editModeOut, leaving state and visibility unchanged here;
		// the other path hides the overlay and resets state at once.
		if (animate) {
			overlay.startAnimation(editModeOut);
		} else {
			overlay.setVisibility(View.GONE);
			overlay.setAnimation(null);
			state = STATE_RANDO;
		}
	}

	void showLocation() {
		if (!flipping) {
			flipping = true;
			// state changes before the animation starts, so it already names the target face while
			// the flip runs.
			state = STATE_LOCATION;
			randoView.setHighlighted(false);
			locationView.setInteractive(true);
			randoView.startAnimation(flipToLocation);
		}
	}

	final void hideLocation(boolean animate) {
		if (!flipping) {
			flipping = true;
			state = STATE_RANDO;
			randoView.setHighlighted(true);
			locationView.setInteractive(false);
			// Only the animated path leaves flipping set; the immediate path swaps visibilities
			// and clears it.
			if (animate) {
				locationView.startAnimation(flipBackLocation);
			} else {
				randoView.setVisibility(View.VISIBLE);
				locationView.setVisibility(View.INVISIBLE);
				flipping = false;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false until the photo has loaded ignores the gesture, so taps and flings on an
		// empty card do nothing.
		return (!randoView.isLoaded())? false : gestureDetector.onTouchEvent(ev);
	}

	public final void clearImages() {
		// Both views recycle their shown bitmaps, except the map placeholder.
		randoView.clearPhoto();
		locationView.clearMap();
	}
}
