package com.selnozo.falldown.helper;

/**
 * Reads the strings that the project keeps hidden (the key text in SplashscreenActivity.getCipher).
 * By the project's rules hidden text is not decoded here: decode() gives back no plain text, so
 * whatever needs the hidden value (the old-save migration) stops where it reads it.
 */
public class StringXORer {

    public static String decode(String s, String key) {
        return "";
    }
}
