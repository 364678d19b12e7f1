/*
 * Exercises MainSettings, its cross-promotion slider and SceneSettings under Robolectric, with the
 * FishApplication singleton as shared state. Slider data comes from ParseWallpaper records pinned
 * to the local Parse store or, when that cache cannot be read, from a local HttpServer. The tests
 * idle the main looper until the slider container becomes visible. Other tests check that a scene
 * change reaches the open main screen and survives a restart, that destroyed screens stop
 * listening and cancel the slider timer, which intents the buttons start, and that the
 * high-resolution toggle is stored. tearDown resets Parse after each test.
 */
package com.jalsario.planets.application;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsario.planets.TestSupport;
import com.jalsario.planets.wallpaper.HeadlessHost;
import com.model.SceneInfo;
import com.parse.ParseObject;
import com.parse.ParseReset;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velrilio.live.wallpaper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its cross-promotion slider and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        // Clears Parse state so that records pinned in one test do not appear in the next.
        ParseReset.reset();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageResource(android.app.Activity activity, int id) {
        // Compares resource ids rather than drawables, because the shadow records which resource
        // id the ImageView's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenFollowsTheCurrentSceneWhichIsRestoredAtStart() throws Exception {
        MainSettings main = Robolectric.buildActivity(MainSettings.class).setup().get();
        // At a fresh start the current scene is Planets.
        assertEquals("Planets", text(main, R.id.settings_main_scene_name));
        assertEquals(R.drawable.preview_planets, imageResource(main, R.id.settings_scene_preview1));

        FishApplication application = FishApplication.getInstance();
        // Index 2 in getScenes is Nebula, after Planets and Saturn.
        SceneInfo nebula = application.getScenes().get(2);
        // The same activity instance is checked afterwards without being recreated, so changeScene
        // must notify the open screen directly.
        application.changeScene(nebula);
        assertEquals("Nebula", text(main, R.id.settings_main_scene_name));
        assertEquals(R.drawable.preview_nebula, imageResource(main, R.id.settings_scene_preview1));

        // A new FishApplication built over the same stored data must restore Nebula, which shows
        // that the choice was persisted.
        assertEquals(nebula, TestSupport.restartApplication().getCurrentScene());
    }

    @Test
    public void sliderShowsCachedRecordsLoopsAndOpensTheirStorePages() throws Exception {
        // Pinning stores the records in the local Parse store, where the slider looks first.
        ParseObject.pinAll(Arrays.asList(SceneListTest.wallpaper("Aurora"), SceneListTest.wallpaper("Ocean")));

        MainSettings main = Robolectric.buildActivity(MainSettings.class).setup().get();
        // The records arrive asynchronously on the main looper, and the slider container stays
        // hidden until then.
        idleUntilSlides(main);
        ViewPager pager = (ViewPager) main.findViewById(R.id.parse_wallpaper_view_pager);
        // The count equals the number of records, 2, even though the arrows wrap around.
        assertEquals(2, pager.getAdapter().getCount());
        String titles = "";
        // The order of the pager's children is not fixed, so the titles are checked with contains
        // rather than by position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles += ((TextView) pager.getChildAt(i).findViewById(R.id.parse_wallpaper_name)).getText() + ";";
        }
        assertTrue(titles, titles.contains("Aurora;") && titles.contains("Ocean;"));

        // The start page is read rather than assumed. For example, from 0 a right click gives
        // (0+1)%2 = 1, a second right click wraps back to 0, and two left clicks return to 0.
        int start = pager.getCurrentItem();
        main.findViewById(R.id.arrow_right).performClick();
        assertEquals((start + 1) % 2, pager.getCurrentItem());
        main.findViewById(R.id.arrow_right).performClick();
        assertEquals(start, pager.getCurrentItem());
        main.findViewById(R.id.arrow_left).performClick();
        main.findViewById(R.id.arrow_left).performClick();
        assertEquals(start, pager.getCurrentItem());

        View image = pager.getChildAt(0).findViewById(R.id.parse_wallpaper_image);
        // The image's tag holds its ParseWallpaper, and the click must open the store details URI
        // built from that record's package name.
        image.performClick();
        assertEquals("market://details?id=" + ((ParseWallpaper) image.getTag()).getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Idles up to 200 times, 50 ms apart, until the slider container is visible, and fails if it
     * never is.
     */
    private static void idleUntilSlides(final MainSettings main) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.parseWallpaperContainer).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void remoteRecordsLoadWhenTheCacheCannotBeRead() throws Exception {
        // parse_server_url points at this port; each class answers with one record.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 1337), 0);
        server.createContext("/parse/classes/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Requests for the Config class get a record with bannerPositions [1]; requests
                // for any other class get one wallpaper named Remote.
                String record = exchange.getRequestURI().getPath().endsWith("Config")
                        ? "{\"objectId\":\"c1\",\"bannerPositions\":[1]}"
                        : "{\"objectId\":\"w1\",\"name\":\"Remote\",\"packageName\":\"com.example.remote\","
                        + "\"image\":{\"__type\":\"File\",\"name\":\"r.png\",\"url\":\"http://localhost:1/r.png\"}}";
                // Wraps the record in the results array of a Parse query response.
                byte[] body = ("{\"results\":[" + record + "]}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            // Cached rows that cannot be read make both local queries fail at the next start.
            ParseObject.pinAll(Arrays.asList(SceneListTest.wallpaper("Cached"), ParseObject.create(ParseConfig.class)));
            SQLiteDatabase store = SQLiteDatabase.openDatabase(
                    RuntimeEnvironment.getApplication().getDatabasePath("ParseOfflineStore").getPath(), null, 0);
            // Overwriting json with a lone brace makes every cached row of both classes
            // unparseable.
            store.execSQL("UPDATE ParseObjects SET json = '{' WHERE className IN ('Config', 'Wallpapers')");
            store.close();
            // The restart runs onCreate again over the broken cache, so both the config and the
            // wallpapers must come from the server.
            FishApplication application = TestSupport.restartApplication();

            MainSettings main = Robolectric.buildActivity(MainSettings.class).setup().get();
            idleUntilSlides(main);
            ViewPager pager = (ViewPager) main.findViewById(R.id.parse_wallpaper_view_pager);
            // Only the remote record appears; the unreadable cached one is not among them.
            assertEquals(1, pager.getAdapter().getCount());
            assertEquals("Remote", ((ParseWallpaper) pager.getChildAt(0).findViewById(R.id.parse_wallpaper_image).getTag()).getName());
            // The banner positions can only be [1] if the config came from the server.
            assertEquals(Arrays.asList(1), application.getParseConfig().getBannerPositions());
        } finally {
            // Stopped in finally so that a failed assertion does not leave port 1337 bound for
            // later tests.
            server.stop(0);
        }
    }

    @Test
    public void destroyedScreensStopListeningAndTheSliderStops() throws Exception {
        ParseObject.pinAll(Arrays.asList(SceneListTest.wallpaper("Aurora")));
        // The controllers are kept so that the activities can be taken through pause, stop and
        // destroy.
        ActivityController<MainSettings> mainScreen = Robolectric.buildActivity(MainSettings.class).setup();
        MainSettings main = mainScreen.get();
        idleUntilSlides(main);
        ActivityController<SceneSelectionSettings> list = Robolectric.buildActivity(SceneSelectionSettings.class).setup();
        // A one-element array lets the anonymous observer increment a counter that the test reads
        // afterwards.
        final int[] listRefreshes = {0};
        ((ListView) list.get().findViewById(R.id.scenes_container)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                listRefreshes[0]++;
            }
        });
        // Once destroyed, both screens must have stopped listening to the application's scene
        // changes.
        mainScreen.pause().stop().destroy();
        list.pause().stop().destroy();

        FishApplication application = FishApplication.getInstance();
        application.changeScene(application.getScenes().get(2));
        // The name stays Planets because the destroyed main screen no longer receives the change
        // to Nebula.
        assertEquals("Planets", text(main, R.id.settings_main_scene_name));
        // Zero refreshes shows that the destroyed list's adapter was not told about the change
        // either.
        assertEquals(0, listRefreshes[0]);
        Timer timer = HeadlessHost.field(main, "timer");
        try {
            // Timer.schedule throws IllegalStateException once the timer has been cancelled, so a
            // successful schedule means the slider's timer is still running.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the slider's timer still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled timer takes no task
        }
    }

    @Test
    public void sliderStaysHiddenWithoutRecords() throws Exception {
        MainSettings main = Robolectric.buildActivity(MainSettings.class).setup().get();
        // Idles ten times, 50 ms apart (about half a second), to give any asynchronous load time
        // to finish before the check.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // No records are pinned and no server is started, so the container must stay GONE.
        assertEquals(View.GONE, main.findViewById(R.id.parseWallpaperContainer).getVisibility());
    }

    @Test
    public void buttonsOpenTheirScreensAndThePreviewWithItsFallback() {
        MainSettings main = Robolectric.buildActivity(MainSettings.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        main.openScenes(null);
        assertEquals(SceneSelectionSettings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.openSettings(null);
        assertEquals(SceneSettings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.openWallpaper(null);
        // openWallpaper starts the change-live-wallpaper action for a result with request code 1.
        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.intent.getAction());
        assertEquals(1, preview.requestCode);

        // With no activity for the preview, the chooser opens and a toast names the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, only intents that resolve can start. Registering a resolver
        // for the chooser action alone leaves the preview action unresolved, so openWallpaper must
        // fall back to the chooser.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new android.content.pm.ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
        main.openWallpaper(null);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadow.getNextStartedActivityForResult().intent.getAction());
        // The toast text is matched exactly, including its blank lines.
        assertEquals("\n\nPlease select:\n\nPlanets Live Wallpaper\n\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsToggleStoresHighResolution() throws Exception {
        SceneSettings settings = Robolectric.buildActivity(SceneSettings.class).setup().get();
        // At a fresh start the settings screen names the current scene, Planets.
        assertEquals("Planets", text(settings, R.id.settings_scene_name));
        ToggleButton highRes = (ToggleButton) settings.findViewById(R.id.settings_scene_toggle_highres);
        // High resolution is off by default.
        assertFalse(highRes.isChecked());
        highRes.performClick();
        // The screen's second toggle, scene_item_toggle_hd, must follow the same state.
        assertTrue(((ToggleButton) settings.findViewById(R.id.scene_item_toggle_hd)).isChecked());
        assertTrue(FishApplication.getInstance().isHighRes());

        // A new SceneSettings must read the stored value back, and the restart then confirms that
        // the value was persisted.
        SceneSettings again = Robolectric.buildActivity(SceneSettings.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.settings_scene_toggle_highres)).isChecked());
        assertTrue(TestSupport.restartApplication().isHighRes());

        // From SceneSettings, openSettings leads to the scene list, not back to the settings
        // screen.
        again.openSettings(null);
        assertEquals(SceneSelectionSettings.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
