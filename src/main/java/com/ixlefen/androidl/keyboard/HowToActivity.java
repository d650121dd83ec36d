/*
 * Full-screen usage guide that shows a hint toast and moves on to Main when the user taps anywhere
 * on its root layout.
 */
package com.ixlefen.androidl.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class HowToActivity extends Activity
{
	RelativeLayout	rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_use);

		Toast.makeText(this, "Touch to continue...", Toast.LENGTH_LONG).show();
		// Toast showed for 3.5 seconds aprx.

		rootLayout = findViewById(R.id.RelativeLayout1);
		rootLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// finish() removes this guide from the back stack, so Back from Main does not
				// return to it.
				startActivity(new Intent(HowToActivity.this, Main.class));
				finish();
			}
		});
	}
}
