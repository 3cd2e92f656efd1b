package com.selnozo.falldown.nativehelper;

/**
 * Declares the native controls for the game screen, including instance lifecycle, pause, resume,
 * restart, power-ups and content loading, plus their state queries.
 */
public class GameScreen {

	public static native boolean hasInstance();
	
	public static native void createInstance(boolean bShowTutorial, boolean bPlaySound);
	
	public static native void pause(boolean bPause);
	
	public static native void releaseInstance();
	
	public static native boolean isRunning();
	
	public static native void usePowerUp();
	
	public static native void resume();
	
	public static native void restart();
	
	public static native void loadContents();
	
	public static native boolean isContentLoaded();
}
