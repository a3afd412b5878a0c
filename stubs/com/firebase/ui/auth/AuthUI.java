// Stand-in for FirebaseUI Auth: its sign-in intent opens the local SignInActivity; no network.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        private SignInIntentBuilder() {
        }

        /**
         * Providers are ignored here, unlike FirebaseUI, which offers only the listed ones.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            return new Intent().setClassName("com.taltato.wsemoji", SignInActivity.class.getName());
        }
    }

    public static class IdpConfig {
        private IdpConfig() {
        }

        public abstract static class Builder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class EmailBuilder extends Builder {
        }

        public static class PhoneBuilder extends Builder {
        }

        public static class GoogleBuilder extends Builder {
        }
    }
}
