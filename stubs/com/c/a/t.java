// Stand-in for the image loader the app was built against (obfuscated name com.c.a.t):
// hands on to Picasso 2.5.2.
package com.c.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {
    private final Picasso picasso;
    private final RequestCreator request;

    private t(Picasso picasso, RequestCreator request) {
        this.picasso = picasso;
        this.request = request;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context), null);
    }

    public t a(String path) {
        return new t(picasso, picasso.load(path));
    }

    public void a(ImageView target) {
        request.into(target);
    }
}
