/*
 * Checks StartActivity's two entry paths: without a stored token its buttons open the sign-in and
 * sign-up screens; with one it opens the walkthrough at once and finishes.
 */
package com.lanvavik.rando.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanvavik.rando.AppTestCase;
import com.lanvavik.rando.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTestCase {

    @Test
    public void withoutTokenOffersSignInAndSignUp() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        activity.findViewById(R.id.start_button_sign_in).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());

        activity.findViewById(R.id.start_button_sign_up).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
    }

    @Test
    public void withTokenGoesOnToWalkthrough() throws Exception {
        // Signing in before the activity is built stores the token that StartActivity looks for on
        // creation.
        signIn("me@example.com");

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
