/*
 * Shows one HTML-formatted help text, chosen by the "state" extra of the starting intent.
 */
package com.ixlefen.androidl.keyboard;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class HelpDetailsActivity extends Activity
{

	TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_details);
		// A missing extra defaults to 1, the emoji text; every other value selects the privacy
		// text.
		int s = getIntent().getIntExtra("state", 1);
		contentView = findViewById(R.id.textView1);

		if (s == 1)
		{
			contentView.setText(Html.fromHtml(getString(R.string.emoji)));
		}
		else
		{
			contentView.setText(Html.fromHtml(getString(R.string.privacy)));
		}

	}
}
