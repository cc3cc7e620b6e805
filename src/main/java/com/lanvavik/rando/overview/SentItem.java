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
import android.widget.RelativeLayout;

import com.lanvavik.rando.R;
import com.lanvavik.rando.animation.Flip3dAnimation;
import com.lanvavik.rando.data.Rando;

/**
 * View for the items in the sent list view.
 */
public class SentItem extends RelativeLayout {

   /** Application context. */
   Context appContext;

   /** Rando view. */
   RandoView randoView;

   /** Location view. */
   LocationView locationView;

   /** Overlay view. */
   View overlayView;

   /** Delete action button. */
   private View deleteButton;

   /** Current state. */
   int state = STATE_RANDO;

   /** State: rando visible. */
   static final int STATE_RANDO = 0;

   /** State: edit mode visible. */
   static final int STATE_EDIT = 1;

   /** State: location visible. */
   static final int STATE_LOCATION = 2;

   /** Whether flip is in progress. */
   boolean flipping = false;

   /** Gesture detector for this view. */
   private GestureDetector gestureDetector;

   /** Gesture listener for this view. */
   private GestureDetector.OnGestureListener gestureListener = new SentItemGestureListener(this);

   /** Animation listener for this view. */
   private Animation.AnimationListener animationListener = new SwitchAnimationListener(this);

   /** Edit mode show animation. */
   Animation overlayShowAnimation;

   /** Edit mode hide animation. */
   private Animation overlayHideAnimation;

   /** First half of the flip (0 to 90 degrees). */
   AnimationSet flipToLocationSet;

   /** Second half of the flip (90 to 0 degrees). */
   AnimationSet flipToRandoSet;

   /** First half of the reverse flip (0 to -90 degrees). */
   private AnimationSet flipBackSet;

   /** Second half of the reverse flip (-90 to 0 degrees). */
   AnimationSet flipForwardSet;

   /** Item this view represents. */
   Rando item;

   /** Whether animation objects have been created. */
   private boolean animationsReady = false;

   /** Enable or disable the delete button. */
   static void enableDelete(SentItem item, boolean on) {
      // Passing false keeps the delete button disabled while its confirmation dialog is open, so
      // it cannot be tapped a second time.
      item.setDeleteEnabled(on);
   }

   /** Clear the flipping flag. */
   static void clearFlipping(SentItem item) {
      item.flipping = false;
   }

   /** Reset the state to rando visible. */
   static void resetState(SentItem item) {
      item.state = STATE_RANDO;
   }

   /** Start deleting the item on a background thread. */
   static void startDelete(SentItem item) {
      // Deletion runs on its own thread so this call returns at once on the UI thread.
      new Thread(new RemoveItemTask(item)).start();
   }

   /** Animate the flip from the location back to the Rando. */
   static void hideLocation(SentItem item) {
      // Takes the animated path, so the views swap only when the flip animation ends, not at this
      // call.
      item.flipToRando(true);
   }

   /** Start the flip from the Rando to the location. */
   static void showLocation(SentItem item) {
      // Ignored while a flip is running, so a second tap cannot start a flip on top of the first.
      if (!item.flipping) {
         item.flipping = true;
         // State switches to location before the animation starts, so listeners that run at the
         // end of the first half already see the target state.
         item.state = STATE_LOCATION;

         item.randoView.setHighlighted(false);
         item.locationView.setInteractive(true);

         // flipToLocationSet is built in onDraw, so it is null until the view has drawn once.
         item.randoView.startAnimation(item.flipToLocationSet);
      }
   }

   /** Show the edit overlay. */
   static void showOverlay(SentItem item) {
      item.state = STATE_EDIT;
      // The overlay is made visible before its show animation starts, so the animation plays on a
      // view that is drawn.
      item.overlayView.setVisibility(View.VISIBLE);
      item.overlayView.startAnimation(item.overlayShowAnimation);
   }

   /** Animate the edit overlay out. */
   static void hideOverlay(SentItem item) {
      // Passing true animates the overlay out instead of hiding it at once.
      item.closeOverlay(true);
   }

