/*
 * Holds the state every screen shares and builds it in onCreate. That means the static instance
 * and tracker, the settings store, Parse and Vungle, the fixed scene list, and the stored current
 * scene, download versions and unlocked items. Billing is set up last in two asynchronous steps,
 * setup and then an inventory query, which fills currentPurchases, sets billingOk and tells the
 * billing listeners. Purchases, rewarded-video unlocks and downloads each update the shared sets
 * and then tell those same listeners. Scene changes are stored and passed to the scene listeners
 * and to the screen registered by setCurrentScreen.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.analytics.Tracker;
import com.jalsario.planets.download.HttpDownloadService;
import com.jalsario.planets.wallpaper.AquariumScreen;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.model.MyFishData;
import com.model.SceneInfo;
import com.parse.Parse;
import com.parse.ParseObject;
import com.unity3d.ads.android.IUnityAdsListener;
import com.velrilio.live.wallpaper.R;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application state shared by every screen and the wallpaper: the scenes and the current one, the
 * stored settings, billing, unlocked and downloaded scenes, and the Parse records.
 */
public class FishApplication extends Application implements IUnityAdsListener {

    /**
     * The settings file name and its keys. A downloaded scene's key is the prefix followed by its
     * product id, and it holds the version of the files stored for it.
     */
    private static final String PREFERENCES_NAME = "fish_settings";
    private static final String PREF_CURRENT_SCENE = "current_scene";
    private static final String PREF_HIGH_RES = "high_res";
    private static final String PREF_UNLOCKED_ITEMS = "unlocked_items";
    private static final String PREF_DOWNLOADED_PREFIX = "downloaded_";
    private static final String PREMIUM_PRODUCT_ID = "premium";
    /**
     * Request code handed to IabHelper.launchPurchaseFlow with every purchase.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    /** The scene files' version, the one in HttpDownloadService's download URL. */
    public static final int SCENE_FILES_VERSION = 1;

    /**
     * Both are set in onCreate and stay null until the Application has been created.
     */
    private static FishApplication instance;
    private static Tracker tracker;

    private SharedPreferences preferences;
    private List<SceneInfo> scenes;
    private SceneInfo currentScene;
    /**
     * Copy-on-write lists, so a listener can be added or removed while another thread is looping
     * over the list to notify.
     */
    private List<SceneChangeListener> sceneChangeListeners = new CopyOnWriteArrayList<SceneChangeListener>();
    private List<FishBillingListener> fishBillingListeners = new CopyOnWriteArrayList<FishBillingListener>();

    private IabHelper iabHelper;
    private boolean billingOk;
    /**
     * Synchronized sets and a concurrent map, because billing callbacks, the download service's
     * worker thread and the screens all reach them.
     */
    private Set<String> currentPurchases = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> currentlyUnlockedItems = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Product id waiting for a rewarded video. startUnlock sets it and VideoAdColonyListener reads
     * it.
     */
    private String itemToUnlock;
    /**
     * Maps a product id to the version of its stored scene files. onCreate restores it from
     * settings and downloadComplete adds to it.
     */
    private Map<String, Integer> downloadedFiles = new ConcurrentHashMap<String, Integer>();
    private Set<String> currentlyDownloadingFiles = Collections.synchronizedSet(new HashSet<String>());

    private VunglePub vunglePub;
    private ParseConfig parseConfig;
    private List<ParseWallpaper> wallpapers = new ArrayList<ParseWallpaper>();
    /**
     * Volatile, so a screen set on one thread is seen by changeScene on another.
     */
    private volatile AquariumScreen currentScreen;

