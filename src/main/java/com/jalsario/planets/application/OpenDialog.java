/*
 * Welcome dialog activity that offers to set this app as the live wallpaper, rate the app and
 * browse the publisher's other apps. Its button labels and wallpaper action both depend on API
 * level 16: newer devices open a preview of this wallpaper directly, older ones open the generic
 * chooser. Every activity it starts for result uses request code 1, and onActivityResult closes
 * the dialog whenever such a request returns.
 */
package com.jalsario.planets.application;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsario.planets.wallpaper.AquariumWallpaper;
import com.velrilio.live.wallpaper.R;

public class OpenDialog extends FragmentActivity {
	
   private static final String RATE_IT_URL = "market://details?id=com.example.animatedlights";
	
    String applicationName;


    /**
     * On older versions the chooser lists every installed live wallpaper, so a toast names this
     * app as the one to pick.
     */
    public final void openWallpaper() {

        Intent intent = new Intent();
        
        if(Build.VERSION.SDK_INT >= 16) {
        	
        	intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        	intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            new ComponentName(this, AquariumWallpaper.class));

        	startActivityForResult(intent, 1);

    	}
    	else {

        	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
    		
			startActivityForResult(intent, 1);

			Toast.makeText(this,"\n\nPlease select:\n\n"+applicationName+"\n\n", Toast.LENGTH_LONG).show();
    		
    	}
        
    }



    /**
     * Also uses request code 1, so returning from the main settings screen closes this dialog too.
     */
    public final void showWallpaperSettings() {
    	
    	Intent intent = new Intent(this, MainSettings.class);
        startActivityForResult(intent, 1);

    }

    public final void showPublisherPage() {
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:exampledev"));
        startActivity(intent);
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // resultCode is not checked, so cancelling the wallpaper preview closes the dialog just as
    // applying it does.
    if(requestCode == 1) {

    	finish();

    }
    
}




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		applicationName = getResources().getString(R.string.app_name);

        // The left-icon feature is requested before setContentView, as the platform requires, and
        // its drawable is set once the content view exists.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.welcome_dialog);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon_planet);

        
		Button openBtn = (Button) findViewById(R.id.wallpaper_button);
        TextView text = (TextView) findViewById(R.id.wallpaper_text);
        Button settings = (Button) findViewById(R.id.wallpaper_settings);
        ImageView imageMore = (ImageView) findViewById(R.id.wallpaper_imageMore);
        
        if(Build.VERSION.SDK_INT >= 16) {
        	
        	openBtn.setText(R.string.open_button);
        	text.setText(R.string.thx_open);
        	
        }
        else {
        	
        	openBtn.setText(R.string.select_button);
        	text.setText(R.string.thx_select);
        }

        openBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				openWallpaper();

			}
		});
    	
        // Whatever the field name says, this button opens the app's store page for rating rather
        // than a settings screen.
        settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(RATE_IT_URL));
                startActivity(intent);
			}
		});
        
        imageMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPublisherPage();
			}
		});

		
	}
}
