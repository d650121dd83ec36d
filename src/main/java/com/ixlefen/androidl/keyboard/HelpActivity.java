/*
 * Help menu with three tappable rows. Two of them open HelpDetailsActivity with a "state" extra
 * that picks the text it shows. The third starts a feedback email through an app chooser.
 */
package com.ixlefen.androidl.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class HelpActivity extends Activity
{
	LinearLayout emojiHelpLayout;
	LinearLayout privacyHelpLayout;
	LinearLayout feedbackLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_feedback);
		
		emojiHelpLayout = findViewById(R.id.LinearLayout02);
		privacyHelpLayout = findViewById(R.id.LinearLayout01);
		feedbackLayout = findViewById(R.id.emoji);
		
		emojiHelpLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// state 1 makes HelpDetailsActivity show the emoji help text.
				startActivity(new Intent(HelpActivity.this,
						HelpDetailsActivity.class).putExtra("state", 1));
			}
		});
		
		privacyHelpLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// HelpDetailsActivity treats any state other than 1, including this 2, as the
				// privacy text.
				startActivity(new Intent(HelpActivity.this,
						HelpDetailsActivity.class).putExtra("state", 2));
			}
		});
		
		feedbackLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				 emailIntent.setType("text/html");
				 // EXTRA_EMAIL takes an array of recipient addresses, not a single string.
				 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						 new String[] { "feedback@mail.example" });
				 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
				 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello,");
				 // The chooser lets the user pick which app sends the email, so there is no single
				 // default handler.
				 startActivity(Intent.createChooser(emailIntent, "Send Email"));
			}
		});
		
	}
}
