/*
 * Shows the emoji picker in a popup window. The constructor inflates a layout holding the emoji
 * view and a main container, hands the emoji view a reference to this popup, stretches the window
 * to full width and asks for the soft keyboard to stay visible. Callers then attach a listener and
 * callback through setters, and may restyle the container's background.
 */
package com.ixlefen.androidl.keyboard.emojipopup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixlefen.androidl.keyboard.R;

public class EmojiPopup extends PopupWindow{
    private Boolean enabledFlag = false;
    private Boolean visibleFlag = false;
    Context context;
    EmojiView.EmojiViewListener emojiListener;
    PopupCallback callback;
    View anchorView;
    private EmojiView emojiView;
    private RelativeLayout mainLayout;

    public EmojiPopup(View anchor, Context context){
        super(context);
        this.context = context;
        this.anchorView = anchor;

        this.setContentView(inflateContentView());
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * The layout must contain both ids; otherwise findViewById returns null and the call on
     * emojiView throws.
     */
    private View inflateContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_main, null, false);
        emojiView = view.findViewById(R.id.emoji_view);
        mainLayout = view.findViewById(R.id.mainLay);
        emojiView.setEmojiPopup(this);
        return view;
    }

    public void setEmojiListener(EmojiView.EmojiViewListener emojiListener){
        this.emojiListener = emojiListener;
    }

    public void setCallback(PopupCallback callback){
        this.callback = callback;
    }

    /**
     * Below API 16 the call does nothing, so the inflated background stays.
     */
    public void setMainBackground(Drawable drawable){
        // View.setBackground needs API 16
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mainLayout.setBackground(drawable);
        }
    }

    /**
     * Single-method hook that the host supplies through setCallback.
     */
    public interface PopupCallback{
        void onAction();
    }
}
