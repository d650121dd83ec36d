/*
 * Walks the user through turning on this app's input method: enable it in system settings, choose
 * it as default, then continue to Main, possibly after an interstitial ad. The three buttons act
 * as a stepper. isKeyboardEnabled and isKeyboardDefault both read system input-method state, and
 * isKeyboardEnabled also switches which button is enabled. onResume re-reads that state each time
 * the user comes back from settings or the picker. When the keyboard is enabled but not yet
 * default, onResume starts a timer that polls until it becomes default.
 */
package com.ixlefen.androidl.keyboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FirstNewStepActivity extends Activity {
	private Button enableKeyboardButton;
	private Button setDefaultButton;
	private Button continueButton;

	/**
	 * Drives the repeated default-keyboard check; kept in a field so a later startPolling or
	 * onDestroy can cancel its background thread.
	 */
	Timer pollTimer;
	TimerTask pollTask;

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_step_new_screen);
		// initializing AdMob
		MobileAds.initialize(this, getString(R.string.APP_ID));

		// initializing ad
		interstitialAd = new InterstitialAd(this);

		// set unit id
		interstitialAd.setAdUnitId(getString(R.string.AD_Inerstitials));

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLeftApplication() {

			}

			// Continue only shows the ad, so closing it is where the flow moves on to Main;
			// finish() keeps Back from returning to this setup screen.
			@Override
			public void onAdClosed() {
				startActivity(new Intent(FirstNewStepActivity.this, Main.class));
				finish();
			}

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
		});

		// Request a new interstitial ad
		AdRequest.Builder newAdReq = new AdRequest.Builder();
		// Requested here, well before Continue can be pressed, so the ad has time to load; if it
		// has not loaded by then, Continue skips it.
		interstitialAd.loadAd(newAdReq.build());

		enableKeyboardButton = findViewById(R.id.button1);
		setDefaultButton = findViewById(R.id.button2);
		continueButton = findViewById(R.id.button3);

		setDefaultButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check also refreshes the button states as a side effect, so a click can
				// re-sync the stepper.
				if (isKeyboardEnabled()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showInputMethodPicker();
				} else
					Toast.makeText(getApplicationContext(),
							"First Enable keyboard, then set Default",
							Toast.LENGTH_SHORT).show();
			}
		});
		enableKeyboardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the keyboard is not yet enabled, opens the system input method settings;
				// coming back triggers onResume, which re-reads the state.
				if (isKeyboardEnabled())
					Toast.makeText(getApplicationContext(),
							"Please Set Default", Toast.LENGTH_SHORT).show();
				else
					startActivityForResult(new Intent(
							Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
			}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// When an ad is loaded it is shown, and going to Main waits for the listener's
				// onAdClosed(). Otherwise Main opens at once.
				if (	interstitialAd.isLoaded()){
					interstitialAd.show();
					}
					else{
						startActivity(new Intent(FirstNewStepActivity.this, Main.class));
						finish();
					}

			}
		});
	}

	private boolean isKeyboardEnabled() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> lst = imm.getEnabledInputMethodList();
		// Looks for this app's id among the enabled input methods. A match enables only the
		// set-default step and returns true at once. Each non-matching entry enables only the
		// enable step, so with no match the buttons end that way. An empty list leaves the buttons
		// untouched and returns false.
		for (int i = 0, size = lst.size(); i < size; i++) {
			InputMethodInfo imi = lst.get(i);
			Log.e("IMI", "  " + imi.getId());
			if (imi.getId().equals(
					"com.ixlefen.androidl.keyboard/.LatinIME")) {
				enableKeyboardButton.setEnabled(false);
				setDefaultButton.setEnabled(true);
				continueButton.setEnabled(false);
				return true;
			} else {
				enableKeyboardButton.setEnabled(true);
				setDefaultButton.setEnabled(false);
				continueButton.setEnabled(false);
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Default is tested first because a default keyboard is also enabled. If neither branch
		// matches, the buttons keep the states isKeyboardEnabled set while the else-if was tested.
		if (isKeyboardDefault()) {
			enableKeyboardButton.setEnabled(false);
			setDefaultButton.setEnabled(false);
			continueButton.setEnabled(true);
		} else if (isKeyboardEnabled()) {
			enableKeyboardButton.setEnabled(false);
			setDefaultButton.setEnabled(true);
			continueButton.setEnabled(false);
			startPolling();
		}
	}

	public boolean isKeyboardDefault() {
		final String defaultInputMethod = android.provider.Settings.Secure
				.getString(getContentResolver(),
						Settings.Secure.DEFAULT_INPUT_METHOD);
		// A stored value such as com.ixlefen.androidl.keyboard/.LatinIME has its leading dot
		// expanded to the package, which gives the same component as LatinIME; a value without a
		// slash parses to null and never equals it.
		final ComponentName inputMethodComponent = ComponentName
				.unflattenFromString(defaultInputMethod);
		final ComponentName ourInputMethodComponent = new ComponentName(this,
				LatinIME.class);

		return ourInputMethodComponent.equals(inputMethodComponent);
	}

	public void startPolling() {
		pollTask = new TimerTask() {
			@Override
			public void run() {
				// ensure UI updates are properly dispatched
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateStateIfDefault();
					}
				});
			}
		};
		// A resume while polling replaces the running timer instead of adding another.
		if (pollTimer != null) {
			pollTimer.cancel();
		}
		pollTimer = new Timer();
		// First check after 2 ms, then every 50 ms, so choosing the keyboard in the picker shows
		// up here almost at once.
		pollTimer.scheduleAtFixedRate(pollTask, 2, 50);
	}

	private void updateStateIfDefault() {
		if (isKeyboardDefault()) {
			enableKeyboardButton.setEnabled(false);
			setDefaultButton.setEnabled(false);
			continueButton.setEnabled(true);
			// Cancelling the task ends further checks once the keyboard is default; the timer
			// itself is cancelled by the next startPolling or by onDestroy.
			if (pollTask != null) {
				pollTask.cancel();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the timer thread so no more checks are posted to this activity after it is
		// destroyed.
		if (pollTimer != null) {
			pollTimer.cancel();
		}
	}

}
