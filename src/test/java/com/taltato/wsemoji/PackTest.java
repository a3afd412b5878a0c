/*
 * Covers the pack side of the app. It checks that bad contents JSON is rejected, that a pack's
 * info screen opens, and the add-to-WhatsApp flow with each result it can return. It also checks
 * the content provider's cursors and files, and the whitelist check that marks a pack installed.
 * The last test registers its own provider under WhatsApp's whitelist authority to answer that
 * query.
 */
package com.taltato.wsemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taltato.wsemoji.provider.ContentFileParser;
import com.taltato.wsemoji.provider.StickerContentProvider;
import com.taltato.wsemoji.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class PackTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void brokenContentFileIsRejected() {
        // Three bad inputs: unparseable text, a pack with no identifier, and a pack with an empty
        // sticker list; each must throw.
        for (String json : new String[]{"not json", "{\"sticker_packs\": [{\"name\": \"A\", \"stickers\": [{\"image_file\": \"1.webp\"}]}]}",
                "{\"sticker_packs\": [{\"identifier\": \"1\", \"name\": \"A\", \"stickers\": []}]}"}) {
            assertThrows(Exception.class, () -> ContentFileParser.parseStickerPacks(new ByteArrayInputStream(json.getBytes())));
        }
    }

    @Test
    public void tappingAPackOpensItsInfoScreen() throws Exception {
        StartActivity activity = AppHost.startSignedIn(AppHost.coins(0)).get();
        ((ListView) activity.findViewById(R.id.lvSticks)).performItemClick(null, 1, 1);
        StickerPackInfoActivity info = (StickerPackInfoActivity) AppHost.start(shadowOf(activity).getNextStartedActivity());
        assertEquals("Green Pack", AppHost.text(info, R.id.tvPackName));
        assertEquals(3, ((ViewGroup) info.findViewById(R.id.llStickers)).getChildCount());
        assertTrue(info.onSupportNavigateUp());
        assertTrue(info.isFinishing());
    }

    @Test
    public void addingAPackAsksWhatsAppAndHandlesItsAnswer() {
        StartActivity activity = AppHost.startSignedIn(AppHost.coins(0)).get();
        // With WhatsApp not installed, the add attempt ends in a toast asking to update it.
        confirmAdd(activity);
        assertEquals(activity.getString(R.string.add_pack_fail_prompt_update_whatsapp), ShadowToast.getTextOfLatestToast());

        // Once the package exists, the add is started for a result, and the actual add intent
        // rides inside it as EXTRA_INTENT.
        AppHost.installApp("com.whatsapp");
        confirmAdd(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent add = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("1", add.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.AUTHORITY, add.getStringExtra("sticker_pack_authority"));

        // The same request is answered three times. Canceled with no data shows the not-added
        // dialog, canceled with a validation_error shows that text, and OK rebuilds the list.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sticker_pack_not_added"));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "tray too big"));
        AppHost.idle();
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("validation_error");
        assertEquals("tray too big", ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString());

        ListAdapter before = ((ListView) activity.findViewById(R.id.lvSticks)).getAdapter();
        // A different adapter afterwards means the list was rebuilt after the successful add.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        AppHost.idle();
        assertNotSame(before, ((ListView) activity.findViewById(R.id.lvSticks)).getAdapter());
    }

    private static void confirmAdd(StartActivity activity) {
        AppHost.rowView(activity, 0, R.id.ivImgAdd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void providerServesPacksStickersAndFiles() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String base = "content://" + StickerContentProvider.AUTHORITY + "/";
        try (Cursor packs = resolver.query(Uri.parse(base + "metadata"), null, null, null, null)) {
            // The bundled contents hold seven packs.
            assertEquals(7, packs.getCount());
        }
        try (Cursor pack = resolver.query(Uri.parse(base + "metadata/2"), null, null, null, null)) {
            assertTrue(pack.moveToFirst());
            assertEquals("Green Pack", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
        }
        try (Cursor stickers = resolver.query(Uri.parse(base + "stickers/1"), null, null, null, null)) {
            assertEquals(5, stickers.getCount());
            // Position 1 is the second sticker of pack 1; its two emojis come back joined by a
            // comma.
            stickers.moveToPosition(1);
            assertEquals("02.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            assertEquals("❤️,😍", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
        }
        // A sticker names 03.webp, so it is served; se1.json is not named by the pack, so the
        // result is null.
        assertNotNull(resolver.openAssetFileDescriptor(Uri.parse(base + "stickers_asset/1/03.webp"), "r"));
        assertNull(resolver.openAssetFileDescriptor(Uri.parse(base + "stickers_asset/1/se1.json"), "r"));
    }

    @Test
    public void packIsInstalledOnlyWhenWhatsAppSaysSo() {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.installApp("com.whatsapp");
        // With the package installed but no resolvable whitelist provider, the check answers false
        // without querying.
        assertFalse(Tools.isStickerPackWhitelistedInWhatsAppConsumer(app, "1"));
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.whatsapp.provider.sticker_whitelist_check";
        info.packageName = "com.whatsapp";
        info.name = WhatsAppWhitelist.class.getName();
        // Registering the authority lets resolveContentProvider succeed, and creating the provider
        // makes queries reach it.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(WhatsAppWhitelist.class).create(info);
        assertTrue(Tools.isStickerPackWhitelistedInWhatsAppConsumer(app, "1"));
        assertFalse(Tools.isStickerPackWhitelistedInWhatsAppConsumer(app, "2"));
        // The start screen now shows pack 1, the first row, as installed.
        assertEquals("Red Pack: Installed", AppHost.rows(AppHost.startSignedIn(AppHost.coins(0)).get()).get(0));
    }

    /** WhatsApp's whitelist check, which has added pack "1" of this app; only its query is used. */
    public static class WhatsAppWhitelist extends StickerContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            // Answers 1 only for this app's authority and pack "1", so pack "2" reads as not
            // added.
            boolean added = AUTHORITY.equals(uri.getQueryParameter("authority")) && "1".equals(uri.getQueryParameter("identifier"));
            cursor.addRow(new Object[]{added ? 1 : 0});
            return cursor;
        }
    }
}
