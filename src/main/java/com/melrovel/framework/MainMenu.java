/*
 * Shows the main menu layout and starts OpenGLAct when its play button is tapped.
 */
package com.melrovel.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.ads.R;

public class MainMenu extends Activity {

	/**
	 * Null until onCreate finds the play button.
	 */
	private Button _button = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mainmenu);

		 _button = this.findViewById(com.mopub.mobileads.R.id.play);
		 
		 _button.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View view) {
				 // The menu is not finished, so it stays on the back stack beneath the new
				 // activity.
				 Intent i = new Intent(MainMenu.this, OpenGLAct.class);			 
				 MainMenu.this.startActivity(i);
			 }
		 }
		 );
	}
	

}
