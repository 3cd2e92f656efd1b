package com.selnozo.falldown.nativehelper;

/**
 * Declares the native music and sound-effect controls; the static block loads the engine library
 * first.
 */
public class SimpleSoundEngine {

	static {
		LibLoader.load();
	}
	public static native void preloadMusic();
	
    public static native void playMusic();
    
    public static native void stopMusic();
    
    public static native void playBuySound();
    
    public static native void muteEffects();
    
    public static native void unmuteEffects();
    
}
