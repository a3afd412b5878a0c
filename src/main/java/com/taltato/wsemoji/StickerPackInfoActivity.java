/*
 * Shows one sticker pack on its own screen. The pack named by the "identifier" extra is looked up
 * in the bundled contents JSON. Its name goes into the action bar and two text views, and each
 * sticker image is decoded from assets into a fixed-size square in a linear layout. A missing or
 * unmatched identifier, or contents that fail to parse, close the screen before any layout is set.
 */
package com.taltato.wsemoji;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltato.wsemoji.bean.Sticker;
import com.taltato.wsemoji.bean.StickerPack;
import com.taltato.wsemoji.provider.ContentFileParser;
import com.taltato.wsemoji.util.LogUtils;
import com.taltato.wsemoji.util.Tools;

import java.io.IOException;
import java.io.InputStream;

public class StickerPackInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StickerPack pack = findPack(getIntent().getStringExtra("identifier"));
        if (pack == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_sticker_pack_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(pack.name);
        }
        ((TextView) findViewById(R.id.tvPackName)).setText(pack.name);
        ((TextView) findViewById(R.id.tvPackPublisher)).setText(pack.publisher);
        LinearLayout llStickers = findViewById(R.id.llStickers);
        // 96 dp in pixels, e.g. 192 px at density 2.0; the cast truncates any fraction.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (Sticker sticker : pack.getStickers()) {
            // Each image is read from assets at "<identifier>/<imageFileName>"; one that fails to
            // open is logged and skipped, so the other stickers still show.
            try {
                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(Tools.decodeAsset(this, pack.identifier + "/" + sticker.imageFileName));
                llStickers.addView(imageView, new LinearLayout.LayoutParams(size, size));
            } catch (IOException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Parses the whole contents file on every call. It returns null when the id is absent, matches
     * no pack, or the file cannot be read or fails the parser's checks.
     */
    private StickerPack findPack(String identifier) {
        try (InputStream in = getAssets().open(EmojiApplication.JSONFILE)) {
            return ContentFileParser.findPack(ContentFileParser.parseStickerPacks(in), identifier);
        } catch (IOException | IllegalStateException e) {
            LogUtils.e(e.getMessage());
        }
        return null;
    }
}
