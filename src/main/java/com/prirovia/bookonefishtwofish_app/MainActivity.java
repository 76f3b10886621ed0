/*
 * Launch activity that hands itself to BookSetup, may start a license check, and then builds the
 * book view. Its lifecycle callbacks forward to BookSetup in pairs: onStart and onStop resume and
 * pause, onResume and onPause unlock and lock input, and onRestart restores state.
 */
package com.prirovia.bookonefishtwofish_app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.prirovia.bookcommon.LicenseCheckActivity;
import com.prirovia.bookcommon.AppSettings;
import com.prirovia.bookcommon.BookSetup;

public class MainActivity extends LicenseCheckActivity implements View.OnClickListener
{    
	
	   /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

       	BookSetup.attachActivity(this);
        
        
       // The license check starts only when AppSettings.flagB is false and alertStatus equals
       // "01", with a short toast shown first.
       if ( (!AppSettings.flagB) && (AppSettings.alertStatus.equals("01")) )    {
    	   
    	   Toast.makeText(this, "Checking Application License", Toast.LENGTH_SHORT).show();
        	startLicenseCheck();
        }
        	
       	// The book view is set up whether or not a check was started.
       	BookSetup.setupBookView();

    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	/*
	 * Activity onKeyDown(). Called when a key down event has occurred.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Input stays locked while the activity is out of the foreground, until onResume unlocks
		// it.
		BookSetup.lockInput();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		BookSetup.restore(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		BookSetup.unlockInput();

	}

	@Override
	protected void onStart() {
		super.onStart();
	   	BookSetup.resume();

	}

	@Override
	protected void onStop() {
		super.onStop();
		BookSetup.pause();

	}
    
    
}