   /**
    * Constructor.
    * 
    * @param context View context.
    * @param attrs Layout attributes.
    */
   public SentItem(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The application context outlives this view, so the animations loaded from it hold no
      // reference to the Activity.
      appContext = context.getApplicationContext();
      gestureDetector = new GestureDetector(context, gestureListener);

      // Layouts skip onDraw by default; clearing this flag makes onDraw run, and onDraw is where
      // the flip animations are built.
      super.setWillNotDraw(false);
   }

   /** Parent adapter. */
   SentAdapter adapter;

   /**
    * Set the parent adapter.
    * 
    * @param parent Parent adapter.
    */
   protected final void setAdapter(SentAdapter parent) {
      adapter = parent;
   }

   @Override
   protected void onFinishInflate() {
      // Children exist only after inflation has finished, so lookups and listeners are set here
      // rather than in the constructor.
      randoView = (RandoView) findViewById(R.id.sent_item_rando);
      locationView = (LocationView) findViewById(R.id.sent_item_location);
      locationView.setRole(1);
      overlayView = findViewById(R.id.sent_item_item_layout_overlay);
      deleteButton = findViewById(R.id.sent_item_button_delete);

      overlayShowAnimation = AnimationUtils.loadAnimation(appContext, R.anim.edit_mode_in);
      overlayHideAnimation = AnimationUtils.loadAnimation(appContext, R.anim.edit_mode_out);
      overlayHideAnimation.setAnimationListener(new EditModeOutListener(this));

      deleteButton.setOnClickListener(new SentDeleteClickListener(this));
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      // Height is the width minus both side margins, e.g. a width of 720 px with 24 px margins
      // gives 672 px; the float result is truncated.
      int height = (int)(width - 2 * this.getResources().getDimension(R.dimen.rando_side_margin));
      int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
      // Both specs are EXACTLY, so the children are laid out to this size whatever the parent
      // asked for.
      super.onMeasure(widthSpec, heightSpec);
   }

   /**
    * Create the AnimationSet for half of a flip animation.
    * 
    * @param fromDegrees Start angle.
    * @param toDegrees End angle.
    * @param centerX X position of centre.
    * @param centerY Y position of centre.
    * @param expand Scale animation.
    * @param interpolator Interpolator.
    * @param listener Animation listener.
    * @return Set containing flip and scale animations.
    */
   private static AnimationSet createFlip(float fromDegrees, float toDegrees, float centerX,
            float centerY, Animation expand, Interpolator interpolator, Animation.AnimationListener listener) {
      Flip3dAnimation flipH = new Flip3dAnimation(fromDegrees, toDegrees, centerX, centerY);
      flipH.setInterpolator(interpolator);
      // The listener goes on the rotation, not the set, so it fires when the rotation ends.
      flipH.setAnimationListener(listener);

      // false lets each child keep its own interpolator: the given one for the rotation, the
      // scale's own for the scale.
      AnimationSet flip = new AnimationSet(false);
      flip.addAnimation(flipH);
      flip.addAnimation(expand);
      // The duration on the set applies to both children: each half takes 350 ms, and a full flip
      // takes 700 ms.
      flip.setDuration(350);
      return flip;
   }

