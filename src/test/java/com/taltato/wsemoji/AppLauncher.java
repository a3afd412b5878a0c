/*
 * Runs the app once the way a user starts it. It launches, grants storage permission, completes
 * the screen the start activity opens for a result, then prints the coins button label and each
 * pack row.
 */
package com.taltato.wsemoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host (not a test; README: "Start the app") and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StartActivity activity = (StartActivity) AppHost.launch();
        AppHost.answerPermission(true);
        AppHost.runForResult(activity);
        System.out.println("Coins button: " + AppHost.text(activity, R.id.ivDiamond));
        for (String row : AppHost.rows(activity)) {
            System.out.println(row);
        }
    }
}
