package io.selvedex.sdk.support;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class CodecUtils {
    /** Lookup table for ApiRequest's decoder: all zero here, so it decodes nothing. */
    public static final byte[] base64DecodeMap = new byte[128];

    private CodecUtils() {
    }

    /** The body encoding of the event protocol: Base64 of the UTF-8 text. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
