/*
 * Keeps one shared instance that holds the current GameActivity. Each static callback posts a
 * Runnable to that activity's UI thread, which then calls the matching activity method.
 * getInstance and setGameActivity must run before any callback, because the static methods read
 * sInstance directly.
 */
package com.selnozo.falldown.nativehelper;

import com.selnozo.falldown.activity.GameActivity;

public class GameCallbackHandler {

	private GameActivity mGameActivity;
	private static GameCallbackHandler sInstance = null;
	
	
    /**
     * Creates the instance lazily on the first call and returns the same one afterward.
     */
    public static GameCallbackHandler getInstance()
    {
        if (sInstance == null)
            sInstance = new GameCallbackHandler();
        
        return sInstance;
    }

	public GameActivity getGameActivity() {
		return mGameActivity;
	}

	/**
	 * Replace this whenever a new GameActivity takes over, since all callbacks go to whatever is
	 * stored here.
	 */
	public void setGameActivity(GameActivity gameActivity) {
		this.mGameActivity = gameActivity;
	}

	
	// Callbacks forwarded to the game activity on the UI thread
	
	public static void setScore(final int uScore)
	{
		sInstance.getGameActivity().runOnUiThread(new Runnable() {			
			public void run() {
				// The activity is read again inside run, so the one stored when the Runnable
				// executes gets the score.
				sInstance.getGameActivity().setScore(uScore);
			}
		});
	}
	
	public static void setCoins(final int uCoins)
	{
		sInstance.getGameActivity().runOnUiThread(new Runnable() {			
			public void run() {
				sInstance.getGameActivity().setCoins(uCoins);
			}
		});
		
	}
	
	public static void setMultiplier(final int iMultiplier) 
	{
		sInstance.getGameActivity().runOnUiThread(new Runnable() {			
			public void run() {
				sInstance.getGameActivity().setMultiplier(iMultiplier);
			}
		});
		
	}
	
	public static void lost()
	{
		sInstance.getGameActivity().runOnUiThread(new Runnable() {			
			public void run() {
				sInstance.getGameActivity().lost();				
			}
		});
	}
	
	public static void applicationInitialized()
	{
		sInstance.getGameActivity().runOnUiThread(new Runnable() {			
			public void run() {
				sInstance.getGameActivity().applicationInitialized(); 				
			}
		});
	}
	
	public static void contentLoaded()
	{
		sInstance.getGameActivity().runOnUiThread(new Runnable() {			
			public void run() {
				sInstance.getGameActivity().contentLoaded();
			}
		});
	}
}