    public static FishApplication getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything reached during the rest of onCreate can already call getInstance.
        instance = this;
        tracker = new Tracker();
        preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        // The subclasses are registered before Parse.initialize, as Parse requires.
        ParseObject.registerSubclass(ParseWallpaper.class);
        ParseObject.registerSubclass(ParseConfig.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        vunglePub = VunglePub.getInstance();
        vunglePub.init(this, getPackageName());

        // Arrays.asList gives a fixed-size list: scenes can't be added or removed later, and the
        // first entry is the default scene.
        scenes = Arrays.asList(
                new SceneInfo("planets", null, false, false, R.string.scene_planets,
                        R.drawable.preview_planets, previews(R.drawable.preview_planets), false),
                new SceneInfo("saturn", "saturn", true, false, R.string.scene_saturn,
                        R.drawable.preview_saturn, previews(R.drawable.preview_saturn), false),
                new SceneInfo("nebula", "nebula", true, true, R.string.scene_nebula,
                        R.drawable.preview_nebula, previews(R.drawable.preview_nebula), true));
        // Defaults to the first scene. The loop replaces it only when a stored name matches, so a
        // missing or unknown stored name keeps the default.
        currentScene = scenes.get(0);
        String storedScene = preferences.getString(PREF_CURRENT_SCENE, null);
        for (SceneInfo scene : scenes) {
            if (scene.getName().equals(storedScene)) {
                currentScene = scene;
            }
            String key = PREF_DOWNLOADED_PREFIX + scene.getProductId();
            // A scene counts as downloaded only if it has a product id and a stored version. For
            // example, product id p with downloaded_p = 1 restores the entry p -> 1.
            if (scene.getProductId() != null && preferences.contains(key)) {
                downloadedFiles.put(scene.getProductId(), preferences.getInt(key, 0));
            }
        }
        // The stored set is copied into the synchronized set. A missing key gives an empty set.
        currentlyUnlockedItems.addAll(preferences.getStringSet(PREF_UNLOCKED_ITEMS, new HashSet<String>()));

        setUpBilling();
    }

    private static ArrayList<Integer> previews(int drawable) {
        return new ArrayList<Integer>(Collections.singletonList(drawable));
    }

