/*
 * A vertical layout with a six-column grid of emoji strings above an ABC button. Both clicks go
 * through the EmojiPopup given to setEmojiPopup: a grid pick calls its emojiListener and ABC calls
 * its callback. That popup, its listener and its callback must therefore all be set before the
 * user can touch the view.
 */
package com.ixlefen.androidl.keyboard.emojipopup;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixlefen.androidl.keyboard.R;

/**
 * The emoji of the style named by the "EmojiPackage" preference (its string array "emojis", else
 * the app's own), and an ABC button that calls the popup's callback.
 */
public class EmojiView extends LinearLayout {
    private EmojiPopup emojiPopup;
    /**
     * Loaded once in the constructor, so a later change to the preference takes effect only in a
     * new view.
     */
    private final String[] emojis;

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        emojis = loadEmojis(context);
        GridView grid = new GridView(context);
        grid.setNumColumns(6);
        // Each string is shown in the text view of simple_list_item_1, and grid positions match
        // indices into emojis.
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emojis));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click before setEmojiPopup, or with no listener set on the popup, throws
                // NullPointerException.
                emojiPopup.emojiListener.onEmojiSelected(emojis[position]);
            }
        });
        // Height 0 with weight 1 makes the grid take all the height the button leaves.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        Button abc = new Button(context);
        abc.setText("ABC");
        abc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.callback.onAction();
            }
        });
        addView(abc);
    }

    private static String[] loadEmojis(Context context) {
        // Defaults to the app's own package, so with no preference the app's own resources are
        // looked up by name.
        String packageName = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("EmojiPackage", context.getPackageName());
        try {
            // An unknown package throws NameNotFoundException, and a package with no "emojis"
            // array gives identifier 0, on which getStringArray throws; both end in the catch.
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            return res.getStringArray(res.getIdentifier("emojis", "array", packageName));
        } catch (Exception e) {
            return context.getResources().getStringArray(R.array.emojis);
        }
    }

    public void setEmojiPopup(EmojiPopup emojiPopup) {
        this.emojiPopup = emojiPopup;
    }

    public interface EmojiViewListener {
        void onEmojiSelected(String emoji);
    }
}
