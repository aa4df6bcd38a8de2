package com.valrelin.videolocker.calculatorvault.PatternLock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the pattern lock, kept in a preference file of their own so they never meet the app's
 * own preferences (e.g. the app lock's "stealthMode").
 */
public class PatternSettings {

    private static final String PREFS_NAME = "pattern_lock_settings";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** How the pattern screen behaves. */
    public static class Display {
        static final int DEFAULT_MIN_WIRED_DOTS = 4;
        static final int DEFAULT_MAX_RETRIES = 5;
        static final int DEFAULT_CAPTCHA_WIRED_DOTS = 4;

        public static int validateMinWiredDots(Context context, int value) {
            return value >= 1 && value <= 9 ? value : DEFAULT_MIN_WIRED_DOTS;
        }

        public static int getMinWiredDots(Context context) {
            return validateMinWiredDots(context, prefs(context).getInt("min_wired_dots", DEFAULT_MIN_WIRED_DOTS));
        }

        public static int validateMaxRetries(Context context, int value) {
            return value > 0 ? value : DEFAULT_MAX_RETRIES;
        }

        public static int getMaxRetries(Context context) {
            return validateMaxRetries(context, prefs(context).getInt("max_retries", DEFAULT_MAX_RETRIES));
        }

        public static int validateCaptchaWiredDots(Context context, int value) {
            return value >= 1 && value <= 9 ? value : DEFAULT_CAPTCHA_WIRED_DOTS;
        }

        public static int getCaptchaWiredDots(Context context) {
            return validateCaptchaWiredDots(context,
                    prefs(context).getInt("captcha_wired_dots", DEFAULT_CAPTCHA_WIRED_DOTS));
        }

        public static boolean isStealthMode(Context context) {
            return prefs(context).getBoolean("stealth_mode", false);
        }

        public static void setStealthMode(Context context, boolean stealthMode) {
            prefs(context).edit().putBoolean("stealth_mode", stealthMode).commit();
        }
    }

    /** The stored pattern and how it is stored. */
    public static class PatternStorage {

        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean("auto_save_pattern", false);
        }

        public static void setAutoSavePattern(Context context, boolean autoSave) {
            prefs(context).edit().putBoolean("auto_save_pattern", autoSave).commit();
        }

        /** The stored pattern, or null when none is set. */
        public static char[] getPattern(Context context) {
            String pattern = prefs(context).getString("pattern", null);
            return pattern == null ? null : pattern.toCharArray();
        }

        /** Stores the pattern; null removes it. */
        public static void setPattern(Context context, char[] pattern) {
            prefs(context).edit().putString("pattern", pattern == null ? null : new String(pattern)).commit();
        }

        /** The full class name of the PatternEncrypter to use, or null for none. */
        public static char[] getEncrypterClass(Context context) {
            String name = prefs(context).getString("encrypter_class", null);
            return name == null ? null : name.toCharArray();
        }
    }
}
