/*
 * Checks the coin economy against the signed-in user's stored account: buying a pack from the
 * list, the prompt when coins run short, and the three ways EarnActivity adds coins. Each test
 * starts from reset, so no user, document or ad error carries over. Every click is followed by
 * idle, so the store write lands before the assertions read the account.
 */
package com.taltato.wsemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void buyingAPackTakes50Coins() {
        StartActivity activity = AppHost.startSignedIn(AppHost.coins(60)).get();
        // Row 5 is the pack priced at 50, so 60 coins are enough to buy it.
        assertEquals("Teal Pack: 50 Coins", AppHost.rows(activity).get(5));
        AppHost.rowView(activity, 5, R.id.ivImgAdd).performClick();
        AppHost.idle();
        // 60 − 50 = 10, and the purchase is recorded under the pack's key in the same document.
        assertEquals(10L, AppHost.account().get("coins"));
        assertTrue(AppHost.account().containsKey("SE01_6"));
        assertEquals("Teal Pack: Purchased", AppHost.rows(activity).get(5));
    }

    @Test
    public void tooFewCoinsOffersTheEarnScreen() {
        StartActivity activity = AppHost.startSignedIn(AppHost.coins(40)).get();
        AppHost.rowView(activity, 5, R.id.ivImgAdd).performClick();
        // 40 < 50, so clicking buy shows a dialog instead of charging.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_enough_coins_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(EarnActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the earn screen charges nothing, so the balance stays 40.
        assertEquals(40L, AppHost.account().get("coins"));
    }

    /**
     * Signs the account in, opens the earn screen and checks that its banner ad view was created.
     */
    private static EarnActivity earn(Map<String, Object> account) {
        AppHost.signIn(account);
        EarnActivity activity = Robolectric.buildActivity(EarnActivity.class).setup().get();
        AppHost.idle();
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        return activity;
    }

    @Test
    public void eachWatchedVideoAdds10CoinsAndKeepsPurchases() {
        Map<String, Object> account = AppHost.coins(5);
        // A prior purchase key is seeded to show that coin writes keep other fields rather than
        // replacing the document.
        account.put("SE01_6", new Date());
        EarnActivity activity = earn(account);
        TextView play = activity.findViewById(R.id.ivPlayAd);
        assertTrue(play.isEnabled());
        play.performClick();
        AppHost.idle();
        // 5 + 10 = 15, then 15 + 10 = 25 after the second watch.
        assertEquals(15L, AppHost.account().get("coins"));
        assertTrue(AppHost.account().containsKey("SE01_6"));
        play.performClick();
        AppHost.idle();
        assertEquals(25L, AppHost.account().get("coins"));
    }

    @Test
    public void videoThatFailsToLoadSaysSo() {
        // Set before the screen opens, so its first ad load fails.
        RewardedAd.setLoadError(3);
        EarnActivity activity = earn(AppHost.coins(0));
        assertEquals(activity.getString(R.string.novideo), AppHost.text(activity, R.id.ivPlayAd));
        assertFalse(activity.findViewById(R.id.ivPlayAd).isEnabled());
    }

    @Test
    public void completedSurveyAdds20Coins() {
        EarnActivity activity = earn(AppHost.coins(5));
        activity.findViewById(R.id.ivTakeSurvey).performClick();
        AppHost.idle();
        // 5 + 20 = 25.
        assertEquals(25L, AppHost.account().get("coins"));
    }
}
