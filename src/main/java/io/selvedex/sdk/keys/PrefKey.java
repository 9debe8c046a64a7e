package io.selvedex.sdk.keys;

/** Keys of the SDK's stored settings (storage.Preferences). */
public enum PrefKey {
    STRING_OS,
    STRING_MODEL,
    STRING_BUILD_ID,
    STRING_SECRETKEY,
    STRING_USER_SNAPSHOT_ID,
    BOOLEAN_GDPR_FORGETME
}
