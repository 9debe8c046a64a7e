/*
 * Makes the common info of each event package from the settings' app key and event URL, the app's
 * package name, the Android release and the current time.
 */
package io.selvedex.sdk.h;

import android.content.Context;
import android.os.Build;

import io.selvedex.sdk.storage.Preferences;
import io.selvedex.sdk.support.DateFormatUtils;

import java.util.Date;

/** Builds the common info sent with every event package. */
public class c {
    private final Context context;
    private final io.selvedex.sdk.e.c settings;

    public c(Preferences preferences, Context context, io.selvedex.sdk.e.c settings) {
        this.context = context;
        this.settings = settings;
    }

    public io.selvedex.sdk.domain.model.c a() {
        return new io.selvedex.sdk.domain.model.c(settings.appKey, context.getPackageName(),
                "Android " + Build.VERSION.RELEASE,
                DateFormatUtils.getFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date()),
                settings.eventUrl);
    }
}
