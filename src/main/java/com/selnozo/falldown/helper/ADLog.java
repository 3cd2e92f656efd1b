/*
 * Wraps android.util.Log with a static switch: each method logs only when LOG_ENABLED is true and
 * otherwise returns 0, and the one-argument forms use the "Falldown" tag.
 */
package com.selnozo.falldown.helper;

import android.util.Log;

public class ADLog
{
	
	/**
	 * Because this is false and nothing here changes it, every call returns 0 without logging.
	 */
	private static boolean LOG_ENABLED = false;
    private static String TAG = "Falldown";
	
    public static int d(String tag, String msg)
    {
        // Returns Log's own result when enabled, so callers get the same int either way.
        return LOG_ENABLED?Log.d(tag, msg):0;
    }

    public static int e(String tag, String msg)
    {
    	return LOG_ENABLED?Log.e(tag, msg):0;
    }
    
    public static int i(String tag, String msg)
    {
    	return LOG_ENABLED?Log.i(tag, msg):0;
    }
    
    public static int v(String tag, String msg)
    {
    	return LOG_ENABLED?Log.v(tag, msg):0;
    }
    
    public static int w(String tag, String msg)
    {
    	return LOG_ENABLED?Log.w(tag, msg):0;    	
    }
    
    public static int d(String msg)
    {
        return LOG_ENABLED?Log.d(TAG, msg):0;
    }

    public static int e(String msg)
    {
    	return LOG_ENABLED?Log.e(TAG, msg):0;
    }
    
    public static int i(String msg)
    {
    	return LOG_ENABLED?Log.i(TAG, msg):0;
    }
    
    public static int v(String msg)
    {
    	return LOG_ENABLED?Log.v(TAG, msg):0;
    }
    
    public static int w(String msg)
    {    	
    	return LOG_ENABLED?Log.w(TAG, msg):0;
    }
}
