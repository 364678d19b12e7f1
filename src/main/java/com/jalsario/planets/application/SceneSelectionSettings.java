/*
 * Lists the wallpaper scenes in a ListView and shows, for each one, the action the user can take
 * next: select it, buy it, unlock it, download it, or wait for it. In onCreate the activity
 * registers itself with the shared FishApplication as both a scene-change listener and a billing
 * listener, and onDestroy removes both. Every callback it overrides (scene change, inventory,
 * purchase, purchase failure, download) ends in refresh(), so the list is redrawn from the
 * application's current state. refresh() picks one of two adapters from the screen size and
 * orientation. Ad SDKs are paused and resumed with the activity only for non-premium users.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.model.SceneInfo;
import com.jalsario.planets.application.ui.SceneSelectionAdapter;
import com.jalsario.planets.application.ui.SceneSelectionLandscapeAdapter;
import com.unity3d.ads.android.UnityAds;
import com.velrilio.live.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to FishApplication for both scene and billing events, so any change in store, unlock or
 * download state leads back to refresh().
 */
public class SceneSelectionSettings extends Activity implements SceneChangeListener, FishBillingListener {

    private static final String GOOGLE_ANALYTICS_SCREEN_NAME = "Scenes Screen";
    private static final int BIG_SCREEN_COLUMNS_COUNT = 2;

	private static final String TAG = SceneSelectionSettings.class.getName();

	private FishApplication application;
	private Tracker tracker;

	private RadioGroup group;

