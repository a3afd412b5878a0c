/*
 * Lets the signed-in user earn coins by watching a rewarded video (10 coins) or completing a
 * survey (20 coins), with a banner ad shown alongside. onCreate wires everything: it stores the
 * Firestore and auth singletons, starts loading one rewarded ad, loads the banner and attaches
 * both click listeners. Both reward paths end in plusCoin, which reads the user's document in the
 * "emoji" collection, adds the amount to its "coins" field and passes the total to setCoin to
 * merge back. currentUser is read once at creation and must be non-null for the reward callbacks
 * to obtain a UID.
 */
package com.taltato.wsemoji;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapProgressBar;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.main.PollFish;

import java.util.HashMap;
import java.util.Map;

public class EarnActivity extends AppCompatActivity {
    /**
     * Assigned in every onCreate; being static, these hold whatever the most recently created
     * instance stored.
     */
    public static FirebaseFirestore db;
    public static FirebaseAuth mAuth;
    private Map<String, Object> allAppsList = new HashMap<>();
    private FirebaseUser currentUser;
    private AdView adView;
    private RewardedAd rewardedAd;
    private BootstrapButton ivPlayAd;
    private BootstrapButton ivTakeSurvey;
    private BootstrapProgressBar pbLoading;
    /**
     * Built once in onCreate and reused for the first rewarded load, for every reload after an ad
     * closes, and for the banner.
     */
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        adView = findViewById(R.id.adView);
        ivPlayAd = findViewById(R.id.ivPlayAd);
        ivTakeSurvey = findViewById(R.id.ivTakeSurvey);

        pbLoading = findViewById(R.id.pbLoading);
        // A RewardedAd object serves a single show, so onRewardedAdClosed swaps in a fresh
        // instance and loads it.
        rewardedAd = new RewardedAd(this, getString(R.string.rw_id));
        adRequest = new AdRequest.Builder().addTestDevice("0DD11DAF486C19ECF05FFF8E60CC07F6").build();
        // Kept final so the close callback can reuse this same load callback for each replacement
        // ad. Success relabels, enables and recolours the play button and hides the spinner.
        final RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                ivPlayAd.setText(R.string.whatsnow);
                ivPlayAd.setEnabled(true);
                ivPlayAd.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
                pbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {

                // On failure the button is not enabled; only its label changes and a long toast
                // appears.
                pbLoading.setVisibility(View.GONE);
                ivPlayAd.setText(R.string.novideo);
                Toast.makeText(EarnActivity.this, R.string.novideo, Toast.LENGTH_LONG).show();
            }
        };
        rewardedAd.loadAd(adRequest, adLoadCallback);
        ivPlayAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while no ad is loaded do nothing, for example while a replacement ad is
                // still loading.
                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed: a rewarded ad shows once, so load the next one.
                            rewardedAd = new RewardedAd(EarnActivity.this, getString(R.string.rw_id));
                            rewardedAd.loadAd(adRequest, adLoadCallback);
                        }

                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem reward) {
                            // User earned reward.
                            super.onUserEarnedReward(reward);
                            Toast.makeText(EarnActivity.this, R.string.get10coins, Toast.LENGTH_LONG).show();
                            // Awards 10 coins to the UID captured at onCreate, through the same
                            // read-then-merge path as surveys.
                            plusCoin(currentUser.getUid(), 10);
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // Ad failed to display
                        }
                    };
                    rewardedAd.show(EarnActivity.this, adCallback);
                }
            }
        });

        loadBanner();
        ivTakeSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The survey parameters are rebuilt on every click, with the key read from string
                // resources.
                PollFish.ParamsBuilder builder = new PollFish.ParamsBuilder(getString(R.string.pollfishkey)).build();
                builder.pollfishCompletedSurveyListener(new PollfishCompletedSurveyListener() {
                    @Override
                    public void onPollfishSurveyCompleted(SurveyInfo surveyInfo) {
                        // A completed survey awards 20 coins through plusCoin.
                        plusCoin(currentUser.getUid(), 20);
                    }
                });
                builder.offerWallMode(true);
                PollFish.initWith(EarnActivity.this, builder);

            }
        });
    }

    private void loadBanner() {
        adView.loadAd(adRequest);
    }




    /**
     * The new total is computed on the client from the stored value. For example, a stored 35 plus
     * a 10-coin reward becomes 45, which setCoin then writes. A failed read or a missing document
     * only shows the error toast and awards nothing.
     */
    private void plusCoin(final String userid, final int coin) {
        db.collection("emoji").document(userid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Long coin_value = document.getLong("coins");
                                coin_value = coin_value + coin;
                                setCoin(userid, coin_value);
                            } else {
                                Toast.makeText(EarnActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(EarnActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Writes only the "coins" field using merge, so other fields in the user's document are left
     * as they are. The toast reports whether the write completed.
     */
    private void setCoin(final String userid, final Long coin_value) {
        Map<String, Object> coinsMap = new HashMap<>();
        coinsMap.put("coins", coin_value);
        db.collection("emoji").document(userid).set(coinsMap, SetOptions.merge())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Toast.makeText(EarnActivity.this, task.isSuccessful() ? R.string.get20coins : R.string.error, Toast.LENGTH_LONG).show();
                    }
                });

    }

    @Override
    public void onResume() {

        super.onResume();

    }
}
