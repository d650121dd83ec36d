// Stand-in for the support library's TaskStackBuilder (obfuscated name an): hands on to android.app.TaskStackBuilder.
package android.support.v4.a;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class an {
    private final TaskStackBuilder builder;

    private an(TaskStackBuilder builder) {
        this.builder = builder;
    }

    public static an a(Context context) {
        return new an(TaskStackBuilder.create(context));
    }

    public an a(Class<?> activity) {
        builder.addParentStack(activity);
        return this;
    }

    public an a(Intent intent) {
        builder.addNextIntent(intent);
        return this;
    }

    public PendingIntent a(int requestCode, int flags) {
        return builder.getPendingIntent(requestCode, flags);
    }
}