	/**
	 * One listener instance is shared by every scene toggle. The toggles list collects those
	 * buttons so the listener can keep exactly one of them checked.
	 */
	private SceneSelectionListener sceneSelectionListener = new SceneSelectionListener();
	private List<ToggleButton> toggles = new ArrayList<ToggleButton>();
	SharedPreferences sharedPreferences;
    private BuyClickListener buyClickListener;
    private UnlockClickListener unlockClickListener;
    private ListView container;
    private SceneSelectionAdapter adapter;
    private SceneSelectionLandscapeAdapter landscapeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_scene_selection);

        BugSenseHandler.leaveBreadcrumb(getClass().getSimpleName() + "OnCreate()");


        // The screen name is set on the shared tracker, so later hits sent through it carry this
        // screen's name.
        tracker = FishApplication.getTracker();
		tracker.setScreenName(GOOGLE_ANALYTICS_SCREEN_NAME);

		application = FishApplication.getInstance();
		// These registrations are undone in onDestroy.
		application.addSceneChangeListener(this);
		application.addFishBillingListener(this);

		container = (ListView) findViewById(R.id.scenes_container);

        // Both click listeners are created before refresh() so the fields are already set when
        // createItemView attaches them to rows.
        buyClickListener = new BuyClickListener(this);
        unlockClickListener = new UnlockClickListener(this);
		refresh();
	}

    /**
     * Chooses the two-column landscape adapter only on an xlarge screen that is not in portrait.
     * For example, an xlarge tablet held sideways gets SceneSelectionLandscapeAdapter, while a
     * phone in any orientation, or the same tablet upright, gets SceneSelectionAdapter. A new
     * adapter is built only when the other kind is active; otherwise notifyDataSetChanged redraws
     * the rows from current state. The unused adapter is nulled so that a later switch back builds
     * a fresh one instead of notifying one that is no longer attached.
     */
    void refresh() {
        if (isBigScreen() && !isPortrait()) {
            if (landscapeAdapter == null) {
                landscapeAdapter = new SceneSelectionLandscapeAdapter(this);
                container.setAdapter(landscapeAdapter);
                adapter = null;
            } else {
                landscapeAdapter.notifyDataSetChanged();
            }
        } else {
            if (adapter == null) {
                adapter = new SceneSelectionAdapter(this);
                container.setAdapter(adapter);
                landscapeAdapter = null;
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

	private void refresh_old() {
        container.removeAllViews();

		toggles.clear();

        LinearLayout rowContainer = null;

		LayoutInflater layoutInflater = getLayoutInflater();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 30;
        LinearLayout.LayoutParams rowItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        rowItemLayoutParams.rightMargin = 30;
        LinearLayout.LayoutParams rowItemLastLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);


        if (isBigScreen() && !isPortrait()) {
            for (int i = 0; i < application.getScenes().size(); i++) {
                SceneInfo currentScene = application.getScenes().get(i);
                if (!application.isPremium() && i == 2) {
                    View v = createBannerView(layoutInflater);
                    container.addView(v, lp);
                }
                if (rowContainer == null) {
                    rowContainer = new LinearLayout(this);
                }
                View currentSceneItem = createItemView(layoutInflater, currentScene);
                if ((i+1) % 2 == 0) {
                    rowContainer.addView(currentSceneItem, rowItemLastLayoutParams);
                    rowContainer.setLayoutParams(lp);
                    container.addView(rowContainer);
                    rowContainer = new LinearLayout(this);
                } else {
                    rowContainer.addView(currentSceneItem, rowItemLayoutParams);
                }
            }
            if (rowContainer != null && rowContainer.getChildCount() > 0) {
                if (rowContainer.getChildCount() < 2) {
                    rowContainer.addView(new View(this), rowItemLastLayoutParams);
                }

                rowContainer.setLayoutParams(lp);
                container.addView(rowContainer);
            }
        } else {
            for (int i = 0; i < application.getScenes().size(); i++) {
                SceneInfo currentScene = application.getScenes().get(i);
                if (!application.isPremium() && i == 2) {
                    View v = createBannerView(layoutInflater);
                    container.addView(v, lp);
                }
                View currentSceneItem = createItemView(layoutInflater, currentScene);
                container.addView(currentSceneItem, lp);
            }
        }
	}

    /**
     * Inflates the promotional row. Its button opens a store page through an ACTION_VIEW intent
     * and logs the click to both crash-reporting services first.
     */
    private View createBannerView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.scene_selection_pro_banner_item, null);
        TextView oldPrice = (TextView) view.findViewById(R.id.banner_item_old_price);
        View button = view.findViewById(R.id.banner_item_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BugSenseHandler.sendEvent("new Pro-banner clicked!");
                Crashlytics.log("new Pro-banner clicked!");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalsario.fishes.pro.wallpaper"));
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Builds one scene row. The unlock, download and buy buttons carry the scene's product id as
     * their tag, so the single shared click listeners can tell which item was clicked. The toggle
     * carries the SceneInfo itself for SceneSelectionListener.
     */
    private View createItemView(LayoutInflater layoutInflater, SceneInfo scene) {
        View currentSceneItem = layoutInflater.inflate(R.layout.scene_selection_item, null);
        TextView title = (TextView) currentSceneItem.findViewById(R.id.scene_item_title);
        ImageView imageLayer1 = (ImageView) currentSceneItem.findViewById(R.id.scene_item_scene_preview1);
        ImageView newbadge = (ImageView) currentSceneItem.findViewById(R.id.scene_item_scene_new_badge);
        ImageView freebadge = (ImageView) currentSceneItem.findViewById(R.id.scene_item_scene_free_badge);
        ToggleButton toggle = (ToggleButton) currentSceneItem.findViewById(R.id.scene_item_toggle);
        Button unlockButton = (Button) currentSceneItem.findViewById(R.id.scene_item_unlock_button);
        unlockButton.setTag(scene.getProductId());
        unlockButton.setOnClickListener(unlockClickListener);
        Button downloadButton = (Button) currentSceneItem.findViewById(R.id.scene_item_download_button);
        downloadButton.setTag(scene.getProductId());
        Button buyButton = (Button) currentSceneItem.findViewById(R.id.scene_item_buy_button);
        buyButton.setTag(scene.getProductId());
        buyButton.setOnClickListener(buyClickListener);
        ProgressBar progress = (ProgressBar) currentSceneItem.findViewById(R.id.scene_item_progress);

        // This runs before the badges and the toggle state are set, so the row's action controls
        // are settled first.
        configureButtons(scene, toggle, buyButton, progress, downloadButton, unlockButton);

        Log.e("!!!!!!!!!!!!", title.toString());
        title.setText(scene.getLabel());
        imageLayer1.setImageResource(scene.getPreviewLayers().get(0));
        newbadge.setVisibility(scene.isNew() ? View.VISIBLE : View.GONE);
        freebadge.setVisibility(scene.isUnlockable() ? View.VISIBLE : View.GONE);
        // Premium users never see the free badge, even for an unlockable scene.
        if (application.isPremium()) {
            freebadge.setVisibility(View.GONE);
        }
        toggle.setTag(scene);
        // The current scene's toggle is checked and disabled so it cannot be unchecked. Because
        // this happens before the listener is attached, it does not fire changeScene.
        if (scene.equals(application.getCurrentScene())) {
            toggle.setChecked(true);
            toggle.setEnabled(false);
        }

        toggle.setOnCheckedChangeListener(sceneSelectionListener);
        // Each built row adds its toggle to the list, so the list holds one toggle per row built.
        toggles.add(toggle);
        return currentSceneItem;
    }

    /**
     * The mask keeps only the size bits of screenLayout. Only XLARGE counts as big, so a LARGE
     * screen still uses the single-column layout.
     */
    private boolean isBigScreen() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Hides all five controls, then shows exactly one. A scene with a null product id always gets
     * the on/off toggle. Premium users skip the purchase checks. A downloaded entry whose map
     * value is below 1 shows "update", one at 1 or above shows the toggle, one being downloaded
     * shows progress, and anything else shows "download". Non-premium unlockable scenes show
     * unlock until unlocked. Non-premium paid scenes show progress until billing is ready, then
     * buy until purchased, then the same download logic as premium.
     */
    private void configureButtons(SceneInfo sceneInfo, ToggleButton onOffButton, Button buyButton, ProgressBar progress, Button downloadButton, Button unlockButton) {
        onOffButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        String sceneProductId = sceneInfo.getProductId();
        if (sceneProductId == null) {
            onOffButton.setVisibility(View.VISIBLE);
        } else {
            if (application.isPremium()) {
                if (application.getDownloadedFiles().containsKey(sceneProductId)) {
                    // The value stored for the product id decides the control. For example, a
                    // value of 0 shows the update text, while 1 shows the toggle.
                    if (application.getDownloadedFiles().get(sceneProductId)<1) {
                        downloadButton.setText(R.string.button_update_text);
                        downloadButton.setVisibility(View.VISIBLE);
                    } else {
                        onOffButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(application.getCurrentlyDownloadingFiles().contains(sceneProductId)) {
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setText(R.string.button_download_text);
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (sceneInfo.isUnlockable()) {
                    // For an unlocked scene, any entry in the downloaded map is enough to show the
                    // toggle. The value check used in the other branches is not made here.
                    if (application.getCurrentlyUnlockedItems().contains(sceneProductId)) {
                        if (application.getDownloadedFiles().containsKey(sceneProductId)) {
                            onOffButton.setVisibility(View.VISIBLE);
                        } else {
                            if(application.getCurrentlyDownloadingFiles().contains(sceneProductId)) {
                                progress.setVisibility(View.VISIBLE);
                            } else {
                                // No text is set here, so the button keeps whatever text its
                                // layout or an earlier setText gave it.
                                downloadButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        unlockButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Until billing is ready, a spinner stands in for the buy and download
                    // controls, because getCurrentPurchases cannot yet be relied on.
                    if (!application.isBillingOk()) {
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        if (application.getCurrentPurchases().contains(sceneProductId)) {
                            if (application.getDownloadedFiles().containsKey(sceneProductId)) {
                                if (application.getDownloadedFiles().get(sceneProductId)<1) {
                                    downloadButton.setText(R.string.button_update_text);
                                    downloadButton.setVisibility(View.VISIBLE);
                                } else {
                                    onOffButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(application.getCurrentlyDownloadingFiles().contains(sceneProductId)) {
                                    progress.setVisibility(View.VISIBLE);
                                } else {
                                    downloadButton.setText(R.string.button_download_text);
                                    downloadButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            buyButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each of these callbacks simply redraws the list from the application's current state.
     */
    @Override
	public void onSceneChanged() {
		refresh();
	}

	@Override
	public void onInventoryRetrieved() {
		refresh();
	}

	@Override
	public void onItemPurchased() {
		refresh();
	}

	@Override
	public void onItemPurchaseFailed() {
		refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Without a billing helper the result is dropped entirely, and super is not called either.
		if (application.getIABHelper() == null) return;

		// Pass on the activity result to the helper for handling
		if (!application.getIABHelper().handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

    /**
     * refresh() touches views and adapters, so it is posted with runOnUiThread and runs on the UI
     * thread whichever thread delivers this callback.
     */
    @Override
    public void onItemDownloaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public void redownload(View v) {
        application.redownload();
    }

    /**
     * The clicked view's tag must be the product id String. Removing its entry first makes
     * configureButtons treat the item as not downloaded. It will then show progress or the
     * download button, depending on getCurrentlyDownloadingFiles after application.download.
     */
    public void download(View v) {
        String item = (String) v.getTag();
        application.getDownloadedFiles().remove(item);
        application.download(item);
        refresh();

    }

    public void unlock(View v) {

    }

    /**
     * Any orientation other than portrait counts as landscape here, including undefined or square.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Makes the toggles behave like radio buttons: checking one unchecks and re-enables every
     * other toggle in the toggles list.
     */
    private class SceneSelectionListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking the other toggles calls this listener again with isChecked false. Those
			// calls are ignored here, which keeps the loop from recursing.
			if (isChecked) {
				for (ToggleButton button : toggles) {
					if (!buttonView.equals(button)) { 
						button.setChecked(false);
						button.setEnabled(true);
					}
					else {
						// The chosen toggle is disabled so the user cannot uncheck it and leave no
						// scene selected.
						button.setEnabled(false);
					}
				}
                BugSenseHandler.leaveBreadcrumb("Changing current scene. Scene: " + ((SceneInfo) buttonView.getTag()).getName());
				application.changeScene((SceneInfo) buttonView.getTag());
			}
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * The application keeps its listeners, so this screen leaves them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.removeSceneChangeListener(this);
        application.removeFishBillingListener(this);
    }

    /**
     * Ad SDKs are only paused for non-premium users, matching the condition in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!application.isPremium()) {
            AdColony.pause();
            application.getVunglePub().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // UnityAds.changeActivity points the SDK at this activity while it is in front.
        if (!application.isPremium()) {
            AdColony.resume(this);
            application.getVunglePub().onResume();
            UnityAds.changeActivity(this);
        }
    }

}
