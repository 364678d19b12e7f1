/*
 * Checks the scene selection list. It covers which single control each row shows for a scene's
 * state, where cross-promotion wallpapers are inserted by banner positions, the landscape adapter
 * that pairs scenes in rows, and the toggle, buy and unlock flows. The row and control helpers are
 * shared with the other tests: row builds a view for a position, and control asserts that exactly
 * one of six controls is visible and names it. State lives in the FishApplication singleton
 * (purchases, downloads, unlocks), and tearDown resets Parse between tests.
 */
package com.jalsario.planets.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalsario.planets.TestSupport;
import com.jalsario.planets.application.ui.SceneSelectionAdapter;
import com.jalsario.planets.application.ui.SceneSelectionLandscapeAdapter;
import com.jalsario.planets.wallpaper.HeadlessHost;
import com.jirbo.adcolony.AdColony;
import com.parse.ParseObject;
import com.parse.ParseReset;
import com.velrilio.live.wallpaper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scene list: one control per row, select, buy, unlock, install, banner positions. */
@RunWith(RobolectricTestRunner.class)
public class SceneListTest {
    /**
     * List positions of the three built-in scenes when no wallpapers are inserted.
     */
    private static final int PLANETS = 0, SATURN = 1, NEBULA = 2;

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    private static SceneSelectionSettings open() {
        return Robolectric.buildActivity(SceneSelectionSettings.class).setup().get();
    }

    public static View row(SceneSelectionSettings list, int position) {
        ListView view = (ListView) list.findViewById(R.id.scenes_container);
        // A null convertView asks the adapter for a new view, so each call reflects the state at
        // that moment; rows built earlier are not rebuilt.
        return view.getAdapter().getView(position, null, view);
    }

    /** The one visible control of a row; a download button also gives its text. */
    public static String control(View row) {
        // names and ids are parallel arrays. Index 3 is the download button, whose label tells
        // Download from Update.
        String[] names = {"toggle", "buy", "unlock", "download", "install", "progress"};
        int[] ids = {R.id.scene_item_toggle, R.id.scene_item_buy_button, R.id.scene_item_unlock_button,
                R.id.scene_item_download_button, R.id.scene_item_install_button, R.id.scene_item_progress};
        List<String> visible = new ArrayList<String>();
        for (int i = 0; i < ids.length; i++) {
            View control = row.findViewById(ids[i]);
            if (control.getVisibility() == View.VISIBLE) {
                visible.add(names[i] + (i == 3 ? ":" + ((TextView) control).getText() : ""));
            }
        }
        // Unless exactly one control is visible, the test fails with the visible list as its
        // message, for example [toggle, buy].
        assertEquals(visible.toString(), 1, visible.size());
        return visible.get(0);
    }

    static ParseWallpaper wallpaper(String name) {
        // Builds an unsaved ParseWallpaper with the given name, a package name derived from it,
        // and an image file whose URL is also derived from the name.
        ParseWallpaper wallpaper = ParseObject.create(ParseWallpaper.class);
        wallpaper.put("name", name);
        wallpaper.put("packageName", "com.example." + name);
        wallpaper.put("image", ParseReset.file(name + ".png", "http://localhost:1/" + name + ".png"));
        return wallpaper;
    }

    private static void bannerConfig(Integer... positions) {
        ParseConfig config = ParseObject.create(ParseConfig.class);
        config.put("bannerPositions", Arrays.asList(positions));
        // Sets the config on the application directly, without a Parse query.
        FishApplication.getInstance().setParseConfig(config);
    }

    @Test
    public void eachSceneRowShowsOneControlByState() {
        FishApplication application = FishApplication.getInstance();
        // Billing answers on the main thread; until then a sold scene waits.
        SceneSelectionSettings unstarted = Robolectric.buildActivity(SceneSelectionSettings.class).get();
        // The activity is built but not started, so billing has not answered yet.
        SceneSelectionAdapter early = new SceneSelectionAdapter(unstarted);
        assertFalse(application.isBillingOk());
        // Until billing is ready, Saturn, a paid scene, shows progress.
        assertEquals("progress", control(early.getView(SATURN, null, new FrameLayout(unstarted))));

        // After the full lifecycle has run, the rows show their real states: Planets toggles,
        // Saturn is for sale, and Nebula can be unlocked.
        SceneSelectionSettings list = open();
        assertEquals("toggle", control(row(list, PLANETS)));
        assertEquals("buy", control(row(list, SATURN)));
        assertEquals("unlock", control(row(list, NEBULA)));

        // Each step changes the live state and builds the row again. Purchased gives Download,
        // downloading gives progress, a stored version of 0 gives Update, and version 1 gives the
        // toggle.
        application.getCurrentPurchases().add("saturn");
        assertEquals("download:Download", control(row(list, SATURN)));
        application.getCurrentlyDownloadingFiles().add("saturn");
        assertEquals("progress", control(row(list, SATURN)));
        application.getDownloadedFiles().put("saturn", 0);
        assertEquals("download:Update", control(row(list, SATURN)));
        application.getDownloadedFiles().put("saturn", 1);
        assertEquals("toggle", control(row(list, SATURN)));
    }

    @Test
    public void wallpapersGoAtTheConfigsBannerPositions() {
        FishApplication.getInstance().setWallpapers(Arrays.asList(wallpaper("w0"), wallpaper("w1"), wallpaper("w2")));
        // With three wallpapers and positions 3, 1, 1, 9, the list has 5 rows: w0 lands at row 1
        // and w1 at row 3, the repeated 1 and the 9, past the five rows, add nothing, and w2 is
        // not shown.
        bannerConfig(3, 1, 1, 9);
        SceneSelectionSettings list = open();
        ListAdapter adapter = ((ListView) list.findViewById(R.id.scenes_container)).getAdapter();
        assertEquals(5, adapter.getCount());
        String titles = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(list, i);
            titles += ((TextView) row.findViewById(R.id.scene_item_title)).getText() + ":" + control(row) + " ";
        }
        assertEquals("Planets:toggle w0:install Saturn:buy w1:install Nebula:unlock ", titles);

