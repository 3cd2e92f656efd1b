/*
 * Android Application subclass that stores itself in a static field when the process starts. Code
 * without its own Context can then reach shared preferences and system services through
 * getAppContext. It also holds constants shared across the app, such as the preference file names
 * and a request code.
 */
package com.selnozo.falldown;

import android.app.Application;
import android.content.Context;

public class Falldown extends Application {
    public static final boolean LOG_ENABLED                 = false;

    public static final String MK                           = "DDomJAwvCDosIwIeWB8iAWw5cTEuNwADCDUhByg+CDUGDxwMAhQkJQQUDDUcIFsMHxERFg96OD0EHCwGAzZddiwpfUR6Ag0HACoaEBIjMwIGCwcsG0VkJDJ4JzoIAAZ3CBlddi42aAIyKjl7A0sJDTUNeAYYMD0LdkcFdhwZMCEODzJwDRYFcA1YCBFzIRgnFkMlLHwoHzMFEzopWiN8EgcjCCojKzd1KBUNAwIsAkwldmcUCSA7CR8XBR0EIVE4dxYYMDMmLBc7Ix0RPzNfMBAufj0yKSMvCDUVSTM0IgJYIhAHcjgiaQAjMRkoUi4jJwI4cRgmYwQuDwE4DSEsEAgHf0EYBwsbfSMZIR4CNURbEQcfPSchDwIDGwQoCDJ7J0MGJQgEPDEYDS0hfCQnKWR7AAINHgQ8EEQAdlsFfjgHJwx7OzUXECQXAzAJLiEiAyV5ES0AdyEgFC8AESU2ACEBBj0FCw12LAc8USQyHTVcPhsjATgmLzAsLBVALCMrGCUnACg+cTY=AsofEEItnDio0tKFUN";

    public static final String OLD_PLAYER_STRING            = "MmkRCGMNeQ1iCFoLRBBwFXsoKwl/ZR4UCU1uFg4VfXk=t]W8S8HKZMl9}#E%MkoH<V]U>";
    public static final String OLD_PREFERENCES              = "Preferences";
    public static final String PREFERENCES                  = "FalldownPreferences";

    public static final int     RC_REQUEST                  = 159351;

    /**
     * Written only in onCreate. getAppContext returns null if it is called before the Application
     * object has been created.
     */
    static private Context      context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as the Application itself rather than an activity, so it lives as long as the
        // process and can be used for preference access from any screen.
        context = this;
    }

    static public Context getAppContext() {
        return context;
    }

}
