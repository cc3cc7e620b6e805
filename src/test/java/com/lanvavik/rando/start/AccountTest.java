/*
 * Covers the account flows: sign up, sign in, the walkthrough, log out and the error dialogs. Each
 * test drives activities with Robolectric and checks the server's recorded requests and the token
 * and user id AuthStore holds. Activities that StartActivity opens are built from the intent it
 * started, so each test follows the path a user would take. Network calls run off the main thread,
 * so the tests poll with waitFor on finishing, on a dialog message or on the loading counter.
 */
package com.lanvavik.rando.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvavik.rando.AppTestCase;
import com.lanvavik.rando.R;
import com.lanvavik.rando.data.Rando;
import com.lanvavik.rando.data.RandoDatabase;
import com.lanvavik.rando.data.RandoManager;
import com.lanvavik.rando.debug.AuthStore;
import com.lanvavik.rando.overview.OverviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    private SignUpActivity openSignUp(StartActivity start) {
        start.findViewById(R.id.start_button_sign_up).performClick();
        // Builds SignUpActivity from the very intent the start screen launched.
        return Robolectric.buildActivity(SignUpActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills both email fields and both password fields with the same values, so the confirmation
     * checks pass.
     */
    private static void fill(SignUpActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.signup_edittext_email)).setText(email);
        ((EditText) activity.findViewById(R.id.signup_edittext_email_confirm)).setText(email);
        ((EditText) activity.findViewById(R.id.signup_edittext_password)).setText(password);
        ((EditText) activity.findViewById(R.id.signup_edittext_password_confirm)).setText(password);
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog exists or the latest is a ProgressDialog, so a wait
        // skips the progress dialog shown while a request runs.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    private SignInActivity typeSignIn(String email, String password) {
        // The account is always created with secret1, so passing another password gives a login
        // the server rejects.
        server.signUp(email, "secret1");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.emailField.setText(email);
        activity.passwordField.setText(password);
        return activity;
    }

    @Test
    public void signUpCreatesTheAccountAndGoesOnToTheWalkthrough() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        SignUpActivity activity = openSignUp(start);
        CheckBox legal = activity.findViewById(R.id.signup_radiobutton_legal);

        fill(activity, "ann@example.com", "secret1");
        ((EditText) activity.findViewById(R.id.signup_edittext_password_confirm)).setText("secret2");
        legal.setChecked(true);
        // The confirm button stays disabled while the passwords differ, even with the legal box
        // checked.
        assertFalse(activity.confirmButton.isEnabled());
        ((EditText) activity.findViewById(R.id.signup_edittext_password_confirm)).setText("secret1");
        assertTrue(activity.confirmButton.isEnabled());
        legal.setChecked(false);
        // It is enabled only while the passwords match and the legal box is checked.
        assertFalse(activity.confirmButton.isEnabled());
        legal.setChecked(true);

        activity.findViewById(R.id.signup_imageview_help).performClick();
        // The help icon switches to the web view, which loads the terms and conditions path.
        assertEquals(1, activity.viewSwitcher.getDisplayedChild());
        assertEquals(context.getString(R.string.path_terms_conditions),
            shadowOf((WebView) activity.findViewById(R.id.signup_webview)).getLastLoadedUrl());
        activity.onBackPressed();
        assertEquals(0, activity.viewSwitcher.getDisplayedChild());

        activity.confirmButton.performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The stored token and user id are the ones the server issued for the new account.
        assertEquals(server.user("ann@example.com").token, AuthStore.getAuthToken(context));
        assertEquals(server.user("ann@example.com").id, AuthStore.getUserId(context));
        assertTrue(server.requests.contains("POST /users"));
        // Hands RESULT_OK back to the start screen for the activity it started for a result, and
        // the start screen then opens the walkthrough.
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(WalkthroughActivity.class.getName(),
            shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInWithDoneStoresTheTokenAndForgotPasswordOpensItsPage() throws Exception {
        SignInActivity activity = typeSignIn("bob@example.com", "secret1");
        assertTrue(activity.signInButton.isEnabled());

        // The Done action on the password field submits the same way as the sign-in button.
        activity.passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(server.user("bob@example.com").token, AuthStore.getAuthToken(context));
        activity.findViewById(R.id.signin_textview_forgot_password).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Forgot password opens its path with a view intent instead of an app screen.
        assertEquals(context.getString(R.string.path_forgot_password), page.getDataString());
    }

    @Test
    public void walkthroughWalksItsPagesOnceThenOpensTheOverview() {
        WalkthroughActivity activity = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        // Three pages, each with three dots; only the dot at the page's own index uses the active
        // drawable.
        assertEquals(3, activity.items.size());
        for (int page = 0; page < 3; page++) {
            WalkthroughItem item = (WalkthroughItem) activity.items.get(page);
            LinearLayout dots = item.findViewById(R.id.walkthrough_item_viewgroup_page_indicator);
            assertEquals(3, dots.getChildCount());
            for (int dot = 0; dot < 3; dot++) {
                assertEquals(dot == page ? R.drawable.walkthrough_item_page_active_dot : R.drawable.walkthrough_item_page_inactive_dot,
                    shadowOf(((ImageView) dots.getChildAt(dot)).getDrawable()).getCreatedFromResId());
            }
            item.findViewById(R.id.walkthrough_item_button_next).performClick();
            // Next moves the pager on by one, except on the last page.
            if (page < 2) {
                assertEquals(page + 1, ((ViewPager) activity.findViewById(R.id.walkthrough_viewpager)).getCurrentItem());
            }
        }
        assertEquals(OverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second walkthrough opens the overview and finishes at once, with no Next clicks.
        WalkthroughActivity again = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        assertEquals(OverviewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logOutSignsOutAndClearsTheUsersData() throws Exception {
        signIn("cy@example.com");
        // Seeds a received rando, a received count and a push id, so the test can see that logging
        // out clears them.
        RandoDatabase.getInstance(context).replaceReceivedRandos(new Rando[] {new Rando(9, "url", 1, 2, 3, 4, 5)});
        RandoManager.setReceivedCount(context, 1);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("push_id", "push").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("viewed_version", 1).commit();
        OverviewActivity activity = Robolectric.buildActivity(OverviewActivity.class).setup().get();

        activity.findViewById(R.id.help_button_log_out).performClick();
        // Logout sends DELETE /users/sign_out; the checks below wait for it.
        waitFor(() -> server.requests.contains("DELETE /users/sign_out"));

        assertNull(server.user("cy@example.com").token);
        assertNull(AuthStore.getAuthToken(context));
        // The token is cleared on both the server and the device, along with the
        // RandoManager_storage preferences, the received table and the push id.
        assertTrue(context.getSharedPreferences("RandoManager_storage", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, RandoDatabase.getInstance(context).getReceivedCount());
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("push_id", null));
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheBadCredentialsMessage() throws Exception {
        SignInActivity activity = typeSignIn("dee@example.com", "wrong-one");
        activity.signInButton.performClick();
        // The wrong password brings up a dialog with the bad-credentials string, stores no token
        // and leaves the activity open.
        waitFor(() -> latestDialogMessage() != null);

        assertEquals(context.getString(R.string.signin_bad_username_or_password), latestDialogMessage());
        assertNull(AuthStore.getAuthToken(context));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        server.signUp("eve@example.com", "secret1");
        SignUpActivity activity = openSignUp(Robolectric.buildActivity(StartActivity.class).setup().get());
        fill(activity, "eve@example.com", "secret1");
        activity.legalCheckBox.setChecked(true);
        activity.confirmButton.performClick();
        waitFor(() -> latestDialogMessage() != null);

        // The server's own error text is shown as it is, and the loading counter returns to zero.
        assertEquals("email has already been taken", latestDialogMessage());
        assertEquals(0, activity.loading);
    }

    @Test
    public void serverDownShowsTheNetworkErrorAndSignUpCanBeTriedAgain() throws Exception {
        SignUpActivity activity = openSignUp(Robolectric.buildActivity(StartActivity.class).setup().get());
        fill(activity, "fay@example.com", "secret1");
        activity.legalCheckBox.setChecked(true);
        // Points the app at a loopback port where nothing answers, so the request fails with a
        // network error.
        System.setProperty("rando.api.url", "http://127.0.0.1:1/");
        activity.confirmButton.performClick();
        waitFor(() -> latestDialogMessage() != null);
        assertEquals(context.getString(R.string.general_error_network), latestDialogMessage());
        // Loading falls back to zero after the failure, which lets the confirm button be pressed
        // again.
        waitFor(() -> activity.loading == 0);

        // Restores the app's API address to the test server before the retry.
        server.pointAppHere();
        activity.confirmButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals(server.user("fay@example.com").token, AuthStore.getAuthToken(context));
    }
}