   /**
    * Set the Rando to display.
    * 
    * @param rando Rando.
    */
   public final void setItem(Rando rando) {
      // A recycled view may still be flagged mid-flip from its previous Rando; clearing the flag
      // lets the reset below and later taps go through.
      flipping = false;

      // Binding the same Rando again leaves views and state as they are, e.g. when the list
      // redraws after notifyDataSetChanged.
      if (rando != item) {
         item = rando;

         randoView.setItem(rando);
         // Stops any flip still running from the previously bound Rando.
         randoView.clearAnimation();
         randoView.setHighlighted(true);

         locationView.setLocation(rando);
         locationView.clearAnimation();
         locationView.setInteractive(false);
         // Reset any edit or location state left from the previous Rando.
         switch (state) {
            case STATE_EDIT:
               closeOverlay(false);
               break;
            case STATE_LOCATION:
               // Runs without animation, and the guard inside passes because flipping was cleared
               // above.
               flipToRando(false);
               break;
            default:
               break;
         }

         // Re-enabled because a delete dialog on a previous Rando may have left the button
         // disabled.
         setDeleteEnabled(true);
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      
      // Built only once, and only here, because the view has no width before layout and the pivot
      // would be zero.
      if (!animationsReady) {
         // Set up the animations once the view has a width
         float animRandoRad = randoView.getWidth() / 2f;
         // The item shrinks to 61% during the first half and grows back during the second.
         Animation flipScale1 =
                  new ScaleAnimation(1f, 0.61f, 1f, 0.61f, animRandoRad, animRandoRad);
         flipScale1.setInterpolator(new AccelerateInterpolator());
         Animation flipScale2 =
                  new ScaleAnimation(0.61f, 1f, 0.61f, 1f, animRandoRad, animRandoRad);
         flipScale2.setInterpolator(new DecelerateInterpolator());

         AccelerateInterpolator accInterpolator = new AccelerateInterpolator(1.5f);
         DecelerateInterpolator decInterpolator = new DecelerateInterpolator(1.5f);

         FlipEndListener endListener = new FlipEndListener(this);

         // Only the first halves carry animationListener; the second halves end at endListener.
         flipToLocationSet =
                  createFlip(0f, 90f, animRandoRad, animRandoRad, flipScale1, accInterpolator,
                           animationListener);
         flipToRandoSet =
                  createFlip(90f, 0f, animRandoRad, animRandoRad, flipScale2, decInterpolator, null);
         // Replaces the null passed to createFlip; here the listener is on the set, not the
         // rotation.
         flipToRandoSet.setAnimationListener(endListener);
         // The reverse flip turns the other way, through -90 degrees.
         flipBackSet =
                  createFlip(0f, -90f, animRandoRad, animRandoRad, flipScale1, accInterpolator,
                           animationListener);
         flipForwardSet =
                  createFlip(-90f, 0f, animRandoRad, animRandoRad, flipScale2, decInterpolator, null);
         flipForwardSet.setAnimationListener(endListener);

         animationsReady = true;
      }
   }

   /**
    * Enable or disable the delete button.
    * 
    * @param on True to enable, false to disable button.
    */
   private void setDeleteEnabled(boolean on) {
      deleteButton.setEnabled(on);
   }

   /**
    * Hide the edit overlay.
    * 
    * @param animate True to animate the overlay out, false to hide it at once.
    */
   final void closeOverlay(boolean animate) {
      // With true the state is left unchanged here; only the immediate path resets it to rando.
      if (animate) {
         overlayView.startAnimation(overlayHideAnimation);
      } else {
         overlayView.setVisibility(View.GONE);
         // Clears any pending show or hide animation, so it does not replay when the overlay is
         // shown again.
         overlayView.setAnimation(null);
         state = STATE_RANDO;
      }
   }

   /**
    * Trigger a flip from the location view back to the Rando.
    * 
    * @param animate Whether to animate the flip.
    */
   final void flipToRando(boolean animate) {
      // Like the forward flip, this is ignored while another flip is running.
      if (!flipping) {
         flipping = true;
         // The state changes before any animation, so a tap during the flip already sees rando.
         state = STATE_RANDO;

         randoView.setHighlighted(true);
         locationView.setInteractive(false);

         if (animate) {
            // flipping stays true until the animation listeners clear it.
            locationView.startAnimation(flipBackSet);
         } else {
            randoView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.INVISIBLE);
            // With no animation nothing else clears the flag, so it is cleared here.
            flipping = false;
         }
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Until the photo has loaded, touches return false so the list receives them instead.
      if (!randoView.isLoaded()) {
         return false;
      }

      return gestureDetector.onTouchEvent(event);
   }

   /** Clear the photo and the map of this item. */
   public final void refresh() {
      // SentFragment calls this for each visible item.
      randoView.clearPhoto();
      locationView.clearMap();
   }

}
