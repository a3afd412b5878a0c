/*
 * Drives the app under Robolectric in place of the system and the user. It starts activities from
 * the intents the app fires, answers permission and for-result flows, signs users in and writes
 * their account document, installs other packages, and reads views back as text. Work the app
 * posts to the main looper runs only when idle or waitFor is called, so most steps end with one of
 * them.
 */
package com.taltato.wsemoji;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Does the host's part for the app under Robolectric, as Android and its user do it. */
final class AppHost {
    /**
     * Granted as a pair, either up front by startSignedIn or by answerPermission when the user
     * accepts.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Clears what the process keeps between tests: the signed-in user, the store, the ad switch. */
    static void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseFirestore.clearAll();
        RewardedAd.setLoadError(0);
    }

    static Activity launch() throws Exception {
        // Uses the launcher intent for the app's own package, so the first screen is whichever
        // activity the package declares as its launcher.
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.taltato.wsemoji"));
    }

    static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's explicit component, so an intent without one fails
        // here; setup runs create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user answers the system's storage permission dialog that the app opened. */
    static void answerPermission(boolean grant) throws Exception {
        // The next started activity is the one the app opened to ask for permission. Running it
        // makes it file the request read below.
        Activity dialog = start(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        if (grant) {
            // Granted before the results are delivered, so checks made in the callback already see
            // the permissions.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        // One result per requested permission, all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the screen that caller starts for a result and hands its result back. */
    static void runForResult(Activity caller) throws Exception {
        // Each poll pops one entry, so entries with a negative request code or no explicit
        // component are dropped until a startable one appears.
        Intent intent = waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
            return next == null || next.requestCode < 0 || next.intent.getComponent() == null ? null : next.intent;
        });
        Activity screen = start(intent);
        // The result code and data are read right after setup, so the screen must have set its
        // result during creation.
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Runs the main looper until what works in the background has given a value. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // Up to 500 rounds with 10 ms sleeps, about five seconds plus idle time, before timing
        // out. Idling first lets callbacks posted from background threads run before each check; a
        // null value means not ready yet.
        for (int i = 0; i < 500; i++) {
            idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen as a signed-in user with this account, who has granted the permission. */
    static ActivityController<StartActivity> startSignedIn(Map<String, Object> account) {
        // Granting up front means the start screen needs no permission dialog step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        signIn(account);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        return controller;
    }

    /** Signs a new user in, whose document is this account. */
    static void signIn(Map<String, Object> account) {
        FirebaseAuth.getInstance().signInLocal();
        // Written after sign-in, because the document path uses the new user's uid.
        store().set(account);
    }

    static DocumentReference store() {
        // Needs a signed-in user: the document id is the current user's uid, in the "emoji"
        // collection.
        return FirebaseFirestore.getInstance().collection("emoji").document(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    static Map<String, Object> coins(long coins) {
        // Stored as a long so the values read back compare equal to the Long values the tests
        // expect, e.g. 10L.
        Map<String, Object> account = new HashMap<>();
        account.put("coins", coins);
        return account;
    }

    static Map<String, Object> account() {
        return store().get().getResult().getData();
    }

    static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static TextView rowView(StartActivity activity, int position, int id) {
        ListView list = activity.findViewById(R.id.lvSticks);
        // Builds a fresh row from the adapter with no recycled view, so it is not the view on
        // screen; clicks on it still reach the listeners getView attached.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** Each row of the pack list: the pack's name and its button's label. */
    static List<String> rows(StartActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) activity.findViewById(R.id.lvSticks)).getCount(); i++) {
            // E.g. "Teal Pack: 50 Coins" or "Red Pack: Installed".
            rows.add(rowView(activity, i, R.id.tvStickName).getText() + ": " + rowView(activity, i, R.id.ivImgAdd).getText());
        }
        return rows;
    }
}
