// Stand-in for the Pollfish survey SDK: the offer wall's survey is completed at once; no network.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;

public class PollFish {
    private PollFish() {
    }

    public static void initWith(Activity activity, ParamsBuilder params) {
        final PollfishCompletedSurveyListener listener = params.listener;
        if (listener != null) {
            // Reports a finished survey without showing one, while the real SDK waits for the user
            // to complete it.
            new Handler(Looper.getMainLooper()).post(() -> listener.onPollfishSurveyCompleted(new SurveyInfo()));
        }
    }

    public static class ParamsBuilder {
        private PollfishCompletedSurveyListener listener;

        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder build() {
            return this;
        }

        public ParamsBuilder pollfishCompletedSurveyListener(PollfishCompletedSurveyListener listener) {
            this.listener = listener;
            return this;
        }

        public ParamsBuilder offerWallMode(boolean offerWallMode) {
            return this;
        }
    }
}
