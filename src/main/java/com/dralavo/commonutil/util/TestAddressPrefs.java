package com.dralavo.commonutil.util;

/**
 * The debug switch between the test and the production servers, kept in the app preferences.
 */
public final class TestAddressPrefs {
    private static final String KEY = "pref_key_test_address";

    private TestAddressPrefs() {
    }

    public static boolean isTestAddress() {
        return PreferenceUtil.getBoolean(KEY, false);
    }

    public static void toggleTestAddress() {
        PreferenceUtil.putBoolean2(KEY, !isTestAddress());
    }
}
