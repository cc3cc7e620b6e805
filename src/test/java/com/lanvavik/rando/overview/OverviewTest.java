/*
 * Drives OverviewActivity under Robolectric against the test server, checking that randos are
 * fetched, drawn, flipped to their maps, saved, flagged and deleted, and that the nudge, back key
 * and help screens behave. Before each test the user is signed in, a second account exists to send
 * randos, the location-provider warning is switched off and GPS has a last known fix. Each test
 * uploads photos to the server first, then opens the activity, then polls with waitFor or
 * animateUntil. Polling is needed because loading runs off the main thread and only shows once the
 * looper idles and the views are drawn. The static helpers tap, doubleTap, animateUntil and draw
 * are not private, so other classes in the package can call them.
 */
package com.lanvavik.rando.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanvavik.rando.AppTestCase;
import com.lanvavik.rando.R;
import com.lanvavik.rando.about.AboutActivity;
import com.lanvavik.rando.data.RandoDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.RandoServer;

/**
 * Native graphics mode makes Bitmap eraseColor, compress and getPixel work on real pixels, which
 * the colour checks on photos and maps depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverviewTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The signed-in account, which receives the stranger's randos and sends its own.
     */
    private RandoServer.User me;
    /**
     * A second account whose uploads are exchanged to me and so become received randos.
     */
    private RandoServer.User stranger;

    /**
     * JPEG is lossy, so decoded pixels only come close to the colour; that is why the photo checks
     * use ranges such as red above 200 rather than equality.
     */
    public static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Before
    public void signIn() throws Exception {
        // signIn comes from AppTestCase and returns the server's user record for the email.
        me = signIn("me@example.com");
        stranger = server.signUp("them@example.com", "secret1");
        // Setting this preference to false keeps the location-provider warning dialog from
        // showing; backWarningOnceAndNudgeOnAChangedSentList removes it to bring the dialog back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("warn_location_provider_init", false).commit();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9);
        here.setLongitude(10.7);
        // The fix uses 59.9 and 10.7, the same numbers the tests pass to upload for me.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Draws the screen, as the display would, so views load their photos and maps. */
    static void draw(OverviewActivity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // View.draw takes the frame time from the attach info, so the drawing time is set through
        // reflection to the current uptime. Views that animate while drawn then measure from the
        // present clock and not from a stale value.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(screen);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        // Draws into an offscreen bitmap the size of the decor view, then idles the main looper so
        // work posted during the draw, such as photo loads, runs.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private OverviewActivity showOverview() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its layout is
        // attached and its loading begins here.
        return Robolectric.buildActivity(OverviewActivity.class).setup().get();
    }

    @Test
    public void refreshReceivesTheWaitingRandoAndShowsBothLists() throws Exception {
        server.upload(stranger, jpeg(Color.RED), 2.35, 48.85);
        server.upload(me, jpeg(Color.BLUE), 10.7, 59.9);
        OverviewActivity activity = showOverview();

        ListView received = activity.findViewById(R.id.received_listview_randos);
        // The list adapter holds one item besides the randos (the delete tests end at a count of
        // 1), so more than one child means at least one rando is shown.
        waitFor(() -> received.getVisibility() == View.VISIBLE && received.getChildCount() > 1);
        // The stranger's upload is the first rando on the server, and the exchange has given it to
        // me.
        assertEquals(me, server.randos.get(0).recipient);
        assertTrue(server.requests.contains("PUT /users/" + me.id + "/next"));
        assertEquals(1, RandoDatabase.getInstance(context).getReceivedCount());
        assertEquals(View.GONE, activity.findViewById(R.id.received_textview_info).getVisibility());
        // Both new-rando buttons must fit their label on a single line.
        for (int button : new int[] {R.id.overview_imageview_new_rando, R.id.received_imageview_new_rando}) {
            assertEquals(1, ((TextView) activity.findViewById(button)).getLineCount());
        }

        ReceivedItem item = (ReceivedItem) received.getChildAt(0);
        animateUntil(activity, () -> item.randoView.getPhotoBitmap() != null);
        Bitmap photo = item.randoView.getPhotoBitmap();
        // The photo bitmap is white at its corner while its centre keeps the red of the upload,
        // checked within JPEG tolerance.
        assertEquals(Color.WHITE, photo.getPixel(0, 0));
        int center = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Color.red(center) > 200 && Color.green(center) < 60);
        assertTrue(server.requests.contains("GET /photos/1"));
        ListView sent = activity.findViewById(R.id.sent_listview);
        // My own upload must reach the local database as the one sent rando before the sent list
        // turns visible.
        waitFor(() -> RandoDatabase.getInstance(context).getSentCount() == 1);
        waitFor(() -> sent.getVisibility() == View.VISIBLE);

        activity.finish();
        // The real-time sleep and looper idle let the finished activity's background work settle
        // before the downloads are counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int downloads = Collections.frequency(server.requests, "GET /photos/1");
        OverviewActivity again = showOverview();
        ListView receivedAgain = again.findViewById(R.id.received_listview_randos);
        waitFor(() -> receivedAgain.getChildCount() > 1);
        ReceivedItem itemAgain = (ReceivedItem) receivedAgain.getChildAt(0);
        animateUntil(again, () -> itemAgain.randoView.getPhotoBitmap() != null);
        // Reopening the overview and drawing the same photo must not request it from the server
        // again.
        assertEquals(downloads, Collections.frequency(server.requests, "GET /photos/1"));
    }

    /**
     * Sends a down and an up event 10 ms apart at view coordinates (20, 20), which the view
     * handles as a single tap.
     */
    static void tap(View view) {
        tap(view, SystemClock.uptimeMillis());
    }

    private static void tap(View view, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /**
     * The second tap follows at once, 50 ms later by its event times: running the looper between
     * them would let a running animation's frames move the clock past the double-tap timeout.
     */
    static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        tap(view, now);
        tap(view, now + 50);
    }

    /** Lets animations and posted work run, drawing frames, until the condition holds. */
    static void animateUntil(OverviewActivity activity, BooleanSupplier condition) throws Exception {
        // At most 300 rounds; each moves the looper clock on 100 ms, draws a frame and sleeps 20
        // ms of real time for background threads, so about 30 seconds of looper time pass before
        // the test fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(activity);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits for a rando child, then animates until its photo view is visible. It returns child 0
     * cast to whatever type the caller assigns, ReceivedItem or SentItem; a mismatch throws
     * ClassCastException.
     */
    private <T extends View> T firstItem(OverviewActivity activity, int list) throws Exception {
        ListView listView = activity.findViewById(list);
        waitFor(() -> listView.getChildCount() > 1);
        @SuppressWarnings("unchecked")
        T item = (T) listView.getChildAt(0);
        animateUntil(activity, () -> item.findViewById(R.id.rando_imageview_photo).getVisibility() == View.VISIBLE);
        return item;
    }

    private static int mapCenter(LocationView view) {
        // Throws ClassCastException if the map image holds anything other than a BitmapDrawable.
        Bitmap map = ((BitmapDrawable) view.mapImage.getDrawable()).getBitmap();
        return map.getPixel(map.getWidth() / 2, map.getHeight() / 2);
    }

    @Test
    public void tapFlipsARandoToItsMapAndBack() throws Exception {
        server.upload(stranger, jpeg(Color.RED), 134.27, 39.77);
        server.upload(me, jpeg(Color.BLUE), 10.7, 59.9);
        // My second upload carries no location: both coordinates are null.
        server.upload(me, jpeg(Color.GREEN), null, null);
        OverviewActivity activity = showOverview();
        ReceivedItem item = firstItem(activity, R.id.received_listview_randos);

        tap(item);
        // The flip is done only when flipping is false and the map's pin is visible, not merely
        // when the location view appears.
        animateUntil(activity, () -> item.locationView.getVisibility() == View.VISIBLE && !item.flipping
            && item.locationView.pinImage.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, item.randoView.getVisibility());
        // Flipping one rando fetched exactly one map from the server.
        assertEquals(1, server.maps.size());
        // The sender was at sea: the mask covers the map's centre.
        assertEquals(0xFF90CAF9, mapCenter(item.locationView));

        tap(item);
        animateUntil(activity, () -> item.randoView.getVisibility() == View.VISIBLE && !item.flipping);
        assertEquals(View.INVISIBLE, item.locationView.getVisibility());

        server.upload(stranger, jpeg(Color.RED), 1.0, 1.0);
        // Page 0 of the pager is the sent list.
        activity.pager.setCurrentItem(0);
        SentItem sent = firstItem(activity, R.id.sent_listview);
        tap(sent);
        animateUntil(activity, () -> sent.locationView.getVisibility() == View.VISIBLE && !sent.flipping
            && sent.locationView.infoText.getVisibility() == View.VISIBLE);
        // The first sent rando's back shows the recipient-no-location text instead of a map pin.
        assertEquals(context.getString(R.string.overview_recipient_no_location), sent.locationView.infoText.getText().toString());
        // Laid out lower in its parent, the text still sits halfway down the map's own height.
        LocationView location = sent.locationView;
        location.layout(0, 40, location.getWidth(), 40 + location.getHeight());
        assertEquals(location.getHeight() / 2, ((RelativeLayout.LayoutParams) location.infoText.getLayoutParams()).topMargin);
    }

    private static void clickDialogButton(int which) {
        // Clicks a button of the most recently shown alert dialog and idles the looper so the
        // click's posted work runs; which is one of the DialogInterface.BUTTON_ constants.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Double taps the list's first received rando and waits for its edit overlay. */
    private ReceivedItem showOverlayOfFirst(OverviewActivity activity) throws Exception {
        ReceivedItem item = firstItem(activity, R.id.received_listview_randos);
        doubleTap(item);
        animateUntil(activity, () -> item.overlay.getVisibility() == View.VISIBLE);
        return item;
    }

    @Test
    public void editOverlaySavesAndDeletesAReceivedRando() throws Exception {
        // Mounted external storage lets the save write into the public Pictures album.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.upload(stranger, jpeg(Color.RED), 2.35, 48.85);
        server.upload(me, jpeg(Color.BLUE), 10.7, 59.9);
        OverviewActivity activity = showOverview();
        ReceivedItem item = showOverlayOfFirst(activity);
        item.saveButton.performClick();
        // After saving, the save button's icon becomes the confirm drawable; the button is
        // re-enabled later.
        animateUntil(activity, () -> shadowOf(item.saveButton.getDrawable()).getCreatedFromResId() == R.drawable.walkthrough_btn_confirm_normal);
        animateUntil(activity, () -> item.saveButton.isEnabled());
        File album = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), context.getString(R.string.save_album_name));
        // Exactly one file was written into the album named by save_album_name.
        assertEquals(1, album.list().length);

        item.findViewById(R.id.received_item_button_delete).performClick();
        // The delete dialog disables the save button until it is answered.
        assertFalse(item.saveButton.isEnabled());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(item.saveButton.isEnabled());
        // Cancelling restores the button and sends nothing to the server.
        assertFalse(server.randos.get(0).deletedByRecipient);

        item.findViewById(R.id.received_item_button_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ListView list = activity.findViewById(R.id.received_listview_randos);
        // Confirming leaves only the adapter's extra item, marks the rando deleted by its
        // recipient and empties the local received table.
        animateUntil(activity, () -> list.getAdapter().getCount() == 1);
        assertTrue(server.randos.get(0).deletedByRecipient);
        assertEquals(0, RandoDatabase.getInstance(context).getReceivedCount());
    }

    @Test
    public void flagAndFlagAndBlockReachTheServer() throws Exception {
        server.upload(stranger, jpeg(Color.RED), 2.35, 48.85);
        RandoServer.User other = server.signUp("other@example.com", "secret1");
        server.upload(other, jpeg(Color.GREEN), 2.35, 48.85);
        server.upload(me, jpeg(Color.BLUE), 10.7, 59.9);
        server.upload(me, jpeg(Color.BLUE), 10.7, 59.9);
        OverviewActivity activity = showOverview();
        ListView list = activity.findViewById(R.id.received_listview_randos);
        // Two received randos plus the adapter's extra item.
        waitFor(() -> list.getAdapter().getCount() == 3);

        showOverlayOfFirst(activity).findViewById(R.id.received_item_button_flag).performClick();
        // The neutral button flags the first shown rando, here the other user's upload at index 1,
        // without blocking its sender.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        animateUntil(activity, () -> list.getAdapter().getCount() == 2);
        RandoServer.Rando flagged = server.randos.get(1);
        assertTrue(flagged.flagged);
        assertTrue(me.blocked.isEmpty());

        showOverlayOfFirst(activity).findViewById(R.id.received_item_button_flag).performClick();
        // The positive button flags the stranger's rando and also blocks the stranger.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        animateUntil(activity, () -> list.getAdapter().getCount() == 1);
        assertTrue(server.randos.get(0).flagged);
        assertTrue(me.blocked.contains(stranger.id));
        assertEquals(0, RandoDatabase.getInstance(context).getReceivedCount());
    }

    @Test
    public void aSentRandoCanBeDeleted() throws Exception {
        server.upload(me, jpeg(Color.BLUE), 10.7, 59.9);
        OverviewActivity activity = showOverview();
        activity.pager.setCurrentItem(0);
        SentItem item = firstItem(activity, R.id.sent_listview);

        doubleTap(item);
        // A double tap on a sent item brings up its edit overlay, which holds the delete button.
        animateUntil(activity, () -> item.overlayView.getVisibility() == View.VISIBLE);
        item.findViewById(R.id.sent_item_button_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        animateUntil(activity, () -> ((ListView) activity.findViewById(R.id.sent_listview)).getAdapter().getCount() == 1);
        // Deleting marks the rando deleted by its sender and empties the local sent table.
        assertTrue(server.randos.get(0).deletedBySender);
        assertEquals(0, RandoDatabase.getInstance(context).getSentCount());
    }

    @Test
    public void backWarningOnceAndNudgeOnAChangedSentList() throws Exception {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
            .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("warn_location_provider_init").commit();
        server.upload(me, jpeg(Color.BLUE), 10.7, 59.9);
        OverviewActivity activity = showOverview();
        // With GPS off and the preference removed, opening the overview shows exactly one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        waitFor(() -> activity.nudging);
        // The scroll position of the received page, where the nudge starts and must end.
        int page1 = activity.pager.getScrollX();
        int[] scroll = {page1, page1};
        // Records the lowest and highest scroll positions seen while the nudge runs.
        animateUntil(activity, () -> {
            scroll[0] = Math.min(scroll[0], activity.pager.getScrollX());
            scroll[1] = Math.max(scroll[1], activity.pager.getScrollX());
            return !activity.nudging;
        });
        // The sent page (0) lies left of the received page (1): the nudge peeks toward it alone.
        assertTrue(scroll[0] < page1);
        assertEquals(page1, scroll[1]);
        // After the nudge no animation is left on the pager and no fake drag is running, and the
        // received page (1) is still current.
        assertNull(activity.pager.getAnimation());
        assertFalse(activity.pager.isFakeDragging());
        assertEquals(1, activity.pager.getCurrentItem());

        activity.pager.setCurrentItem(0);
        // Back on the sent page returns to the received page instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(1, activity.pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        showOverview();
        // Opening the overview again adds no further dialog; the count of shown dialogs stays at
        // one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void helpOpensAboutWhosePagesLoadInTheWebView() throws Exception {
        OverviewActivity overview = showOverview();
        overview.findViewById(R.id.help_button_about).performClick();
        // The help button starts an activity, and AboutActivity is built from that same intent.
        Intent intent = shadowOf(overview).getNextStartedActivity();
        AboutActivity about =
            Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        ViewSwitcher switcher = about.findViewById(R.id.about_viewswitcher);
        WebView web = about.findViewById(R.id.about_webview);

        about.findViewById(R.id.about_button_privacy_policy).performClick();
        // The privacy button switches to the web view child and loads the privacy-policy path.
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(context.getString(R.string.path_privacy_policy), shadowOf(web).getLastLoadedUrl());
        about.onBackPressed();
        assertEquals(0, switcher.getDisplayedChild());

        about.findViewById(R.id.about_button_terms_conditions).performClick();
        assertEquals(context.getString(R.string.path_terms_conditions), shadowOf(web).getLastLoadedUrl());
        // Reports a load error through the web view's client for the page just loaded.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        // A load error shows the about_error_url toast and switches back to the button page.
        assertEquals(context.getString(R.string.about_error_url), ShadowToast.getTextOfLatestToast());
        assertEquals(0, switcher.getDisplayedChild());

        about.findViewById(R.id.about_button_close).performClick();
        assertTrue(about.isFinishing());
    }
}
