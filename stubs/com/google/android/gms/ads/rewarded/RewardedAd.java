// Stand-in for Google Mobile Ads' rewarded video: a test ad, watched to the end at once; no network.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static volatile int loadError;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** Makes later loads fail with errorCode; 0 lets them succeed again. */
    public static void setLoadError(int errorCode) {
        loadError = errorCode;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        final int error = loadError;
        main.post(() -> {
            if (error != 0) {
                callback.onRewardedAdFailedToLoad(error);
            } else {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        final boolean ready = loaded;
        loaded = false;
        main.post(() -> {
            if (!ready) {
                callback.onRewardedAdFailedToShow(1);
                return;
            }
            // Opens, rewards and closes in one posted task, while the real ad waits for the user
            // to watch.
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem());
            callback.onRewardedAdClosed();
        });
    }
}