    private void setUpBilling() {
        iabHelper = new IabHelper(this);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(boolean success) {
                // A failed setup leaves billingOk false and currentPurchases without stored
                // purchases, and no listener is told.
                if (!success) {
                    return;
                }
                iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(boolean success, List<String> ownedProducts) {
                        if (!success) {
                            return;
                        }
                        // Owned products are only added, never removed here.
                        currentPurchases.addAll(ownedProducts);
                        billingOk = true;
                        for (FishBillingListener listener : fishBillingListeners) {
                            listener.onInventoryRetrieved();
                        }
                    }
                });
            }
        });
    }

    /** Starts the store's purchase flow for productId from the given activity. */
    public void purchase(Activity activity, String productId) {
        iabHelper.launchPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(boolean success, String productId) {
                        // A successful purchase counts as owned at once, so isPremium is true
                        // right after buying the premium product. A failure still tells every
                        // listener, through onItemPurchaseFailed.
                        if (success) {
                            currentPurchases.add(productId);
                        }
                        for (FishBillingListener listener : fishBillingListeners) {
                            if (success) {
                                listener.onItemPurchased();
                            } else {
                                listener.onItemPurchaseFailed();
                            }
                        }
                    }
                });
    }

    /** Remembers the product and asks for a rewarded video; VideoAdColonyListener gets the result. */
    public void startUnlock(String productId) {
        // Only the latest product is remembered; a second call before the reward arrives replaces
        // it.
        itemToUnlock = productId;
        new AdColonyV4VCAd(getString(R.string.adcolony_zone1_key)).show();
    }

    /** Unlocks the remembered product when a rewarded video pays out. */
    public class VideoAdColonyListener implements AdColonyV4VCListener {
        @Override
        public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
            // A failed reward, or no pending product, unlocks nothing and tells no listener.
            if (!reward.success() || itemToUnlock == null) {
                return;
            }
            currentlyUnlockedItems.add(itemToUnlock);
            // The whole set is written as a fresh copy, replacing the stored one. commit writes
            // synchronously.
            preferences.edit().putStringSet(PREF_UNLOCKED_ITEMS, new HashSet<String>(currentlyUnlockedItems)).commit();
            for (FishBillingListener listener : fishBillingListeners) {
                // An unlock is reported through onItemPurchased, the same as a purchase.
                listener.onItemPurchased();
            }
        }
    }

    public void download(String productId) {
        // Marked as downloading before the service starts, so screens see the mark at once;
        // downloadFinished clears it.
        currentlyDownloadingFiles.add(productId);
        startDownloadService(new String[]{productId});
    }

    /** Downloads every scene already downloaded again. */
    public void redownload() {
        // The keys are copied first. With nothing downloaded, the service is still started, with
        // an empty array.
        List<String> productIds = new ArrayList<String>(downloadedFiles.keySet());
        currentlyDownloadingFiles.addAll(productIds);
        startDownloadService(productIds.toArray(new String[0]));
    }

    private void startDownloadService(String[] productIds) {
        Intent intent = new Intent(this, HttpDownloadService.class);
        // The service reads the product ids from this extra.
        intent.putExtra(HttpDownloadService.FILENAMES_LIST, productIds);
        startService(intent);
    }

    /** Called by HttpDownloadService on its worker thread. */
    public void downloadComplete(String productId) {
        // The version is written both in memory and in settings, so the download is still known
        // after a restart.
        downloadedFiles.put(productId, SCENE_FILES_VERSION);
        preferences.edit().putInt(PREF_DOWNLOADED_PREFIX + productId, SCENE_FILES_VERSION).commit();
        downloadFinished(productId);
    }

    /** Called by HttpDownloadService on its worker thread. */
    public void downloadFailed(String productId) {
        // A failure only clears the downloading mark; downloadedFiles keeps any earlier version.
        downloadFinished(productId);
    }

    private void downloadFinished(String productId) {
        currentlyDownloadingFiles.remove(productId);
        // Listeners are told on the calling thread, here the download service's worker thread.
        for (FishBillingListener listener : fishBillingListeners) {
            listener.onItemDownloaded();
        }
    }

    public List<SceneInfo> getScenes() {
        return scenes;
    }

    public SceneInfo getCurrentScene() {
        return currentScene;
    }

    /** Makes the scene current, stores it, tells every listener and the running wallpaper. */
    public void changeScene(SceneInfo scene) {
        currentScene = scene;
        // The scene's name is stored, and onCreate matches names against it to restore the scene.
        preferences.edit().putString(PREF_CURRENT_SCENE, scene.getName()).commit();
        for (SceneChangeListener listener : sceneChangeListeners) {
            listener.onSceneChanged();
        }
        // Read once into a local, so the null check and the call use the same screen even if
        // another thread changes the field.
        AquariumScreen screen = currentScreen;
        if (screen != null) {
            screen.changeScene(scene);
        }
    }

    public void addSceneChangeListener(SceneChangeListener listener) {
        sceneChangeListeners.add(listener);
    }

    public void addFishBillingListener(FishBillingListener listener) {
        fishBillingListeners.add(listener);
    }

    public void removeSceneChangeListener(SceneChangeListener listener) {
        sceneChangeListeners.remove(listener);
    }

    public void removeFishBillingListener(FishBillingListener listener) {
        fishBillingListeners.remove(listener);
    }

    public void setCurrentScreen(AquariumScreen screen) {
        currentScreen = screen;
    }

    public boolean isHighRes() {
        // High resolution reads as off until it is set.
        return preferences.getBoolean(PREF_HIGH_RES, false);
    }

    public void setHighRes(boolean highRes) {
        preferences.edit().putBoolean(PREF_HIGH_RES, highRes).commit();
    }

    public boolean isBubblesEnabled() {
        // These effect toggles are only read here, and each reads as on while unset.
        return preferences.getBoolean("bubbles", true);
    }

    public boolean isPlanktonEnabled() {
        return preferences.getBoolean("plankton", true);
    }

    public boolean isRaysEnabled() {
        return preferences.getBoolean("rays", true);
    }

    public boolean isFishesEnabled() {
        return preferences.getBoolean("fishes", true);
    }

    /** The fish whose models the wallpaper loads; these scenes have none. */
    public List<MyFishData> getFishData() {
        return Collections.emptyList();
    }

    /** Premium is owning the premium product. */
    public boolean isPremium() {
        // Unlocked items don't count. Only the premium product counts, once the inventory query or
        // a purchase has added it.
        return currentPurchases.contains(PREMIUM_PRODUCT_ID);
    }

    public boolean isBillingOk() {
        return billingOk;
    }

    public IabHelper getIABHelper() {
        return iabHelper;
    }

    /**
     * Returns the live synchronized set; code that iterates it should hold the set's lock.
     */
    public Set<String> getCurrentPurchases() {
        return currentPurchases;
    }

    public Set<String> getCurrentlyUnlockedItems() {
        return currentlyUnlockedItems;
    }

    public Map<String, Integer> getDownloadedFiles() {
        return downloadedFiles;
    }

    public Set<String> getCurrentlyDownloadingFiles() {
        return currentlyDownloadingFiles;
    }

    public VunglePub getVunglePub() {
        return vunglePub;
    }

    public ParseConfig getParseConfig() {
        return parseConfig;
    }

    public void setParseConfig(ParseConfig parseConfig) {
        this.parseConfig = parseConfig;
    }

    public List<ParseWallpaper> getWallpapers() {
        return wallpapers;
    }

    public void setWallpapers(List<ParseWallpaper> wallpapers) {
        // Replaces the list reference; the given list is kept as it is.
        this.wallpapers = wallpapers;
    }
}
