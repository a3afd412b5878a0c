/*
 * Static helpers that decode an asset image, check that a package is installed and enabled, and
 * ask WhatsApp or WhatsApp Business whether they have added a given pack of this app. That last
 * check goes through their whitelist-check content provider. Both public whitelist methods share
 * one query path and differ only in the package name.
 */
package com.taltato.wsemoji.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.taltato.wsemoji.provider.StickerContentProvider;

import java.io.IOException;
import java.io.InputStream;

public final class Tools {

    /**
     * A disabled app counts as not installed; an unknown package is caught and also gives false.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The stream is closed after decoding; BitmapFactory returns null rather than throwing for
     * data it cannot decode.
     */
    public static Bitmap decodeAsset(Context context, String fileName) throws IOException {
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    public static boolean isStickerPackWhitelistedInWhatsAppConsumer(Context context, String identifier) {
        return isWhitelisted(context, identifier, "com.whatsapp");
    }

    public static boolean isStickerPackWhitelistedInWhatsAppSmb(Context context, String identifier) {
        return isWhitelisted(context, identifier, "com.whatsapp.w4b");
    }

    private static boolean isWhitelisted(Context context, String identifier, String whatsappPackage) {
        PackageManager packageManager = context.getPackageManager();
        String authority = whatsappPackage + ".provider.sticker_whitelist_check";
        // Both the app and its provider must resolve; otherwise no query is made and the answer is
        // false.
        if (!isPackageInstalled(whatsappPackage, packageManager)
                || packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA) == null) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        // A null cursor or an empty one means false. Only an int 1 in the first row's "result"
        // column means true, and a missing column throws.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
