package io.selvedex.sdk.a;

import io.selvedex.sdk.component.AbxLog;

/** Logger of user-property handling: b warns, c reports an error. */
public class p {
    public void b(String message) {
        AbxLog.w(message, true);
    }

    public void c(String message) {
        AbxLog.e(message, true);
    }
}
