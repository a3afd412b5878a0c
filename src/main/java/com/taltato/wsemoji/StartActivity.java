/*
 * Lists the sticker packs bundled in the app's assets, charges coins for most of them through a
 * per-user Firestore document, and hands a chosen pack to the consumer or business messaging app
 * through an add-pack intent. Startup runs from onCreate through the storage permission request to
 * checkLogin, which either opens the FirebaseUI sign-in screen or calls init. init reads the user
 * document, which fills purchasedMap and the shared coin balance; only then does analysisJson
 * parse the asset JSON and bind the list. StickAdapter.getView decides each row's button from its
 * position, purchasedMap and whether the pack is already enabled. A purchase or a successful add
 * re-enters init, so the whole list is rebuilt from fresh data.
 */
package com.taltato.wsemoji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.firebase.ui.auth.AuthUI;
import com.taltato.wsemoji.bean.StickerPack;
import com.taltato.wsemoji.provider.ContentFileParser;
import com.taltato.wsemoji.provider.StickerContentProvider;
import com.taltato.wsemoji.util.LogUtils;
import com.taltato.wsemoji.util.Tools;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the user id, the purchase map and the parsed pack list that the inner adapter reads
 * directly, so a user-document load has to finish before any row can be drawn correctly.
 */
public class StartActivity extends AppCompatActivity {

    private ListView lvSticks;
    /**
     * Set only by analysisJson. The adapter's getCount and getItem read this field rather than the
     * ArrayAdapter's own list, so reassigning it changes what the rows show.
     */
    private List<StickerPack> stickerPackList;

    private StickAdapter adapter;
    private BootstrapButton ivDiamond;
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Firebase uid of the signed-in user. It stays null until checkLogin or the sign-in result
     * sets it, and onResume skips its coin refresh while it is null.
     */
    private String userid;
    private FirebaseUser currentUser;

    /**
     * Both statics are reassigned on every onCreate, so they hold null until the first instance of
     * this screen has been created.
     */
    public static FirebaseFirestore db;
    public static FirebaseAuth mAuth;

    /**
     * Request code for EarnActivity. The new balance reaches this screen when onResume reads the
     * user document again after the return.
     */
    private int EARN_REQ_CODE = 221;

    private AlertDialog.Builder builder;
    private BootstrapButton ivEarn;
    /**
     * Local mirror of the user's Firestore document: the key "coins" plus one key per bought pack,
     * VERSION followed by the pack identifier, mapped to the purchase date. buy writes this whole
     * map back, so every field loaded into it is written again.
     */
    private Map<String, Object> purchasedMap = new HashMap<>();
    /**
     * Extra keys read by the receiving app from the add-pack intent built in
     * createIntentToAddStickerPack.
     */
    private final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    private final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    private final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";

    /**
     * ADD_PACK and RC_SIGN_IN tell the two kinds of result apart in onActivityResult.
     */
    private final int ADD_PACK = 200;
    private int RC_SIGN_IN = 318;

    private ProgressBar pb;
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    /**
     * One request object is shared by the banner and the interstitial.
     */
    AdRequest adRequest = new AdRequest.Builder().addTestDevice("0DD11DAF486C19ECF05FFF8E60CC07F6").build();

    private BootstrapButton ivBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        ivDiamond = findViewById(R.id.ivDiamond);
        ivEarn = findViewById(R.id.ivEarn);
        lvSticks = findViewById(R.id.lvSticks);
        ivDiamond.setText("  " + EmojiApplication.coins);
        adView = findViewById(R.id.adView);
        pb = findViewById(R.id.pb);

