/*
 * Entry screen that routes by sign-in state. With a stored auth token it goes straight to the
 * walkthrough; otherwise it shows buttons that open sign-in or sign-up for a result, and it moves
 * to the walkthrough once either reports success.
 */
package com.lanvavik.rando.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvavik.rando.R;
import com.lanvavik.rando.RandoActivity;
import com.lanvavik.rando.debug.AuthStore;

public class StartActivity extends RandoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the JVM-wide property that turns off HTTP keep-alive for connections opened after
        // this point.
        System.setProperty("http.keepAlive", "false");
        if (AuthStore.getAuthToken(getApplicationContext()) != null) {
            // Short circuit to the walkthrough
            startActivity(new Intent(getApplicationContext(), WalkthroughActivity.class));
            finish();
        } else {
            // Show the full splash and normal in/up options
            setContentView(R.layout.start);
            findViewById(R.id.start_button_sign_in).setOnClickListener(new OpenSignInListener(this));
            findViewById(R.id.start_button_sign_up).setOnClickListener(new OpenSignUpListener(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 match the sign-in and sign-up requests; any other result leaves this
        // screen showing.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            // Sign-in or sign-up succeeded
            startActivity(new Intent(getApplicationContext(), WalkthroughActivity.class));
            finish();
        }
    }

}
