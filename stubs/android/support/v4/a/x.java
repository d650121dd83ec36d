// Stand-in for the support library's NotificationCompat (obfuscated name x) and its Builder (b_2):
// hands on to android.app.Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class x {
    public static class b_2 {
        private final Notification.Builder builder;

        public b_2(Context context) {
            builder = new Notification.Builder(context);
        }

        public b_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public b_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public b_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public b_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
