/*
 * Lets the user switch the keyboard extension on or off with two tappable rows, each paired with
 * an icon that shows the current choice. The choice is kept in two places, the "useExtension"
 * default shared preference and the static LatinIME.settings, so each click handler writes both.
 * The starting icons come from the static settings, not from the preference.
 */
package com.ixlefen.androidl.keyboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class KeyboardExtentionActivity extends Activity
{
	private SharedPreferences	preferences;
	private RelativeLayout		disableExtensionLayout;
	private RelativeLayout		enableExtensionLayout;
	private ImageView			extensionOffIcon;
	private ImageView			extensionOnIcon;
	public static final ExtensionSettings	settings	= new ExtensionSettings();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyboard_extention);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		disableExtensionLayout = findViewById(R.id.RelativeLayout1);
		enableExtensionLayout = findViewById(R.id.RelativeLayout2);

		extensionOffIcon = findViewById(R.id.imageView2);
		extensionOnIcon = findViewById(R.id.imageView3);

		// Exactly one of the two icons is visible at a time; the on icon means the extension is in
		// use.
		if (LatinIME.settings.useExtension)
		{
			extensionOffIcon.setVisibility(View.GONE);
			extensionOnIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			extensionOffIcon.setVisibility(View.VISIBLE);
			extensionOnIcon.setVisibility(View.GONE);
		}

		disableExtensionLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				SharedPreferences.Editor ed = preferences.edit();
				ed.putBoolean("useExtension", false);
				// commit() writes the preference synchronously before the icons change; its
				// success result is ignored.
				ed.commit();
				KeyboardExtentionActivity.this.extensionOffIcon.setVisibility(View.VISIBLE);
				KeyboardExtentionActivity.this.extensionOnIcon.setVisibility(View.GONE);
				// Updating the static flag means code that reads LatinIME.settings sees the change
				// at once, without rereading preferences.
				LatinIME.settings.useExtension = false;
			}
		});

		enableExtensionLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SharedPreferences.Editor ed = preferences.edit();
				ed.putBoolean("useExtension", true);
				ed.commit();
				KeyboardExtentionActivity.this.extensionOffIcon.setVisibility(View.GONE);
				KeyboardExtentionActivity.this.extensionOnIcon.setVisibility(View.VISIBLE);
				// Mirrors the disable handler with true; the preference key and the static flag
				// must stay in step.
				LatinIME.settings.useExtension = true;
				
			}
		});

	}
}
