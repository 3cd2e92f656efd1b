package com.selnozo.falldown.nativehelper;

/**
 * Loads the "engine" native library at most once, using a synchronized flag.
 */
public class LibLoader {

	private static boolean done = false;
	
	public static synchronized void load() {
		if (!done) {
			System.loadLibrary("engine");
            done = true;
        }
	}
}
