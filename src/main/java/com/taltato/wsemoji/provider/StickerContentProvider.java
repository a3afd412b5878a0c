/*
 * Serves the bundled packs through a content provider: a metadata cursor for all packs or for one,
 * a sticker cursor per pack, and asset descriptors for a pack's image files. Packs are parsed once
 * from the contents JSON on first use and then cached. A static matcher routes URIs to four codes
 * shared by query, openAssetFile and getType. Insert, update and delete always throw.
 */
package com.taltato.wsemoji.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.taltato.wsemoji.EmojiApplication;
import com.taltato.wsemoji.bean.Sticker;
import com.taltato.wsemoji.bean.StickerPack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StickerContentProvider extends ContentProvider {

    /**
     * Tools sends this as the app's authority in the whitelist query. The matcher below answers
     * only URIs with exactly this authority.
     */
    public static final String AUTHORITY = "com.taltato.wsemoji.stickercontentprovider";

    private static final int METADATA = 1, METADATA_SINGLE = 2, STICKERS = 3, STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    /**
     * The order must match the row built in query: thirteen names, with the four publisher contact
     * columns filled with empty strings and the last two filled with 0.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack"};

    /**
     * Null until first use, and written only inside the synchronized loader.
     */
    private List<StickerPack> stickerPacks;

    @Override
    public boolean onCreate() {
        // Returns without reading assets, so the JSON is parsed on the first query or file request
        // instead.
        return true;
    }

    /**
     * Synchronized so concurrent calls parse at most once. A failed parse is rethrown unchecked
     * and leaves the field null, so the next call tries again.
     */
    private synchronized List<StickerPack> getStickerPacks() {
        if (stickerPacks == null) {
            try (InputStream in = getContext().getAssets().open(EmojiApplication.JSONFILE)) {
                stickerPacks = ContentFileParser.parseStickerPacks(in);
            } catch (IOException | IllegalStateException e) {
                throw new RuntimeException(e);
            }
        }
        return stickerPacks;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = MATCHER.match(uri);
        if (code == METADATA || code == METADATA_SINGLE) {
            MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
            for (StickerPack p : getStickerPacks()) {
                // METADATA keeps every pack, while METADATA_SINGLE keeps only the one whose id
                // equals the last segment. E.g. "metadata/2" gives the pack with identifier "2",
                // and an unknown id yields an empty cursor rather than an error.
                if (code == METADATA || p.identifier.equals(uri.getLastPathSegment())) {
                    // Values in PACK_COLUMNS order: id, name, publisher, tray file, the two store
                    // links, four empty contact fields, data version, then 0 and 0.
                    cursor.addRow(new Object[]{p.identifier, p.name, p.publisher, p.trayImageFile,
                            p.androidPlayStoreLink, p.iosAppStoreLink, "", "", "", "", p.imageDataVersion, 0, 0});
                }
            }
            return cursor;
        }
        if (code == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            // An unknown pack id gives an empty cursor, not null.
            StickerPack pack = ContentFileParser.findPack(getStickerPacks(), uri.getLastPathSegment());
            if (pack != null) {
                for (Sticker s : pack.getStickers()) {
                    // Emojis are joined with commas, e.g. ["❤️", "😍"] becomes "❤️,😍"; a sticker
                    // with no emojis gives an empty string.
                    cursor.addRow(new Object[]{s.imageFileName, TextUtils.join(",", s.emojis)});
                }
            }
            return cursor;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Segment 0 is "stickers_asset", so segment 1 is the pack id and the last segment is the
        // file name. A non-matching URI or an unknown pack yields null.
        StickerPack pack = MATCHER.match(uri) == STICKERS_ASSET ? ContentFileParser.findPack(getStickerPacks(), uri.getPathSegments().get(1)) : null;
        if (pack == null) {
            return null;
        }
        String fileName = uri.getLastPathSegment();
        // Only the tray image or a file that one of this pack's stickers names is served. Any
        // other asset in the pack's folder, e.g. a JSON file, returns null.
        boolean known = fileName.equals(pack.trayImageFile);
        for (Sticker s : pack.getStickers()) {
            known |= fileName.equals(s.imageFileName);
        }
        if (!known) {
            return null;
        }
        try {
            // openFd gives a descriptor only for assets stored uncompressed; its IOException
            // becomes the FileNotFoundException this method declares.
            return getContext().getAssets().openFd(pack.identifier + "/" + fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        int code = MATCHER.match(uri);
        // Only METADATA_SINGLE is an item type; the list and sticker URIs are dir, e.g.
        // "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers".
        String prefix = "vnd.android.cursor." + (code == METADATA_SINGLE ? "item" : "dir") + "/vnd." + AUTHORITY;
        if (code == METADATA || code == METADATA_SINGLE) {
            return prefix + ".metadata";
        } else if (code == STICKERS) {
            return prefix + ".stickers";
        } else if (code == STICKERS_ASSET && uri.getLastPathSegment().endsWith(".webp")) {
            return "image/webp";
        } else if (code == STICKERS_ASSET && uri.getLastPathSegment().endsWith(".png")) {
            return "image/png";
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
