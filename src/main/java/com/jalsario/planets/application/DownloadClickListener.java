package com.jalsario.planets.application;

import android.view.View;

/**
 * Click handler for download buttons; the screen reads the product id from the view's tag.
 */
public class DownloadClickListener implements View.OnClickListener {
    private SceneSelectionSettings activity;

    public DownloadClickListener(SceneSelectionSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.download(v);
    }
}
