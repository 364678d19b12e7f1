/*
 * Shows the current scene's label, its first preview layer and the high-resolution setting, all
 * read from FishApplication. Flipping the high-res toggle sends an analytics event, leaves a
 * crash-report breadcrumb, mirrors the new state onto the HD toggle and writes it back with
 * setHighRes. AdColony is paused and resumed with the activity only for non-premium users.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.unity3d.ads.android.UnityAds;
import com.velrilio.live.wallpaper.R;

import java.util.List;

public class SceneSettings extends Activity {

	private static final String GOOGLE_ANALYTICS_SCREEN_NAME = "Scene Settings Screen";

	private FishApplication application;
	private Tracker tracker;

	private RadioGroup group;

	private TextView sceneName;
	private ImageView sceneImage1;
    ToggleButton toggleHd;
    private ToggleButton highresButton;
	SharedPreferences sharedPreferences;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

        BugSenseHandler.leaveBreadcrumb(getClass().getSimpleName() + "OnCreate()");


        tracker = FishApplication.getTracker();
		tracker.setScreenName(GOOGLE_ANALYTICS_SCREEN_NAME);

		application = FishApplication.getInstance();

		// create views
		sceneName = (TextView) findViewById(R.id.settings_scene_name);

		sceneImage1 = (ImageView) findViewById(R.id.settings_scene_preview1);

		// The HD toggle is disabled because it only mirrors the high-res setting and is driven
		// from code.
		toggleHd = (ToggleButton) findViewById(R.id.scene_item_toggle_hd);
		toggleHd.setEnabled(false);

		highresButton = (ToggleButton) findViewById(R.id.settings_scene_toggle_highres);
		// refresh() runs before the listener is attached, so setting the toggle from stored state
		// does not count as a user change or call setHighRes.
		refresh();

        highresButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker tracker = FishApplication.getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Scene settings change")
                        .setAction("Scene settings changed. Scene="+application.getCurrentScene().getName()+"  Setting: highres=" + isChecked)
                        .build());
                BugSenseHandler.leaveBreadcrumb("Scene settings changed. Scene="+application.getCurrentScene().getName()+"  Setting: highres=" + isChecked);
                // Keeps the read-only HD toggle in step with the one the user touched.
                toggleHd.setChecked(isChecked);
                application.setHighRes(isChecked);
            }
        });
	}

	/**
	 * Reads from the current scene each time it runs. The scene's preview layer list must hold at
	 * least one entry, because index 0 is read without a check.
	 */
	private void refresh() {
		sceneName.setText(application.getCurrentScene().getLabel());

		List<Integer> layers = application.getCurrentScene().getPreviewLayers();
		
		sceneImage1.setImageResource(layers.get(0));
		
        highresButton.setChecked(application.isHighRes());
        toggleHd.setChecked(application.isHighRes());
	}

	/**
	 * Opens the scene list screen on top of this one.
	 */
	public void openScenes(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SceneSelectionSettings.class);
		startActivity(intent);		
	}

	public void openSettings(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SceneSelectionSettings.class);
		startActivity(intent);		
	}

    @Override
    public void onPause() {
        // The ad pause is skipped for premium users, matching the check in onResume.
        super.onPause();
        if (!application.isPremium()) {
            AdColony.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!application.isPremium()) {
            AdColony.resume(this);
            UnityAds.changeActivity(this);
        }
    }
}
