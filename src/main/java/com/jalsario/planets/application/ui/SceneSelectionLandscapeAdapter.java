/*
 * Backs the scene selection list, where each row shows two items side by side. The constructor
 * builds one flat list: the application's scenes first, then promotional wallpapers inserted at
 * configured banner positions. getCount and getItem split that list into pairs, and getView fills
 * each row's two cells through createSceneItem. configureButtons then picks the single action
 * control an item shows, based on premium, unlock, purchase, billing and download state. Every
 * toggle that is created goes into a shared list, so SceneSelectionListener can make checking one
 * scene uncheck all the others.
 */
package com.jalsario.planets.application.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.model.SceneInfo;
import com.jalsario.planets.application.BuyClickListener;
import com.jalsario.planets.application.DownloadClickListener;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.InstallClickListener;
import com.jalsario.planets.application.ParseWallpaper;
import com.jalsario.planets.application.SceneSelectionSettings;
import com.jalsario.planets.application.UnlockClickListener;
import com.squareup.picasso.Picasso;
import com.velrilio.live.wallpaper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class SceneSelectionLandscapeAdapter extends BaseAdapter {
	private Activity activity;
	private FishApplication application;
	private LayoutInflater inflater;
	private ArrayList<Object> items;

	private BuyClickListener buyClickListener;
	private UnlockClickListener unlockClickListener;
	private DownloadClickListener downloadClickListener;
	private InstallClickListener installClickListener;

	private SceneSelectionListener sceneSelectionListener = new SceneSelectionListener();

	/**
	 * Holds the toggle of every item view currently built, including the hidden toggles of
	 * wallpaper items. getView removes a recycled cell's toggle before discarding its views, and
	 * SceneSelectionListener walks this list to give the toggles radio-button behaviour.
	 */
	private List<ToggleButton> toggles = new ArrayList<ToggleButton>();
	
	/**
	 * The activity must also be a SceneSelectionSettings, because it is cast for the download
	 * listener below; any other activity causes a ClassCastException here.
	 */
	public SceneSelectionLandscapeAdapter(Activity activity) {
		this.activity = activity;
		this.application = FishApplication.getInstance();
		this.inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		buyClickListener = new BuyClickListener(activity);
		unlockClickListener = new UnlockClickListener(activity);
		downloadClickListener = new DownloadClickListener((SceneSelectionSettings) activity);
		installClickListener = new InstallClickListener(activity);
		
		items = new ArrayList<Object>();
		items.addAll(application.getScenes());

		List<ParseWallpaper> wallpapers = application.getWallpapers();


		if (application.getParseConfig() != null) {
			List<Integer> positions = application.getParseConfig().getBannerPositions();

			// Unique banner positions in ascending order
			List<Integer> positionsNoDuplicates = new ArrayList<Integer>(new LinkedHashSet<Integer>(positions));
			Collections.sort(positionsNoDuplicates);

			// The k-th smallest unique position receives the k-th wallpaper, and positions left
			// over once the wallpapers run out are ignored. Positions index the list as it grows,
			// and a position equal to the current size appends. Example: with 5 scenes, positions
			// [4, 2, 4] and wallpapers [A, B], the unique sorted positions are [2, 4]. A goes to
			// index 2, which makes 6 items, then B goes to index 4. A position of 9 would be
			// skipped.
			for (int k = 0; k < positionsNoDuplicates.size(); k++) {
				if(wallpapers.size() > k) {
					if (positionsNoDuplicates.get(k) <= items.size()) {
						items.add(positionsNoDuplicates.get(k), wallpapers.get(k));
					}
				}
			}
		}
	}

	/**
	 * Example: 7 items give 7 / 2 + 1 = 4 rows.
	 */
	@Override
	public int getCount() {
		// Two items per row, rounded up
		return items.size() / 2 + items.size()%2;
	}

	/**
	 * Row p maps to items 2p and 2p+1. On the last row of an odd-sized list the right item is
	 * null; with 7 items, row 3 is (items[6], null).
	 */
	@Override
	public Pair<Object, Object> getItem(int position) {
		Object left = items.get(position * 2);
		Object right = null;
		if(items.size() > position*2+1 ) {
			right = items.get(position * 2 + 1);
		}
		return new Pair<Object, Object>(left, right);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Pair<Object, Object> rowObject = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_scene_selection, null);
		}

		//configure left view
		ViewGroup leftView = (ViewGroup) convertView.findViewById(R.id.row_item1);
		ViewGroup rightView = (ViewGroup) convertView.findViewById(R.id.row_item2);

		// A recycled view that lacks either cell is replaced by a freshly inflated row, so the
		// code below can rely on both cells being present.
		if((leftView == null) || (rightView == null)) {
			convertView = inflater.inflate(R.layout.list_row_scene_selection, null);
			leftView = (ViewGroup) convertView.findViewById(R.id.row_item1);
			rightView = (ViewGroup) convertView.findViewById(R.id.row_item2);
		}

		// Recycled rows still hold the previous items' views, so both cells are cleared before
		// adding new ones, and their toggles leave the list with them.
		toggles.remove(leftView.findViewById(R.id.scene_item_toggle));
		toggles.remove(rightView.findViewById(R.id.scene_item_toggle));
		leftView.removeAllViews();
		rightView.removeAllViews();

		//configure views
		leftView.addView(createSceneItem(rowObject.first));

		// A null right item becomes an empty View, which leaves the cell blank.
		rightView.addView(createSceneItem(rowObject.second));

		return convertView;
	}


	/**
	 * Builds one cell. null gives an empty View, a SceneInfo gives a selectable or purchasable
	 * scene, and anything else is cast to ParseWallpaper and shown with an install button.
	 */
	private View createSceneItem(Object object) {
		View convertView;
		if(object == null) {
			convertView = new View(activity);
		} else {
			convertView = inflater.inflate(R.layout.scene_selection_item, null);

			TextView title = (TextView) convertView.findViewById(R.id.scene_item_title);
			ImageView imageLayer1 = (ImageView) convertView.findViewById(R.id.scene_item_scene_preview1);
			ImageView newbadge = (ImageView) convertView.findViewById(R.id.scene_item_scene_new_badge);
			ImageView freebadge = (ImageView) convertView.findViewById(R.id.scene_item_scene_free_badge);

			ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.scene_item_toggle);
			Button unlockButton = (Button) convertView.findViewById(R.id.scene_item_unlock_button);
			Button downloadButton = (Button) convertView.findViewById(R.id.scene_item_download_button);
			Button buyButton = (Button) convertView.findViewById(R.id.scene_item_buy_button);
			Button installButton = (Button) convertView.findViewById(R.id.scene_item_install_button);

			ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.scene_item_progress);

			if (object instanceof SceneInfo) {
				SceneInfo sceneInfo = (SceneInfo) object;

				unlockButton.setTag(sceneInfo.getProductId());
				unlockButton.setOnClickListener(unlockClickListener);
				downloadButton.setOnClickListener(downloadClickListener);
				downloadButton.setTag(sceneInfo.getProductId());

				buyButton.setTag(sceneInfo.getProductId());
				buyButton.setOnClickListener(buyClickListener);

				configureButtons(sceneInfo, toggle, buyButton, progress, downloadButton, unlockButton, installButton);

				title.setText(sceneInfo.getLabel());
				// Only the first preview layer is shown, and getPreviewLayers() must not be empty
				// or get(0) throws.
				Picasso.with(application).load(sceneInfo.getPreviewLayers().get(0)).into(imageLayer1);
				newbadge.setVisibility((sceneInfo.isNew() ? ImageView.VISIBLE : ImageView.GONE));
				freebadge.setVisibility(ImageView.GONE);

				if(application.isPremium()) {
					freebadge.setVisibility(View.GONE);
				}

				//configure toggle
				toggle.setTag(sceneInfo);

				// The current scene starts checked and disabled, so tapping it cannot uncheck it.
				// The check happens before the listener is attached on the next statement, so
				// binding a row never triggers a scene change.
				if (sceneInfo.equals(application.getCurrentScene())) {
					toggle.setChecked(true);
					toggle.setEnabled(false);
				}

				toggle.setOnCheckedChangeListener(sceneSelectionListener);

				// Every shown toggle is kept so that checking one can uncheck all the others.
				toggles.add(toggle);
			} else {
				ParseWallpaper parseWallpaper = (ParseWallpaper) object;
				Picasso.with(application).load(parseWallpaper.getImage()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageLayer1);

				title.setText(parseWallpaper.getName());

				// Wallpaper items use only the install button; the other listeners are cleared.
				unlockButton.setOnClickListener(null);
				downloadButton.setOnClickListener(null);
				buyButton.setOnClickListener(null);

				// The install listener receives the wallpaper's package name through this tag.
				installButton.setTag(parseWallpaper.getPackageName());
				installButton.setOnClickListener(installClickListener);

				configureButtons(null, toggle, buyButton, progress, downloadButton, unlockButton, installButton);

				newbadge.setVisibility(ImageView.GONE);
				freebadge.setVisibility(ImageView.GONE);

				//configure toggle
				toggle.setVisibility(View.GONE);
				toggle.setOnCheckedChangeListener(null);
				// The hidden toggle is still tracked, so that getView can remove it from the list
				// when this cell is recycled.
				toggles.add(toggle);
			}

		}

		return convertView;
	}
	
	/**
	 * Hides all six controls, then shows exactly one. The first matching case decides: no scene
	 * shows install; no product id shows the toggle; a premium user goes to the download state; an
	 * unlockable scene goes to unlock or download state; billing not ready shows progress; a
	 * purchased scene goes to the download state; otherwise buy is shown. Because premium is
	 * checked first, premium users never see unlock or buy.
	 */
	private void configureButtons(SceneInfo sceneInfo, ToggleButton toggle, Button buyButton, ProgressBar progress, Button downloadButton, Button unlockButton, Button installButton) {
		toggle.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		downloadButton.setVisibility(View.GONE);
		unlockButton.setVisibility(View.GONE);
		installButton.setVisibility(View.GONE);

		if(sceneInfo == null) {
			installButton.setVisibility(View.VISIBLE);
		} else {
			String productId = sceneInfo.getProductId();

			if (productId == null) {
				// Default scene
				toggle.setVisibility(View.VISIBLE);
			} else if (application.isPremium()) {
				// PREMIUM USER
				// Check, if we have files downloaded
				if (application.getDownloadedFiles().containsKey(productId)) {
					// The downloaded-files map stores a version per product. A version below 1,
					// such as 0, shows the download button with update text, and 1 or more shows
					// the toggle.
					int version = application.getDownloadedFiles().get(productId);
					if (version < 1) {
						// Suggest to update files
						downloadButton.setText(R.string.button_update_text);
						downloadButton.setVisibility(View.VISIBLE);
					} else {
						// We have files and its proper version. Show selection toggle
						toggle.setVisibility(View.VISIBLE);
					}
				} else {
					// A download already in progress shows the spinner instead of offering the
					// download again.
					if (application.getCurrentlyDownloadingFiles().contains(productId)) {
						progress.setVisibility(View.VISIBLE);
					} else {
						// We have no files downloaded. Suggest to do this
						downloadButton.setText(R.string.button_download_text);
						downloadButton.setVisibility(View.VISIBLE);
					}
				}
			} else if (sceneInfo.isUnlockable()) {
				if (application.getCurrentlyUnlockedItems().contains(productId)) {
					// Unlocked. Check, if we have files downloaded
					if (application.getDownloadedFiles().containsKey(productId)) {
						// We have files downloaded
						toggle.setVisibility(View.VISIBLE);
					} else {
						if (application.getCurrentlyDownloadingFiles().contains(productId)) {
							progress.setVisibility(View.VISIBLE);
						} else {
							// Unlike the other download cases, this one does not set the button
							// text, so the button keeps whatever text it already has.
							downloadButton.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// scene is not unlocked yet
					unlockButton.setVisibility(View.VISIBLE);
				}
			} else if (!application.isBillingOk()) {
				// Billing is not configured - show progress
				progress.setVisibility(View.VISIBLE);
			} else if (application.getCurrentPurchases().contains(productId)) {
				// Item is purchased
				// Check, if we have files downloaded
				if (application.getDownloadedFiles().containsKey(productId)) {
					int version = application.getDownloadedFiles().get(productId);
					if (version < 1) {
						// Suggest to update files
						downloadButton.setText(R.string.button_update_text);
						downloadButton.setVisibility(View.VISIBLE);
					} else {
						// We have files and its proper version. Show selection toggle
						toggle.setVisibility(View.VISIBLE);
					}
				} else {
					if (application.getCurrentlyDownloadingFiles().contains(productId)) {
						progress.setVisibility(View.VISIBLE);
					} else {
						// We have no files downloaded. Suggest to do this
						downloadButton.setText(R.string.button_download_text);
						downloadButton.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Not purchased
				buyButton.setVisibility(View.VISIBLE);
			}
		}

	}



	/**
	 * Acts only on a check. It unchecks and enables every other tracked toggle and disables the
	 * checked one. Each setChecked(false) calls back into this listener with isChecked false,
	 * which does nothing. The checked toggle's tag must be the SceneInfo set when the item was
	 * built, because it is cast to SceneInfo for tracking and for changeScene.
	 */
	private class SceneSelectionListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				for(ToggleButton toggle : toggles) {
					if(!buttonView.equals(toggle)){
						toggle.setChecked(false);
						toggle.setEnabled(true);
					} else {
						toggle.setEnabled(false);
					}
				}

				Tracker tracker = FishApplication.getTracker();
				tracker.send(new HitBuilders.EventBuilder().setCategory("Scene change").setAction("Changed to " + ((SceneInfo) buttonView.getTag()).getName()).build());
				BugSenseHandler.leaveBreadcrumb("Changing current scene. Scene: " + ((SceneInfo) buttonView.getTag()).getName());
				application.changeScene((SceneInfo) buttonView.getTag());
			}
		}
	}

	private class SceneItemViewHolder {
		public TextView title;
		
		public ImageView imageLayer1;
		public ImageView newbadge;
		public ImageView freebadge;
		
		public ToggleButton toggle;
		public Button unlockButton;
		public Button buyButton;
		public Button downloadButton;
		
		public ProgressBar progress;
	}
	
	/**
	 * Reports the banner click to analytics and the crash loggers, then opens a fixed app-details
	 * page with an ACTION_VIEW intent from the activity.
	 */
	private View.OnClickListener proBannerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Tracker tracker = FishApplication.getTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory("Banner").setAction("Scenes screen Pro-banner clicked!").build());
			BugSenseHandler.sendEvent("new Pro-banner clicked!");
			Crashlytics.log("new Pro-banner clicked!");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalsario.fishes.pro.wallpaper"));
			activity.startActivity(intent);
		}
	};
}
