/*
 * One sticker as read from the contents JSON: its asset file name within the pack's folder and the
 * emojis it is tagged with.
 */
package com.taltato.wsemoji.bean;

import java.util.List;

public class Sticker {
    public final String imageFileName;
    public final List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }
}
