/*
 * Saves a link-sharing auth key and a device id into the private "link_sharing" preferences, and
 * commit() writes them synchronously on the calling thread.
 */
package app.transfer;

import android.content.Context;
import android.content.SharedPreferences;

public class LinkSharingStore extends ReceiveTask {

    public static void save(Context context, String authKey, String deviceId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("link_sharing", Context.MODE_PRIVATE).edit();
        editor.putString("auth_key", authKey);
        editor.putString("device_id", deviceId);
        editor.commit();
    }

    protected LinkSharingStore() {
        super(null, null, null);
    }

}
