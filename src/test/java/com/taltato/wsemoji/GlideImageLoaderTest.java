/*
 * Checks that GlideImageLoader shows a file from local storage by writing an 8×8 PNG to the cache
 * dir and loading it into an ImageView.
 */
package com.taltato.wsemoji;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GlideImageLoaderTest {

    @Test
    public void showsTheImageAtALocalPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        // The view is given a size because Glide waits for the target's dimensions before loading.
        view.layout(0, 0, 8, 8);
        new GlideImageLoader().displayImage(context, file.getPath(), view);
        // The load finishes off the main thread, so waitFor idles until a drawable is set.
        assertNotNull(AppHost.waitFor(view::getDrawable));
    }
}
