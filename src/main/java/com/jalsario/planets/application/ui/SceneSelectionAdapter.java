/*
 * Supplies rows for a list that mixes scenes from FishApplication with wallpapers. The constructor
 * builds the item list once: it copies the scenes, then inserts wallpapers at the banner positions
 * from the Parse config after removing duplicates and sorting them. getView reuses rows through a
 * view holder, puts a product id or package name into each button's tag before attaching the
 * shared click listeners, and calls configureButtons so each row shows exactly one of its toggle,
 * buy, progress, download, unlock or install controls. Every bound toggle goes into one list, so
 * checking a scene toggle unchecks the others and changes the application's current scene.
 */
package com.jalsario.planets.application.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class SceneSelectionAdapter extends BaseAdapter {
	/**
	 * Holds the row's child views after the first inflation, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class SceneItemViewHolder {
		public Button buyButton;
		public Button downloadButton;
		public ImageView freebadge;
		public ImageView imageLayer1;
		public Button installButton;
		public ImageView newbadge;
		public ProgressBar progress;
		public TextView title;
		public ToggleButton toggle;
		public Button unlockButton;

		private SceneItemViewHolder() {
		}
	}

	/**
	 * Makes the toggles in the shared list act as a radio group and changes the application's
	 * scene when one of them becomes checked.
	 */
	private class SceneSelectionListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecking the other toggles below calls this method again with false, which does
			// nothing, so only a check starts a scene change.
			if (isChecked) {
				// The checked toggle is disabled so tapping it again cannot uncheck the current
				// scene; every other toggle is unchecked and enabled.
				for (ToggleButton toggle : toggles) {
					if (!buttonView.equals(toggle)) {
						toggle.setChecked(false);
						toggle.setEnabled(true);
					} else
						toggle.setEnabled(false);
				}
				Tracker tracker = FishApplication.getTracker();
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Scene change")
						.setAction(
								"Changed to "
										+ ((SceneInfo) buttonView.getTag())
												.getName()).build());
				BugSenseHandler
						.leaveBreadcrumb("Changing current scene. Scene: "
								+ ((SceneInfo) buttonView.getTag()).getName());
				// The tag is the SceneInfo that getView set on a scene row's toggle; wallpaper
				// toggles have their listener removed.
				application.changeScene((SceneInfo) buttonView.getTag());
			}
		}
	}

	private FishApplication application;

	private Activity activity;
	/**
	 * Holds SceneInfo and ParseWallpaper objects in display order; getView tells them apart with
	 * instanceof.
	 */
	private ArrayList<Object> items;
	private LayoutInflater inflater;
	private SceneSelectionListener sceneSelectionListener = new SceneSelectionListener();
	private BuyClickListener buyClickListener;
	private UnlockClickListener unlockClickListener;
	private DownloadClickListener downloadClickListener;
	private InstallClickListener installClickListener;
	/**
	 * Toggles from scene and wallpaper rows alike; entries are only added, never removed, and
	 * contains keeps each one to a single entry.
	 */
	private List<ToggleButton> toggles = new ArrayList<ToggleButton>();

	public SceneSelectionAdapter(Activity activity) {
		super();
		this.activity = activity;
		application = FishApplication.getInstance();
		inflater = (LayoutInflater) application
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One listener of each kind serves every row; getView sets the matching button's tag
		// before attaching it.
		buyClickListener = new BuyClickListener(activity);
		unlockClickListener = new UnlockClickListener(activity);
		downloadClickListener = new DownloadClickListener(
				(SceneSelectionSettings) activity);
		installClickListener = new InstallClickListener(activity);

		items = new ArrayList<Object>();
		items.addAll(application.getScenes());
		List<ParseWallpaper> wallpapers = application.getWallpapers();

		// With no Parse config, no wallpapers or no banner positions, the list holds only scenes.
		if (application.getParseConfig() == null) {
			return;
		}
		List<Integer> positions = application.getParseConfig()
				.getBannerPositions();

		if (wallpapers == null || positions == null) {
			return;
		}
		// removing same values
		List<Integer> positionsNoDuplicates = new ArrayList<Integer>(
				new LinkedHashSet<Integer>(positions));
		// Sorting makes the inserts run from front to back, so each position is an index in the
		// final list, because an earlier insert shifts the later items but not the later
		// positions.
		Collections.sort(positionsNoDuplicates);

		for (int i = 0; i < positionsNoDuplicates.size(); i++) {
			// Wallpaper i pairs with the i-th sorted position and is dropped if that position is
			// past the current end. Positions without a matching wallpaper are ignored. Example:
			// five scenes and positions [7, 2, 2] become [2, 7]; wallpaper 0 goes in at index 2,
			// giving six items; 7 > 6, so wallpaper 1 is skipped.
			if (wallpapers.size() > i && positionsNoDuplicates.get(i) <= items.size()) {
				items.add(positionsNoDuplicates.get(i), wallpapers.get(i));
			}
		}
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return 1L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SceneItemViewHolder holder;
		if (convertView == null) {
			// The row is inflated without a parent; a holder is built only for a new row and is
			// stored as the row's tag.
			convertView = inflater.inflate(R.layout.scene_selection_item, null);

			holder = new SceneItemViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.scene_item_title);
			holder.imageLayer1 = (ImageView) convertView
					.findViewById(R.id.scene_item_scene_preview1);
			holder.newbadge = (ImageView) convertView
					.findViewById(R.id.scene_item_scene_new_badge);
			holder.freebadge = (ImageView) convertView
					.findViewById(R.id.scene_item_scene_free_badge);
			holder.toggle = (ToggleButton) convertView
					.findViewById(R.id.scene_item_toggle);
			holder.unlockButton = (Button) convertView
					.findViewById(R.id.scene_item_unlock_button);
			holder.downloadButton = (Button) convertView
					.findViewById(R.id.scene_item_download_button);
			holder.installButton = (Button) convertView
					.findViewById(R.id.scene_item_install_button);
			holder.buyButton = (Button) convertView
					.findViewById(R.id.scene_item_buy_button);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.scene_item_progress);

			convertView.setTag(holder);
		}

		holder = (SceneItemViewHolder) convertView.getTag();

		// different handling for wallpaper and scene
		if (getItem(position) instanceof SceneInfo) {
			SceneInfo scene = (SceneInfo) getItem(position);

			// Each scene button takes the product id as its tag before the listener is attached; a
			// scene with no product id gets a null tag.
			holder.unlockButton.setTag(scene.getProductId());
			holder.unlockButton.setOnClickListener(unlockClickListener);

			holder.downloadButton.setTag(scene.getProductId());
			holder.downloadButton.setOnClickListener(downloadClickListener);

			holder.buyButton.setTag(scene.getProductId());
			holder.buyButton.setOnClickListener(buyClickListener);

			// Runs before the toggle is bound below and decides whether the toggle is visible at
			// all.
			configureButtons(scene, holder.toggle, holder.buyButton,
					holder.progress, holder.downloadButton, holder.unlockButton,
					holder.installButton);

			holder.title.setText(scene.getLabel());

			// Only the first preview layer is shown, so each scene needs at least one: get(0)
			// throws on an empty list.
			Picasso.with(application).load(scene.getPreviewLayers().get(0))
					.into(holder.imageLayer1);

			holder.newbadge.setVisibility(scene.isNew() ? View.VISIBLE
					: View.GONE);
			holder.freebadge.setVisibility(View.GONE);
			if (application.isPremium()) {
				holder.freebadge.setVisibility(View.GONE);
			}

			// A recycled toggle may still have the listener attached, so it is detached before
			// setChecked and attached again after it; binding never changes the scene.
			holder.toggle.setOnCheckedChangeListener(null);
			holder.toggle.setTag(scene);
			// The current scene's toggle is checked and disabled, which is the same state the
			// listener gives a toggle the user checks.
			if (scene.equals(application.getCurrentScene())) {
				holder.toggle.setChecked(true);
				holder.toggle.setEnabled(false);
			} else {
				holder.toggle.setChecked(false);
				holder.toggle.setEnabled(true);
			}
			holder.toggle.setOnCheckedChangeListener(sceneSelectionListener);
		} else { // wallpaper
			ParseWallpaper wallpaper = (ParseWallpaper) getItem(position);
			Picasso.with(application)
					.load(wallpaper.getImage())
					.placeholder(R.drawable.placeholder)
					.error(R.drawable.placeholder).into(holder.imageLayer1);
			holder.title.setText(wallpaper.getName());

			// remove listeners from previous turn
			holder.unlockButton.setOnClickListener(null);
			holder.downloadButton.setOnClickListener(null);
			holder.buyButton.setOnClickListener(null);

			// The package name goes into the tag before the shared install listener is attached.
			holder.installButton.setTag(wallpaper.getPackageName());
			holder.installButton.setOnClickListener(installClickListener);

			// A null scene selects the wallpaper case, which shows only the install button.
			configureButtons(null, holder.toggle, holder.buyButton,
					holder.progress, holder.downloadButton, holder.unlockButton,
					holder.installButton);

			holder.newbadge.setVisibility(View.GONE);
			holder.freebadge.setVisibility(View.GONE);
			holder.toggle.setVisibility(View.GONE);
			// With no listener, a change to this hidden toggle's state cannot reach changeScene.
			holder.toggle.setOnCheckedChangeListener(null);
		}
		// Scene and wallpaper rows both keep their toggle in the list; a recycled row's toggle is
		// in it already.
		if (!toggles.contains(holder.toggle)) {
			toggles.add(holder.toggle);
		}

		return convertView;
	}

	private View.OnClickListener proBannerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logs the click to analytics, BugSense and Crashlytics, then opens the store page
			// with a view intent.
			Tracker tracker = FishApplication.getTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Banner")
					.setAction("Scenes screen Pro-banner clicked!").build());
			BugSenseHandler.sendEvent("new Pro-banner clicked!");
			Crashlytics.log("new Pro-banner clicked!");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.jalsario.fishes.pro.wallpaper"));
			activity.startActivity(intent);
		}
	};

	/**
	 * Hides every control, then shows exactly one. The choice depends on the item kind and on the
	 * application's premium, unlock, purchase, billing and download state; a null scene means a
	 * wallpaper row.
	 */
	private void configureButtons(SceneInfo scene, ToggleButton onOffButton,
			Button buyButton, ProgressBar progress, Button downloadButton,
			Button unlockButton, Button installButton) {

		// hide all
		onOffButton.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		downloadButton.setVisibility(View.GONE);
		unlockButton.setVisibility(View.GONE);
		installButton.setVisibility(View.GONE);

		if (scene == null) { // wallpaper
			installButton.setVisibility(View.VISIBLE);
		} else { // scene
			String productId = scene.getProductId();
			// no product id
			if (productId == null) {
				// A scene without a product id needs no purchase or download and gets only the
				// toggle.
				onOffButton.setVisibility(View.VISIBLE);
			} else {
				// premium
				if (application.isPremium()) {
					// For premium users, a downloaded product whose stored value is below 1 (for
					// example 0) shows the download button labelled as update; a value of 1 or
					// more shows the toggle.
					if (application.getDownloadedFiles().containsKey(productId)) {
						if (application.getDownloadedFiles().get(productId) < 1) {
							downloadButton.setText(R.string.button_update_text);
							downloadButton.setVisibility(View.VISIBLE);
						} else {
							onOffButton.setVisibility(View.VISIBLE);
						}
					} else if (application.getCurrentlyDownloadingFiles()
							.contains(productId)) {
						// A download in progress shows the progress bar instead of any button.
						progress.setVisibility(View.VISIBLE);
					} else {
						downloadButton.setText(R.string.button_download_text);
						downloadButton.setVisibility(View.VISIBLE);
					}
				} else //free
				// unlockable
				if (scene.isUnlockable()) {
					// An unlocked item that is downloaded shows the toggle whatever its stored
					// value, unlike the premium and purchased branches, which offer an update
					// below 1.
					if (application.getCurrentlyUnlockedItems().contains(
							productId)) {
						if (application.getDownloadedFiles().containsKey(
								productId)) {
							onOffButton.setVisibility(View.VISIBLE);
						} else if (application.getCurrentlyDownloadingFiles()
								.contains(productId)) {
							progress.setVisibility(View.VISIBLE);
						} else {
							// Set here because the same button may have shown "update" in an
							// earlier binding.
							downloadButton.setText(R.string.button_download_text);
							downloadButton.setVisibility(View.VISIBLE);
						}
					} else {
						unlockButton.setVisibility(View.VISIBLE);
					}
				} else // purchasable item
				if (!application.isBillingOk()) {
					// billing not ready
					progress.setVisibility(View.VISIBLE);
				} else if (application.getCurrentPurchases()
							.contains(productId)) {
					// Reached only when billing is ready and the product was bought; the download
					// rules here match the premium branch.
					if (application.getDownloadedFiles().containsKey(productId)) {
						if (application.getDownloadedFiles().get(productId) < 1) {
							downloadButton.setText(R.string.button_update_text);
							downloadButton.setVisibility(View.VISIBLE);
						} else {
							onOffButton.setVisibility(View.VISIBLE);
						}
					} else if (application.getCurrentlyDownloadingFiles()
							.contains(productId)) {
						progress.setVisibility(View.VISIBLE);
					} else {
						downloadButton.setText(R.string.button_download_text);
						downloadButton.setVisibility(View.VISIBLE);
					}
				} else {
					// Reached only when billing is ready and the product is not among the current
					// purchases.
					buyButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
