/*
 * Reads the sticker contents JSON with a streaming reader into a list of packs, one method per
 * level: top object, then pack objects, then sticker objects. Unknown keys at every level are
 * skipped, so extra fields are tolerated. A pack missing required fields, and a file with no
 * packs, are rejected with IllegalStateException, which callers catch alongside IOException. The
 * same parse feeds both the content provider and the info screen.
 */
package com.taltato.wsemoji.provider;

import android.util.JsonReader;

import com.taltato.wsemoji.bean.Sticker;
import com.taltato.wsemoji.bean.StickerPack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ContentFileParser {

    /**
     * The caller owns the stream and closes it; the reader wrapping it is not closed here.
     * Malformed JSON throws from the reader itself.
     */
    public static List<StickerPack> parseStickerPacks(InputStream contentsInputStream) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(contentsInputStream, "UTF-8"));
        List<StickerPack> packs = new ArrayList<>();
        // Empty strings by default, so every pack gets a non-null link even when the top level
        // lacks these keys.
        String androidLink = "", iosLink = "";
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "android_play_store_link": androidLink = reader.nextString(); break;
                case "ios_app_store_link": iosLink = reader.nextString(); break;
                case "sticker_packs":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        packs.add(readStickerPack(reader));
                    }
                    reader.endArray();
                    break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        // Also reached when the "sticker_packs" key is absent altogether.
        if (packs.isEmpty()) {
            throw new IllegalStateException("no sticker packs");
        }
        // Links are applied only after the whole object is read, so the link keys may come before
        // or after "sticker_packs" in the file.
        for (StickerPack pack : packs) {
            pack.androidPlayStoreLink = androidLink;
            pack.iosAppStoreLink = iosLink;
        }
        return packs;
    }

    /**
     * Linear scan returning the first pack whose identifier equals the given one, or null. A null
     * argument matches nothing, because every parsed pack has a non-null identifier.
     */
    public static StickerPack findPack(List<StickerPack> packs, String identifier) {
        for (StickerPack pack : packs) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    private static StickerPack readStickerPack(JsonReader reader) throws IOException {
        // Only imageDataVersion gets a default; an absent publisher or tray file passes through as
        // null.
        String identifier = null, name = null, publisher = null, trayImageFile = null, imageDataVersion = "";
        List<Sticker> stickers = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "identifier": identifier = reader.nextString(); break;
                case "name": name = reader.nextString(); break;
                case "publisher": publisher = reader.nextString(); break;
                case "tray_image_file": trayImageFile = reader.nextString(); break;
                case "image_data_version": imageDataVersion = reader.nextString(); break;
                case "stickers":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        stickers.add(readSticker(reader));
                    }
                    reader.endArray();
                    break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        // Identifier, name and at least one sticker are required; e.g. a pack with "stickers": []
        // throws here even if every other field is present.
        if (identifier == null || name == null || stickers.isEmpty()) {
            throw new IllegalStateException("bad sticker pack: " + identifier);
        }
        return new StickerPack(identifier, name, publisher, trayImageFile, imageDataVersion, stickers);
    }

    /**
     * Returns a sticker even without "image_file", leaving its file name null; a missing "emojis"
     * key gives an empty list.
     */
    private static Sticker readSticker(JsonReader reader) throws IOException {
        String imageFile = null;
        List<String> emojis = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "image_file": imageFile = reader.nextString(); break;
                case "emojis":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        emojis.add(reader.nextString());
                    }
                    reader.endArray();
                    break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        return new Sticker(imageFile, emojis);
    }
}
