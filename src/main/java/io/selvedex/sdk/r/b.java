package io.selvedex.sdk.r;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.selvedex.sdk.keys.PrefKey;
import io.selvedex.sdk.storage.Preferences;

public final class b {
    private b() {
    }

    /** True when the device has a connected network. */
    public static boolean a(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the user asked to be forgotten (GDPR); then onForgetMe runs. */
    public static boolean b(Preferences preferences, Runnable onForgetMe) {
        boolean forgetMe = preferences.getBoolean(PrefKey.BOOLEAN_GDPR_FORGETME, false);
        if (forgetMe) {
            onForgetMe.run();
        }
        return forgetMe;
    }
}