        // Row 1 is now w0, whose install button must open the store page for package
        // com.example.w0.
        row(list, 1).findViewById(R.id.scene_item_install_button).performClick();
        assertEquals("market://details?id=com.example.w0", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void landscapeListPairsItemsAndLeavesAnOddLastCellBlank() {
        SceneSelectionSettings list = open();
        ListView view = (ListView) list.findViewById(R.id.scenes_container);
        assertTrue(view.getAdapter() instanceof SceneSelectionLandscapeAdapter);
        // Three scenes in pairs give two rows: Planets with Saturn, then Nebula with an empty
        // right cell.
        assertEquals(2, view.getAdapter().getCount());
        View first = view.getAdapter().getView(0, null, view);
        ViewGroup right = (ViewGroup) first.findViewById(R.id.row_item2);
        assertEquals("Saturn", ((TextView) right.findViewById(R.id.scene_item_title)).getText().toString());
        View last = view.getAdapter().getView(1, null, view);
        // The odd last cell has no title view at all, not an empty title.
        assertNull(last.findViewById(R.id.row_item2).findViewById(R.id.scene_item_title));
    }

    @Test
    public void reboundRowsKeepOneToggleEach() {
        SceneSelectionSettings list = open();
        FrameLayout parent = new FrameLayout(list);
        // Each adapter is driven the same way: one new row, then three rebinds that reuse it as
        // the convertView.
        BaseAdapter[] adapters = {new SceneSelectionAdapter(list), new SceneSelectionLandscapeAdapter(list)};
        for (BaseAdapter adapter : adapters) {
            View row = adapter.getView(0, null, parent);
            for (int i = 0; i < 3; i++) {
                row = adapter.getView(0, row, parent);
            }
            // Reads the adapter's toggles field; reused rows must not add entries to it.
            List<?> toggles = HeadlessHost.field(adapter, "toggles");
            // A landscape row holds two scenes.
            assertEquals(adapter instanceof SceneSelectionLandscapeAdapter ? 2 : 1, toggles.size());
        }
    }

    @Test
    public void togglingASceneMakesItCurrentAndUnchecksTheOthers() {
        FishApplication application = FishApplication.getInstance();
        application.getCurrentPurchases().add("saturn");
        // Version 1 marks saturn as downloaded and current, so its row shows a toggle.
        application.getDownloadedFiles().put("saturn", 1);
        SceneSelectionSettings list = open();
        ToggleButton planets = (ToggleButton) row(list, PLANETS).findViewById(R.id.scene_item_toggle);
        ToggleButton saturn = (ToggleButton) row(list, SATURN).findViewById(R.id.scene_item_toggle);
        // The current scene's toggle is checked and disabled, so it cannot be switched off
        // directly.
        assertTrue(planets.isChecked() && !planets.isEnabled());

        saturn.performClick();
        assertEquals("saturn", application.getCurrentScene().getName());
        assertTrue(saturn.isChecked() && !saturn.isEnabled());
        // These rows were built before the click and are checked without being rebuilt, so the
        // adapter must update toggles it has already handed out.
        assertTrue(!planets.isChecked() && planets.isEnabled());
    }

    @Test
    public void buyEndsUnpaidUnlessTheStoreWasPaid() {
        SceneSelectionSettings list = open();
        // With no purchase recorded in the billing helper, the buy flow ends unpaid and the row
        // stays at Buy.
        row(list, SATURN).findViewById(R.id.scene_item_buy_button).performClick();
        assertEquals("buy", control(row(list, SATURN)));
        assertFalse(FishApplication.getInstance().getCurrentPurchases().contains("saturn"));

        // addPurchase lets the next buy succeed, after which the row offers Download.
        FishApplication.getInstance().getIABHelper().addPurchase("saturn");
        row(list, SATURN).findViewById(R.id.scene_item_buy_button).performClick();
        assertEquals("download:Download", control(row(list, SATURN)));
    }

    @Test
    public void unlockAsksFirstAndOnlyARewardUnlocks() throws Exception {
        // The main screen registers the reward listener, as when the list is opened from it.
        Robolectric.buildActivity(MainSettings.class).setup();
        SceneSelectionSettings list = open();
        row(list, NEBULA).findViewById(R.id.scene_item_unlock_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer closes the dialog without starting the ad, and the reward that
        // follows must not unlock Nebula.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        AdColony.notifyReward(true);
        assertEquals("unlock", control(row(list, NEBULA)));

        row(list, NEBULA).findViewById(R.id.scene_item_unlock_button).performClick();
        // The positive answer starts the ad, but the row stays at Unlock until a reward is
        // reported.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unlock", control(row(list, NEBULA)));
        // A false reward unlocks nothing; only notifyReward(true) after the positive answer
        // unlocks the scene.
        AdColony.notifyReward(false);
        assertEquals("unlock", control(row(list, NEBULA)));
        AdColony.notifyReward(true);
        // Once unlocked, Nebula offers Download in the same way as a bought scene.
        assertEquals("download:Download", control(row(list, NEBULA)));
        // The unlock must be stored, since it is read back from a restarted application.
        assertTrue(TestSupport.restartApplication().getCurrentlyUnlockedItems().contains("nebula"));
    }
}
