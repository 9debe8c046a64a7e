package io.selvedex.sdk.data.remote.status;

import java.util.concurrent.atomic.AtomicBoolean;

/** Set once the server has answered that the app key is wrong or not valid. */
public final class InvalidAppKeyState {
    public static final AtomicBoolean flag = new AtomicBoolean(false);

    private InvalidAppKeyState() {
    }
}