        // Both storage permissions must be granted before login starts. A denial closes the
        // screen; a grant continues with checkLogin, so neither sign-in nor the list load happens
        // without them.
        if (!AndPermission.hasPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE})) {
            AndPermission.with(this)
                    .runtime()
                    .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            Toast.makeText(StartActivity.this, "Permission required.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            checkLogin();
                        }
                    })
                    .start();
        } else {
            checkLogin();
        }
        // The interstitial is loaded once here and shown later, after an add-pack result or when
        // the user declines the not-enough-coins dialog, and only if loading has finished by then.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.cp_id));
        mInterstitialAd.loadAd(adRequest);
        loadBannerAd();
        ivEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, EarnActivity.class);
                startActivityForResult(intent, EARN_REQ_CODE);
            }
        });
        MobileAds.initialize(this, getString(R.string.app_id));

    }

    /**
     * Common reload step: sign-in, a successful add and a finished purchase all end here, which
     * re-reads the user document and then rebuilds the list.
     */
    private void init() {
        loadCoin(userid);
    }

    private void loadBannerAd() {
        adView.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before sign-in completes there is no document to read.
        if (userid == null)
            return;

        // Refreshes only the balance, not purchasedMap. Coming back from EarnActivity therefore
        // updates the button label, but the rows keep the buy or earn action they were given at
        // their last render.
        DocumentReference docRef = db.collection("emoji").document(userid);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Long coins = document.getLong("coins");
                        EmojiApplication.coins = coins;
                        // Written under the same preference file and key as saveCoins, so both
                        // paths keep the stored balance in step.
                        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
                        editor.putLong("conis", coins);
                        editor.apply();
                        ivDiamond.setText(getResources().getString(R.string.coin_btn, "" + coins));
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the add-pack intent. Result code 0 is Activity.RESULT_CANCELED. The receiving
        // app may attach a validation_error extra, which is shown in a message dialog; without
        // data the generic not-added dialog appears. Any other code reloads through init, so the
        // row can switch to Installed.
        if (requestCode == ADD_PACK) {
            // The ad is offered before either dialog, whatever the outcome.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            if (resultCode == 0) {
                if (data != null) {
                    BaseActivity.MessageDialogFragment.newInstance(R.string.title_validation_error, data.getStringExtra("validation_error")).show(getSupportFragmentManager(), "validation_error");
                } else {
                    new StickerPackNotAddedMessageFragment().show(getSupportFragmentManager(), "sticker_pack_not_added");
                }
            } else {
                init();
            }
        } else if (requestCode == RC_SIGN_IN) {
            currentUser = mAuth.getCurrentUser();
            if (currentUser == null) {
                buildinLogin();
            } else {
                userid = currentUser.getUid();
                init();
            }
        }

    }

    /**
     * Reads emoji/{userid} once. If the document exists, the balance is saved and the whole
     * document becomes purchasedMap; if not, a zero-balance document is created. In both cases
     * analysisJson then builds the list. If the task fails, neither branch runs and the list is
     * not built.
     */
    private void loadCoin(final String userid) {
        DocumentReference docRef;
        // Clearing first means that a missing document leaves no purchases from an earlier load in
        // the map.
        purchasedMap.clear();

        docRef = db.collection("emoji").document(userid);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        saveCoins(document.getLong("coins"));
                        // getData replaces the map object itself, so the "coins" key is carried
                        // inside it and buy later overwrites that key.
                        purchasedMap = document.getData();
                    } else {
                        initCoin(userid);
                    }
                    analysisJson();
                }
            }
        });

    }

    /**
     * Creates the user document with 0 coins without waiting for the write to finish, and mirrors
     * 0 locally. purchasedMap stays the empty map cleared in loadCoin, so every paid row starts
     * unbought.
     */
    private void initCoin(String uid) {
        Map<String, Object> coinsMap = new HashMap<>();
        Long setupCoins = 0l;
        coinsMap.put("coins", setupCoins);

        db.collection("emoji").document(uid).set(coinsMap);
        saveCoins(setupCoins);
    }

    /**
     * Keeps three copies of the balance in step: the static EmojiApplication.coins that getView
     * and buy read, the private shared preferences named after the package, and the label on the
     * coin button.
     */
    private void saveCoins(Long coins) {
        EmojiApplication.coins = coins;
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        editor.putLong("conis", coins);
        editor.apply();
        ivDiamond.setText(getResources().getString(R.string.coin_btn, "" + coins));
    }


    /**
     * A pack counts as bought when the map has the key VERSION + identifier. For example, VERSION
     * "v1" and identifier "cats" give the key "v1cats". The null check covers a map that was
     * replaced by getData.
     */
    private boolean checkPurchased(String identifier) {
        return purchasedMap != null && purchasedMap.containsKey(EmojiApplication.VERSION + identifier);
    }

    /**
     * Parses the bundled pack list from the asset named by JSONFILE and installs a new adapter. It
     * runs after every user-document load, so each rebuild re-evaluates purchases and the coin
     * balance. A read or parse failure is rethrown as an unchecked exception that carries the file
     * name, which ends the screen.
     */
    public void analysisJson() {
        // Hides the progress bar that a buy click showed, because every purchase ends in a reload
        // that reaches this method.
        pb.setVisibility(View.GONE);
        try {
            try (InputStream contentsInputStream = getAssets().open(EmojiApplication.JSONFILE)) {
                stickerPackList = ContentFileParser.parseStickerPacks(contentsInputStream);
            }
        } catch (IOException | IllegalStateException e) {
            throw new RuntimeException(EmojiApplication.JSONFILE + " file has some issues: " + e.getMessage(), e);
        }
        adapter = new StickAdapter(this, R.layout.sticker_list_item, stickerPackList);
        lvSticks.setAdapter(adapter);


        // Only the identifier is passed; the detail screen has to look the pack up again by that
        // identifier.
        lvSticks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StartActivity.this, StickerPackInfoActivity.class);
                intent.putExtra("identifier", stickerPackList.get(position).identifier);
                startActivity(intent);
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Deducts a fixed 50 coins locally, marks the pack bought in purchasedMap, then overwrites the
     * whole Firestore document with that map. With a balance of 120, coins becomes 70 and the
     * document gets coins=70 plus VERSION+identifier=now. saveCoins updates the label at once;
     * init runs once the write completes, whether it succeeded or failed, and re-reads the
     * document and rebuilds the list.
     */
    private void buy(final String identifier) {
        // getView only wires this path when the balance was at least 50 at the time the row was
        // drawn.
        Long coins = EmojiApplication.coins - 50l;

        purchasedMap.put("coins", coins);
        purchasedMap.put(EmojiApplication.VERSION + identifier, new Date());

        db.collection("emoji").document(userid)
                .set(purchasedMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                init();
            }
        });
        saveCoins(coins);

    }


    /**
     * Chooses where to send the add-pack intent. If neither app has the pack enabled, a chooser is
     * shown. If only one of them lacks it, the intent goes to that app directly. If both already
     * have it, or neither app is installed, a toast is shown instead.
     */
    private void installStickers(String identifier, String stickerPackName) {
        if (Tools.isPackageInstalled(getString(R.string.whatsapp_packagename), getPackageManager())
                || Tools.isPackageInstalled(getString(R.string.smb_whatsapp_packagename), getPackageManager())) {

            final boolean isWhitelistedFromConsumerWhatsApp = Tools.isStickerPackWhitelistedInWhatsAppConsumer(this, identifier);
            final boolean isWhitelistedFromSmbWhatsApp = Tools.isStickerPackWhitelistedInWhatsAppSmb(this, identifier);
            if (!isWhitelistedFromConsumerWhatsApp && !isWhitelistedFromSmbWhatsApp) {
                launchIntentToAddPackToChooser(identifier, stickerPackName);
            } else if (!isWhitelistedFromConsumerWhatsApp) {
                launchIntentToAddPackToSpecificPackage(identifier, stickerPackName, getString(R.string.whatsapp_packagename));
            } else if (!isWhitelistedFromSmbWhatsApp) {
                launchIntentToAddPackToSpecificPackage(identifier, stickerPackName, getString(R.string.smb_whatsapp_packagename));
            } else {
                Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pinning the package skips the chooser. The result returns to onActivityResult under
     * ADD_PACK, and when no activity matches, a toast is shown instead.
     */
    private void launchIntentToAddPackToSpecificPackage(String identifier, String stickerPackName, String whatsappPackageName) {
        Intent intent = createIntentToAddStickerPack(identifier, stickerPackName);
        intent.setPackage(whatsappPackageName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The chooser lets the user pick between the installed apps that handle the action; its result
     * also comes back under ADD_PACK.
     */
    private void launchIntentToAddPackToChooser(String identifier, String stickerPackName) {
        Intent intent = createIntentToAddStickerPack(identifier, stickerPackName);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The receiving app gets the pack id, this app's content provider authority and the display
     * name. The id must match an identifier from the asset JSON.
     */
    private Intent createIntentToAddStickerPack(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier);
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, StickerContentProvider.AUTHORITY);
        intent.putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName);
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Uses the cached Firebase user when there is one. Otherwise it starts sign-in, whose result
     * comes back through onActivityResult with RC_SIGN_IN and follows the same two branches.
     */
    public void checkLogin() {
        currentUser = mAuth.getCurrentUser();
        if (currentUser == null) {
            buildinLogin();
        } else {
            userid = currentUser.getUid();
            init();
        }
    }

    /**
     * Launches the FirebaseUI sign-in flow with email, phone and Google providers.
     */
    private void buildinLogin() {

        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build(),
                new AuthUI.IdpConfig.PhoneBuilder().build(),
                new AuthUI.IdpConfig.GoogleBuilder().build());

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .build(),
                RC_SIGN_IN);
    }


    /**
     * Shown when an add returns RESULT_CANCELED with no data. The neutral button opens a store
     * page chosen from whichever messaging apps are installed.
     */
    public static final class StickerPackNotAddedMessageFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                    .setMessage(R.string.add_pack_fail_prompt_update_whatsapp)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> dismiss())
                    .setNeutralButton(R.string.add_pack_fail_prompt_update_play_link, (d, i) -> launchWhatsAppPlayStorePage())
                    .create();
        }

        /**
         * Both apps installed gives the developer page, one installed gives that app's details
         * page, and neither installed does nothing. The getActivity check avoids using a detached
         * fragment.
         */
        private void launchWhatsAppPlayStorePage() {
            if (getActivity() != null) {
                PackageManager packageManager = getActivity().getPackageManager();
                final boolean isConsumerAppInstalled = Tools.isPackageInstalled(getString(R.string.whatsapp_packagename), packageManager);
                final boolean isSmbAppInstalled = Tools.isPackageInstalled(getString(R.string.smb_whatsapp_packagename), packageManager);
                if (isConsumerAppInstalled && isSmbAppInstalled) {
                    launchPlayStoreWithUri("https://play.google.com/store/apps/developer?id=WhatsApp+Inc.");
                } else if (isConsumerAppInstalled) {
                    launchPlayStoreWithUri("http://play.google.com/store/apps/details?id=" + getString(R.string.whatsapp_packagename));
                } else if (isSmbAppInstalled) {
                    launchPlayStoreWithUri("http://play.google.com/store/apps/details?id=" + getString(R.string.smb_whatsapp_packagename));
                }
            }
        }

        private void launchPlayStoreWithUri(String uriString) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(uriString));
            // Pinned to the Play Store package. Without the store, startActivity throws
            // ActivityNotFoundException, which is turned into a toast.
            marketIntent.setPackage("com.android.vending");
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.cannot_find_play_store, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An inner class, so that rows can read stickerPackList, purchasedMap and the coin state and
     * can call buy and installStickers on the activity.
     */
    class StickAdapter extends ArrayAdapter<StickerPack> {

        private int resourceId;

        public StickAdapter(@NonNull Context context, int resource, @NonNull List<StickerPack> objects) {
            super(context, resource, objects);
            resourceId = resource;
        }

        /**
         * Counts the activity field, so the row count changes as soon as analysisJson reassigns
         * stickerPackList.
         */
        @Override
        public int getCount() {
            return stickerPackList.size();
        }

        @Nullable
        @Override
        public StickerPack getItem(int position) {
            return stickerPackList.get(position);
        }

        /**
         * The position doubles as the id; items have no stable id of their own.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through ViewHolder tags. The button follows a fixed decision: positions 0 to
         * 4 are free, later positions cost 50 coins unless bought, and in every branch a pack
         * already enabled in the consumer app shows Installed.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvStickName = convertView.findViewById(R.id.tvStickName);
                viewHolder.tvStickSize = convertView.findViewById(R.id.tvStickSize);

                viewHolder.ivImg1 = convertView.findViewById(R.id.ivImg1);
                viewHolder.ivImg2 = convertView.findViewById(R.id.ivImg2);
                viewHolder.ivImg3 = convertView.findViewById(R.id.ivImg3);
                viewHolder.ivImg4 = convertView.findViewById(R.id.ivImg4);
                viewHolder.ivImg5 = convertView.findViewById(R.id.ivImg5);
                viewHolder.ivImgAdd = convertView.findViewById(R.id.ivImgAdd);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final StickerPack stickerPack = getItem(position);

            viewHolder.tvStickName.setText(stickerPack.name);

            // The first five packs in the JSON order are free whatever purchasedMap holds.
            if (position < 5) {
                if (checkInstall(stickerPack.identifier)) {
                    viewHolder.ivImgAdd.setText("Installed");
                } else {
                    viewHolder.ivImgAdd.setText("Free!!");

                    viewHolder.ivImgAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder = new AlertDialog.Builder(StartActivity.this)
                                    .setTitle(R.string.add_to_title)
                                    .setMessage(Html.fromHtml(getString(R.string.add_to_msg, stickerPack.name)))
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            installStickers(stickerPack.identifier, stickerPack.name);
                                        }
                                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    });
                }

            } else {
                // Paid pack that has not been bought: the label is the price, and the click action
                // depends on the balance at render time.
                if (!checkPurchased(stickerPack.identifier)) {
                    if (checkInstall(stickerPack.identifier)) {
                        viewHolder.ivImgAdd.setText("Installed");
                    } else {
                        viewHolder.ivImgAdd.setText("50 Coins");
                        LogUtils.e("" + (EmojiApplication.coins - 50l < 0));
                        // For example, 30 coins gives -20, so a tap offers the earn screen; 50 or
                        // more wires the direct buy with no confirmation dialog.
                        if (EmojiApplication.coins - 50l < 0) {
                            viewHolder.ivImgAdd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    builder = new AlertDialog.Builder(StartActivity.this)
                                            .setTitle(R.string.not_enough_coins_title)
                                            .setMessage(getString(R.string.not_enough_coins))
                                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Started without a result code; the new balance is
                                                    // picked up by onResume when the user comes back.
                                                    Intent intent = new Intent(StartActivity.this, EarnActivity.class);
                                                    startActivity(intent);
                                                }
                                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (mInterstitialAd.isLoaded()) {
                                                        mInterstitialAd.show();
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                }
                            });
                        } else {
                            viewHolder.ivImgAdd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The progress bar stays visible until analysisJson hides it
                                    // after the reload that buy triggers.
                                    pb.setVisibility(View.VISIBLE);
                                    buy(stickerPack.identifier);

                                }
                            });
                        }
                    }
                } else {
                    // Bought packs get the same confirm-then-install dialog as the free ones.
                    if (checkInstall(stickerPack.identifier)) {
                        viewHolder.ivImgAdd.setText("Installed");
                    } else {
                        viewHolder.ivImgAdd.setText("Purchased");
                        viewHolder.ivImgAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtils.e("" + EmojiApplication.coins);
                                builder = new AlertDialog.Builder(StartActivity.this)
                                        .setTitle(R.string.add_to_title)
                                        .setMessage(Html.fromHtml(getString(R.string.add_to_msg, stickerPack.name)))
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                installStickers(stickerPack.identifier, stickerPack.name);
                                            }
                                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                        });
                    }

                }

            }

            // Fills up to five previews from assets at identifier/imageFileName. A pack with fewer
            // than five stickers, or an image that fails to decode, throws, and that slot is
            // cleared so a reused row does not keep another pack's image.
            for (int i = 0; i < 5; i++) {
                try {
                    if (i == 0) {
                        viewHolder.ivImg1.setImageBitmap(Tools.decodeAsset(StartActivity.this, stickerPack.identifier + "/" + stickerPack.getStickers().get(i).imageFileName));
                    } else if (i == 1) {
                        viewHolder.ivImg2.setImageBitmap(Tools.decodeAsset(StartActivity.this, stickerPack.identifier + "/" + stickerPack.getStickers().get(i).imageFileName));
                    } else if (i == 2) {
                        viewHolder.ivImg3.setImageBitmap(Tools.decodeAsset(StartActivity.this, stickerPack.identifier + "/" + stickerPack.getStickers().get(i).imageFileName));
                    } else if (i == 3) {
                        viewHolder.ivImg4.setImageBitmap(Tools.decodeAsset(StartActivity.this, stickerPack.identifier + "/" + stickerPack.getStickers().get(i).imageFileName));
                    } else if (i == 4) {
                        viewHolder.ivImg5.setImageBitmap(Tools.decodeAsset(StartActivity.this, stickerPack.identifier + "/" + stickerPack.getStickers().get(i).imageFileName));
                    }
                } catch (Exception e) {
                    ImageView[] images = {viewHolder.ivImg1, viewHolder.ivImg2, viewHolder.ivImg3, viewHolder.ivImg4, viewHolder.ivImg5};
                    images[i].setImageDrawable(null);
                }
            }


            return convertView;
        }

        /**
         * Caches the row's views in the row's tag so that findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {
            TextView tvStickName;
            TextView tvStickSize;
            ImageView ivImg1;
            ImageView ivImg2;
            ImageView ivImg3;
            ImageView ivImg4;
            ImageView ivImg5;
            BootstrapButton ivImgAdd;
        }
    }


    /**
     * Installed here means enabled in the consumer app only; a pack enabled only in the business
     * app still shows its free, price or purchased button.
     */
    private boolean checkInstall(String identifier) {
        return Tools.isStickerPackWhitelistedInWhatsAppConsumer(this, identifier);
    }
}
