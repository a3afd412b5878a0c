/*
 * Robolectric tests follow StartActivity from launch, through the storage-permission answer and
 * the sign-in result, to the shown pack list and coin count. setUp calls AppHost.reset() before
 * every test. The tests then check the screen, the stored account, the preferences and the toasts.
 * The stubbed sign-in screen signs a local user in at once and returns RESULT_OK.
 */
package com.taltato.wsemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void startsThroughPermissionAndSignInAndListsEveryPack() throws Exception {
        // The cast makes the test fail if launch gives back any activity other than StartActivity.
        StartActivity activity = (StartActivity) AppHost.launch();
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        AppHost.answerPermission(true);
        AppHost.runForResult(activity);
        // List equality also checks order: the five free packs come first, then the two at 50
        // coins.
        assertEquals(Arrays.asList("Red Pack: Free!!", "Green Pack: Free!!", "Blue Pack: Free!!", "Orange Pack: Free!!",
                "Purple Pack: Free!!", "Teal Pack: 50 Coins", "Pink Pack: 50 Coins"), AppHost.rows(activity));
        // This matches only a Long, because assertEquals(Object, Object) gets a boxed 0L, which an
        // Integer 0 would not equal.
        assertEquals(0L, AppHost.account().get("coins"));
        assertEquals("0", AppHost.text(activity, R.id.ivDiamond).trim());
    }

    @Test
    public void deniedPermissionClosesTheScreen() throws Exception {
        Activity activity = AppHost.launch();
        AppHost.answerPermission(false);
        assertEquals("Permission required.", AppHost.waitFor(ShadowToast::getTextOfLatestToast));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledSignInOpensItAgain() {
        // With storage granted up front, the test expects setup() alone to start sign-in for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppHost.STORAGE);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result must start the same sign-in screen again, compared by component.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(signIn.getComponent(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void accountIsShownKeptAndRefreshedOnResume() {
        Map<String, Object> account = AppHost.coins(70);
        ActivityController<StartActivity> controller = AppHost.startSignedIn(account);
        StartActivity activity = controller.get();
        assertEquals("70", AppHost.text(activity, R.id.ivDiamond).trim());
        // The value is read under the key "conis" as it stands, and the default 0 comes back if
        // nothing was stored.
        assertEquals(70L, activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE).getLong("conis", 0));

        account.put("coins", 30L);
        AppHost.store().set(account);
        // Pausing and then resuming must bring the changed count of 30 coins to the screen.
        controller.pause().resume();
        AppHost.idle();
        assertEquals("30", AppHost.text(activity, R.id.ivDiamond).trim());
    }
}
