/*
 * Main settings screen of the live wallpaper: it shows the current scene's name and preview, links
 * to scene selection, scene settings and the system wallpaper picker, and runs a cross-promotion
 * slider. On create it loads the config and the wallpaper list from the Parse local datastore
 * first, then from the server, storing each result in the shared application object and pinning
 * the newer copy. Each wallpaper load rebuilds the slider. A timer advances its pages through a
 * fixed-speed scroller swapped in by reflection, and arrow clicks restart that timer with the
 * default scroller. The screen registers as a scene change listener in onCreate and leaves in
 * onDestroy.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.model.AppRater;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.jalsario.planets.utils.FixedSpeedScroller;
import com.jalsario.planets.utils.LoopViewPager;
import com.jalsario.planets.wallpaper.AquariumWallpaper;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.android.UnityAds;
import com.velrilio.live.wallpaper.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainSettings extends Activity implements SceneChangeListener {

    private ImageView sceneImage1, arrowRight, arrowLeft;
    private TextView sceneName;
    private String applicationName;
    private View proBanner, proBannerImage, moreAppsImage;
    private RadioGroup group;
    private LoopViewPager parseImageViewPager;
    private ImagePagerAdapter imagePagerAdapter;
    private List<ParseWallpaper> parseWallpapers;
    private RelativeLayout parseWallpaperContainer;
    /**
     * Next page index the auto-advance timer requests; starts at 0 and is kept one past the
     * selected page by the page change listener.
     */
    private int imagePosition = 0;
    /**
     * Non-null only while auto-advance is scheduled; pageSwitcher creates it only when null, and
     * arrow clicks cancel and null it before rescheduling, since a cancelled Timer accepts no new
     * tasks.
     */
    private Timer timer;
    /**
     * Default-speed scroller put back into the pager for arrow moves; timed moves use
     * fixedSpeedScroller instead.
     */
    private Scroller normalScroller;
    private FixedSpeedScroller fixedSpeedScroller;
    private Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Reflective handle to ViewPager's private mScroller field, set in setUpSlides and used by the
     * timer task and both arrows to swap scrollers.
     */
    private Field scroller;
    /**
     * Single listener instances shared by every slide and both arrows rather than created per
     * view.
     */
    private SlidesOnClickListener slidesOnClickListener = new SlidesOnClickListener();
    private OnRightArrowClickListener onRightArrowClickListener = new OnRightArrowClickListener();
    private OnLeftArrowClickListener onLeftArrowClickListener = new OnLeftArrowClickListener();
    private OnImagePageChangeListener onImagePageChangeListener = new OnImagePageChangeListener();

    private FishApplication application;
    SharedPreferences sharedPreferences;
    private Tracker tracker;
    private static final String GOOGLE_ANALYTICS_SCREEN_NAME = "Main Screen";
    public static final String PUBLISHER_PAGE_URL = "market://search?q=pub:exampledev";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);

        application = FishApplication.getInstance();
        normalScroller = new Scroller(this);

        // Config loads in two steps: the locally pinned copy first, so a cached config applies
        // without waiting for the network, then the server copy, which replaces it.
        ParseQuery<ParseConfig> configLocalQuery = ParseQuery.getQuery("Config");
        configLocalQuery.fromLocalDatastore();
        configLocalQuery.findInBackground(new FindCallback<ParseConfig>() {
            @Override
            public void done(final List<ParseConfig> localList, ParseException e) {
                // localList is only read when the query succeeded; an empty cache leaves the
                // application's config as it was.
                if (e == null && !localList.isEmpty()) {
                    application.setParseConfig(localList.get(0));
                }
                ParseQuery<ParseConfig> configRemoteQuery = ParseQuery.getQuery("Config");
                configRemoteQuery.findInBackground(new FindCallback<ParseConfig>() {
                    @Override
                    public void done(List<ParseConfig> remoteList, ParseException e) {
                        if (e == null && !remoteList.isEmpty()) {
                            application.setParseConfig(remoteList.get(0));
                            // The server copy is already applied in memory before pinning, so a
                            // failed unpin or pin only means the next launch starts from the older
                            // cached copy.
                            try {
                                if (localList != null && !localList.isEmpty()) {
                                    localList.get(0).unpin();
                                }
                                remoteList.get(0).pin();
                            } catch (ParseException parseException) {
                                // ignore
                            }
                        }
                    }
                });
            }
        });

        // Wallpapers follow the same cache-then-server order, so setUpSlides may run twice, once
        // per source, and each run rebuilds the adapter from the latest list.
        ParseQuery<ParseWallpaper> wallpaperLocalQuery = ParseQuery.getQuery("Wallpapers");
        wallpaperLocalQuery.fromLocalDatastore();
        wallpaperLocalQuery.findInBackground(new FindCallback<ParseWallpaper>() {
            @Override
            public void done(final List<ParseWallpaper> localList, ParseException e) {
                if (e == null && !localList.isEmpty()) {
                    application.setWallpapers(localList);
                    setUpSlides();
                }
                ParseQuery<ParseWallpaper> wallpaperRemoteQuery = ParseQuery.getQuery("Wallpapers");
                wallpaperRemoteQuery.findInBackground(new FindCallback<ParseWallpaper>() {
                    @Override
                    public void done(final List<ParseWallpaper> remoteList, ParseException e) {
                        if (e == null && !remoteList.isEmpty()) {
                            application.setWallpapers(remoteList);
                            try {
                                // Replacing the pinned set leaves the local datastore holding the
                                // latest server list for the next launch's local query.
                                ParseObject.unpinAll(localList);
                                ParseObject.pinAll(remoteList);
                            } catch (ParseException parseException) {
                                // ignore
                            }
                            setUpSlides();
                        }
                    }
                });
            }
        });

        // Ad SDKs are configured only for non-premium users; onPause and onResume repeat the same
        // check before forwarding lifecycle calls to them.
        if(!application.isPremium()) {
            AdColony.configure(this, "version:1.2.1,store:google", getString(R.string.adcolony_app_id), getString(R.string.adcolony_zone1_key));
            AdColony.addV4VCListener(application.new VideoAdColonyListener());
            UnityAds.init(this,"UNITY_ADS_GAME_ID", application);
        }

        BugSenseHandler.leaveBreadcrumb(getClass().getSimpleName() + "OnCreate()");

        applicationName = getResources().getString(R.string.app_name);

        sceneName = (TextView) findViewById(R.id.settings_main_scene_name);
        sceneImage1 = (ImageView) findViewById(R.id.settings_scene_preview1);
        parseWallpaperContainer = (RelativeLayout) findViewById(R.id.parseWallpaperContainer);
        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        arrowRight.setOnClickListener(onRightArrowClickListener);
        arrowLeft.setOnClickListener(onLeftArrowClickListener);

        // Paired with removeSceneChangeListener in onDestroy, so the application stops calling
        // refresh on this screen once it is destroyed.
        application.addSceneChangeListener(this);


        moreAppsImage = findViewById(R.id.settings_more_apps_banner_preview);
        // Logs the click to analytics, BugSense and Crashlytics before opening the developer's
        // page in the store.
        moreAppsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker tracker = FishApplication.getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Banner")
                        .setAction("Main screen 'More Apps' clicked!")
                        .build());
                BugSenseHandler.sendEvent("More Apps banner clicked!");
                Crashlytics.log("More Apps banner clicked!");

                final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));
                startActivity(intent);
            }
        });

        tracker = FishApplication.getTracker();
        tracker.setScreenName(GOOGLE_ANALYTICS_SCREEN_NAME);

        AppRater.app_launched(this);
    }

    /**
     * Opens a package's store listing through the store app URI; when no activity handles that
     * scheme, it falls back to the store's web page for the same package.
     */
    private void openGooglePlay(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Shows the slider only when the application holds a non-empty wallpaper list; otherwise the
     * container keeps its layout visibility. The pager, its listener and the fixed-speed scroller
     * are created once, on the first call, while the adapter is rebuilt from the current list on
     * every call.
     */
    private void setUpSlides() {
        parseWallpapers = application.getWallpapers();

        if (parseWallpapers!= null && !parseWallpapers.isEmpty()) {

            parseWallpaperContainer.setVisibility(View.VISIBLE);

            if (parseImageViewPager == null) {
                parseImageViewPager = (LoopViewPager) findViewById(R.id.parse_wallpaper_view_pager);
                parseImageViewPager.setOnPageChangeListener(onImagePageChangeListener);
                parseImageViewPager.setOnTouchListener(null);
                fixedSpeedScroller = new FixedSpeedScroller(parseImageViewPager.getContext(), sInterpolator);
            }


            imagePagerAdapter = new ImagePagerAdapter(parseWallpapers);
            parseImageViewPager.setAdapter(imagePagerAdapter);

            // Swap the pager's private scroller so automatic slides use a fixed speed
            try {
                // On a missing field or denied access the error is only printed and setup carries
                // on to start the timer.
                scroller = ViewPager.class.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                scroller.set(parseImageViewPager, fixedSpeedScroller);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Starts auto-advance immediately with a 4 second period; if a timer already exists
            // from an earlier call, pageSwitcher leaves it as it is.
            pageSwitcher(0,4);
        }
    }

    /**
     * Scales by the display density and truncates toward zero: 10 dp at density 1.5 gives 15 px,
     * and 3 dp at density 1.5 gives 4 px from 4.5.
     */
    private int dpToPixels(int dpValue) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dpValue * displayMetrics.density);
    }

    /**
     * Reads the current scene from the application and shows its label and first preview layer, so
     * the scene must have at least one preview layer.
     */
    private void refresh() {
        sceneName.setText(application.getCurrentScene().getLabel());
        List<Integer> layers = application.getCurrentScene().getPreviewLayers();

        Integer layer1 = layers.get(0);
        sceneImage1.setImageResource(layer1);
    }

    /**
     * Records an analytics event, then opens the scene selection screen.
     */
    public void openScenes(View view) {
        Tracker tracker = FishApplication.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Open Screen")
                .setAction("Scenes opened")
                .build());

        Intent intent = new Intent();
        intent.setClass(this, SceneSelectionSettings.class);
        startActivity(intent);
    }

    /**
     * Same pattern as openScenes, logging its own action before opening the scene settings screen.
     */
    public void openSettings(View view) {
        Tracker tracker = FishApplication.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Open Screen")
                .setAction("Settings opened")
                .build());

        Intent intent = new Intent();
        intent.setClass(this, SceneSettings.class);
        startActivity(intent);
    }

    @Override
    public void onSceneChanged() {
        refresh();
    }

    /**
     * On API 16 and up, asks the system to preview this app's wallpaper service directly; if that
     * intent cannot start, or on older versions, fallbackSetLwp opens the generic chooser instead.
     */
    public void openWallpaper(View view) {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= 16) {
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, AquariumWallpaper.class));
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                fallbackSetLwp();
            }
        } else {
            fallbackSetLwp();
        }
    }

    /**
     * Opens the system live wallpaper chooser and names this app in a toast as the entry to pick;
     * if the chooser cannot start either, the toast points to the live wallpaper menu instead.
     */
    private void fallbackSetLwp() {
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

        try {
            startActivityForResult(intent, 1);
            Toast.makeText(this, "\n\nPlease select:\n\n" + applicationName + "\n\n", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(this, "\n\nPlease select:\n\n" + applicationName + "\n\n from Live Wallpaper menu", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the scene name and preview each time the screen becomes visible, in addition to
        // the onSceneChanged callback.
        refresh();
    }

    /**
     * The application keeps its listeners, so this screen leaves them; its slider timer stops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.removeSceneChangeListener(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!application.isPremium()) {
            AdColony.pause();
            application.getVunglePub().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!application.isPremium()) {
            AdColony.resume(this);
            application.getVunglePub().onResume();
            UnityAds.changeActivity(this);
        }
    }

    /**
     * Schedules RemindTask at a fixed rate, turning seconds into milliseconds: pageSwitcher(2, 3)
     * waits 2000 ms, then ticks every 3000 ms. It does nothing when a timer already exists.
     */
    public void pageSwitcher(int delaySeconds, int periodSeconds) {
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new RemindTask(), delaySeconds * 1000, periodSeconds * 1000);
        }
    }

    /**
     * Runs on the Timer's background thread, so the pager work is posted to the UI thread. Before
     * each move it puts back the fixed-speed scroller, which an arrow click may have replaced with
     * the default one.
     */
    private class RemindTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (scroller.get(parseImageViewPager) != fixedSpeedScroller) {
                            scroller.set(parseImageViewPager, fixedSpeedScroller);
                        }
                    } catch (IllegalAccessException e) {
                        //do nothing
                    }
                    if (parseWallpapers.size() != 0) {
                        // onPageSelected sets imagePosition to the page after the one shown, so
                        // each tick moves one page on from the visible page.
                        parseImageViewPager.setCurrentItem(imagePosition++);
                    }
                }
            });
        }
    }

    /**
     * Builds one page per wallpaper; instantiateItem returns the page view itself as the key
     * object, which is why isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<ParseWallpaper> wallpapers;

        private ImagePagerAdapter(List<ParseWallpaper> wallpapers) {
            this.wallpapers = wallpapers;
        }

        @Override
        public int getCount() {
            return wallpapers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = getLayoutInflater().inflate(R.layout.settings_main_view_pager_content, null);

            ImageView wallpapersImage = (ImageView) itemView.findViewById(R.id.parse_wallpaper_image);
            TextView wallpapersTitle = (TextView) itemView.findViewById(R.id.parse_wallpaper_name);

            // Image and title are filled only when the wallpaper has a non-empty image URL;
            // Picasso shows the placeholder while loading and again if the load fails.
            if (wallpapers.size() != 0 && !TextUtils.isEmpty(wallpapers.get(position).getImage())) {
                Picasso
                        .with(MainSettings.this)
                        .load(wallpapers.get(position).getImage())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(wallpapersImage);
                wallpapersTitle.setText(wallpapers.get(position).getName());
            }

            // The tag carries the wallpaper so the shared SlidesOnClickListener can tell which
            // package to open.
            wallpapersImage.setTag(wallpapers.get(position));
            wallpapersImage.setOnClickListener(slidesOnClickListener);

            container.addView(itemView, 0);
            return itemView;
        }

        /**
         * Removes the page view that instantiateItem added to the pager and returned as the key.
         */
        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((LoopViewPager) pager).removeView((View) view);
        }
    }


    /**
     * Arrow clicks act only while auto-advance runs. They cancel the timer and put back the
     * default scroller so the manual move animates at normal speed. They then step one page right
     * and restart auto-advance after 2 seconds with a 3 second period.
     */
    private class OnRightArrowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                try {
                    if (scroller.get(parseImageViewPager) != normalScroller) {
                        scroller.set(parseImageViewPager, normalScroller);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                int currentPage = parseImageViewPager.getCurrentItem();
                int nextPage = currentPage + 1;
                parseImageViewPager.setCurrentItem(nextPage, true);

                pageSwitcher(2,3);
            }
        }
    }

    /**
     * Mirrors the right arrow but steps to the page before the current one.
     */
    private class OnLeftArrowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                try {
                    if (scroller.get(parseImageViewPager) != normalScroller) {
                        scroller.set(parseImageViewPager, normalScroller);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                int currentPage = parseImageViewPager.getCurrentItem();
                int previousPage = currentPage - 1;
                parseImageViewPager.setCurrentItem(previousPage, true);

                pageSwitcher(2,3);
            }
        }
    }


    private class OnImagePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps imagePosition one page past the one shown, in step with swipes and arrow moves, so
         * auto-advance continues from the visible page.
         */
        @Override
        public void onPageSelected(int position) {
            imagePosition = position + 1;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Reads the wallpaper from the clicked image's tag, opens its store listing and records the
     * package name in an analytics event.
     */
    private class SlidesOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ParseWallpaper wallpaper = (ParseWallpaper) view.getTag();
            openGooglePlay(wallpaper.getPackageName());
            Tracker tracker = FishApplication.getTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Cross-promotion")
                    .setAction("Main menu. navigated to " + wallpaper.getPackageName())
                    .build());
        }
    }
}
