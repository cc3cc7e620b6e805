/*
 * Hosts a three-page pager that opens on the middle page, plus a button for a new Rando. A
 * low-priority refresh thread starts on resume and whenever a Rando arrives or a message is
 * delivered. Nudges are short scroll animations of the pager. dispatchTouchEvent tracks whether a
 * finger is down, replays a nudge deferred during a touch once the finger lifts, and swallows
 * every touch while nudging is true. On start without location providers a warning dialog appears,
 * at most once.
 */
package com.lanvavik.rando.overview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.lanvavik.rando.LocationTracker;
import com.lanvavik.rando.R;
import com.lanvavik.rando.RandoActivity;
import com.lanvavik.rando.api.EtagCache;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.data.RandoManager;

public class OverviewActivity extends RandoActivity {
	Context appContext;
	ViewPager pager;
	private OverviewPagerAdapter pagerAdapter;
	/**
	 * Three slots, one per pager page; the adapter is given this activity.
	 */
	PageFragment[] fragments;
	int currentPage;
	View newRandoButton;
	// Animations
	private Animation nudgeRight;
	private Animation nudgeLeft;
	// Listeners
	private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);
	private Animation.AnimationListener animationListener = new NudgeEndListener(this);
	// Application state
	int transitioning = TRANSITION_NONE;
	private boolean touchDown = false;
	// Nudge
	boolean nudging = false;
	/**
	 * Holds at most one deferred nudge; a later request replaces an earlier one.
	 */
	private int pendingNudge = NUDGE_NONE;
	private static final int NUDGE_NONE = 0;
	private static final int NUDGE_FORWARD = 1;
	private static final int NUDGE_BACK = 2;
	// Transitions
	private static final int TRANSITION_NONE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();

		/* Clear ETag cache if database was just upgraded */
		if (RandoDatabase.getInstance(appContext).wasUpgraded()) {
			EtagCache.clear(appContext);
		}
		setContentView(R.layout.overview);

		/* Set up button */
		newRandoButton = findViewById(R.id.overview_imageview_new_rando);
		newRandoButton.setOnClickListener(new CreateClickListener(this));

		/* Set up ViewPager */
		fragments = new PageFragment[3];
		pagerAdapter = new OverviewPagerAdapter(this, getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.overview_viewpager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pageListener);
		// Opens on the middle page, which onBackPressed also returns to from page 0.
		pager.setCurrentItem(1);

		/* Set up nudge animations */
		int duration = getResources().getInteger(R.integer.overview_nudge_duration);
		int delay = getResources().getInteger(R.integer.overview_nudge_delay);
		int stopRight = getResources().getDimensionPixelSize(R.dimen.overview_nudge_right_x);
		int stopLeft = getResources().getDimensionPixelSize(R.dimen.overview_nudge_left_x);

		// Each ScrollAnimation gets its pixel stop from dimens and waits the configured delay
		// before moving; both report to the same listener.
		nudgeRight = new ScrollAnimation(this, stopRight);
		nudgeRight.setDuration(duration);
		nudgeRight.setAnimationListener(animationListener);
		nudgeRight.setStartOffset(delay);

		nudgeLeft = new ScrollAnimation(this, stopLeft);
		nudgeLeft.setDuration(duration);
		nudgeLeft.setAnimationListener(animationListener);
		nudgeLeft.setStartOffset(delay);
 	}

	@Override
	protected void onResume() {
		super.onResume();
		startPrefetch();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		if (!LocationTracker.getInstance(appContext).hasProviders() && prefs.getBoolean("warn_location_provider_init", true)) {
			// The flag is written before the dialog shows, so the warning appears at most once
			// while these preferences persist, however the dialog is closed.
			prefs.edit().putBoolean("warn_location_provider_init", false).commit();

			AlertDialog.Builder alertCaption = new AlertDialog.Builder(this);
			alertCaption.setTitle(R.string.create_warning_location_title);
			alertCaption.setMessage(R.string.create_warning_location_message);
			alertCaption.setNegativeButton(R.string.create_warning_location_enable, new LocationSettingsListener(this));
			alertCaption.setPositiveButton(getString(android.R.string.ok), new DismissListener(this));
			alertCaption.create().show();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// DOWN and MOVE mark a finger as down; any other action, such as UP or CANCEL, clears the
		// mark.
		switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				touchDown = true;
				break;
			default:
				/* Keep track of touch events for nudging:
				 * pendingNudges will only be processed if screen is untouched */
				touchDown = false;
				// pendingNudge is cleared before the call, and touchDown is already false, so the
				// nudge method starts the animation instead of storing it again.
				if (!isFinishing()) {
					switch (pendingNudge) {
						case NUDGE_FORWARD:
							pendingNudge = NUDGE_NONE;
							nudgeForward();
							break;
						case NUDGE_BACK:
							pendingNudge = NUDGE_NONE;
							nudgeBack();
							break;
					}
				}
				break;
		}
		// While a nudge runs every event is consumed here and never reaches the pager, although
		// the bookkeeping above still happens.
		return (nudging)? false : super.dispatchTouchEvent(ev);
	}

	@Override
	public final void onRandoReceived() {
		super.onRandoReceived();
		startPrefetch();
	}

	@Override
	public final void onMessageDelivered() {
		super.onMessageDelivered();
		startPrefetch();
	}

	/**
	 * Runs only when the pager's current item is 2, no transition is active and the pager has no
	 * animation. If a finger is down, the nudge is stored and replayed on release.
	 */
	public final void nudgeForward() {
		if (pager.getCurrentItem() == 2
				&& transitioning == TRANSITION_NONE && pager.getAnimation() == null) {
			if (!touchDown) {
				nudging = true;
				pager.startAnimation(nudgeRight);
			} else {
				pendingNudge = NUDGE_FORWARD;
			}
		}
	}

	/**
	 * Mirror of nudgeForward for page 1: plays nudgeLeft, or stores NUDGE_BACK while a finger is
	 * down.
	 */
	public final void nudgeBack() {
		if (pager.getCurrentItem() == 1
				&& transitioning == TRANSITION_NONE && pager.getAnimation() == null) {
			if (!touchDown) {
				nudging = true;
				pager.startAnimation(nudgeLeft);
			} else {
				pendingNudge = NUDGE_BACK;
			}
		}
	}

	/**
	 * Receives exactly as many randos as were waiting at the start. Randos added during the loop
	 * wait for the next prefetch.
	 */
	static void receiveNewRandos(OverviewActivity activity) {
		int count = RandoManager.getToReceiveCount(activity.appContext);
		for (int index = 0; index < count; index++) {
			RandoManager.fetchNewRando(activity.appContext);
		}
	}

	private void startPrefetch() {
		// Each call starts a separate thread; MIN_PRIORITY keeps the refresh behind UI work.
		Thread prefetch = new Thread(new RefreshRunnable(this));
		prefetch.setPriority(Thread.MIN_PRIORITY);
		prefetch.start();
	}

	@Override
	public void onBackPressed() {
		// From page 0, Back goes to the middle page instead of leaving the activity.
		if (pager.getCurrentItem() == 0) {
			pager.setCurrentItem(1);
		} else {
			super.onBackPressed();
		}
	}
}
