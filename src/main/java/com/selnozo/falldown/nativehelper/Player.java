package com.selnozo.falldown.nativehelper;

import com.selnozo.falldown.Falldown;

import java.io.File;

/**
 * Declares native calls for the player's saved data, covering the database, coins, purchases,
 * upgrades, social posts and ads. The static block loads the engine library before any of them
 * run. setUpDatabase finds the save file path and tells native code whether that file already
 * exists.
 */
public class Player {

	static {
		// Runs when the class is first used, so the native methods below are bound before any
		// call.
		LibLoader.load();
	}
	
	// JNI Part: call to native code       
    public static native boolean hasDatabase();
	
	public static native int openOrCreateDatabase(String databaseFile, boolean hasLocalDatabase);
	
	public static native void useTwitterPost(int iScore);
	
	public static native boolean hasUsedTwitterPost();
	
	public static native void useFacebookPost();
	
	public static native boolean hasUsedFacebookPost();
	
	public static native int getMaxScore();
	
	public static native void buyProduct(String productIdentifier, int coinsAmount);
	
	public static native int getCoins();
	
	public static native boolean hasBoughtCoinsDoubler();
	
	public static native void buyCoinsDoubler();
	
	public static native boolean hasBoughtCoinsUnlocker();
	
	public static native void buyCoinsUnlocker();
	
	public static native boolean adsEnabled();
	
	public static native int getTimeBeforeNextCoinsRefill();
	
	public static native boolean canPutCoinsInGame();
	
	public static native boolean buyNextUpgrade(int upgradeIndex);
	
	public static native int getUpgradePrice(int upgradeIndex);
	
	public static native int getUpgradeLevel(int upgradeIndex);
	
	public static native float getUpgradeValue(int upgradeIndex);
	
	public static native float getUpgradeSecondaryValue(int upgradeIndex);
	
	public static native int getNumberOfAvailableUpgrades();
	
	/**
	 * Returns the native open result unchanged; SplashscreenActivity treats a result of 2 as the
	 * cue to migrate.
	 */
	public static int setUpDatabase() {
		String docsDir = Falldown.getAppContext().getFilesDir().getAbsolutePath();
		// The save file lives in the app's internal files directory under the name "save.fd3d".
		String localPath = docsDir + "/" + "save.fd3d";
		File file = new File(localPath);
		// Existence is checked before the native open, so the flag shows whether the file was
		// there beforehand.
		return openOrCreateDatabase(localPath, file.exists());
	}
	
	/**
	 * The order of these constants matters, because toCPlusPlus derives the native index from the
	 * ordinal.
	 */
	public enum UpgradeType {
		SPLIT_ON_IMPACT,
		GHOST_ON_IMPACT,
		BALL_SCALE,
		BALL_ELASTICITY,
		BALL_MAX_SPEED,
		BALL_GRAVITY_MULTIPLIER,
		BONUS_GHOST,
		BONUS_MULTIBALL,
		BONUS_SLOW,
		BONUS_MAGNET,
		POWER_UP,
		GEMS,
		BONUSES_FRENQUENCY,
		HOLE_SIZE,
		WORLD_SNOW,
		WORLD_WATER,
		WORLD_DARKNESS,
		WORLD_DRUNK,
		COINS;	
		
		public int toCPlusPlus() {
			// SPLIT_ON_IMPACT has ordinal 0, so this equals the ordinal: BALL_SCALE gives 2 and
			// COINS gives 18.
			return this.ordinal() - UpgradeType.SPLIT_ON_IMPACT.ordinal();
		}
	};
}
