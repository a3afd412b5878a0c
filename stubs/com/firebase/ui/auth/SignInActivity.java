// Stand-in for FirebaseUI's sign-in screen: signs a new local user in and returns RESULT_OK; no network.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No user input, unlike FirebaseUI's sign-in.
        FirebaseAuth.getInstance().signInLocal();
        setResult(RESULT_OK);
        finish();
    }
}
