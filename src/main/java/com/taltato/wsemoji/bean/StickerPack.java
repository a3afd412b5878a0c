/*
 * Holds one pack's metadata as parsed from the contents JSON, plus its stickers. The two store
 * links are not final because the parser fills them in after building each pack, from values at
 * the top level of the JSON rather than inside the pack.
 */
package com.taltato.wsemoji.bean;

import java.util.List;

public class StickerPack {
    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    public final String imageDataVersion;
    public String androidPlayStoreLink;
    public String iosAppStoreLink;
    private final List<Sticker> stickers;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String imageDataVersion, List<Sticker> stickers) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.imageDataVersion = imageDataVersion;
        this.stickers = stickers;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
