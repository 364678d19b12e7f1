/*
 * Shows a dialog with no title whose message and two button labels come from string resources, and
 * sends each button click to a listener the caller supplies, after dismissing the dialog.
 */
package com.jalsario.planets.application.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velrilio.live.wallpaper.R;

public class RateDialog extends Dialog {
	@InjectView(R.id.dialog_text)
	TextView title;
	@InjectView(R.id.dialog_button_no)
	Button buttonNo;
	@InjectView(R.id.dialog_button_yes)
	Button buttonYes;

	public RateDialog(Context context, int resIdText, int resIdButtonText,
			int resIdButtonNoText, final View.OnClickListener yesClickListener,
			final View.OnClickListener noClickListener) {
		super(context);
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_feedback);

		getWindow().setBackgroundDrawableResource(R.drawable.card_v3);
		// Runs after setContentView so the views exist to inject; the three fields stay null until
		// this call.
		ButterKnife.inject(this);

		title.setText(resIdText);
		buttonNo.setText(resIdButtonNoText);
		buttonYes.setText(resIdButtonText);
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RateDialog.this.dismiss();
				// Neither listener is checked for null, so callers must pass two non-null
				// listeners; the dialog is already dismissed when they run.
				noClickListener.onClick(v);
			}
		});
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RateDialog.this.dismiss();
				yesClickListener.onClick(v);
			}
		});
	}
}
