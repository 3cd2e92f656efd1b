package com.selnozo.falldown;

import static org.junit.Assert.assertEquals;

import com.selnozo.falldown.nativehelper.Player;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * Writes the app's save file in the player database's plain-text format (src/main/cpp/Player.cpp),
 * then opens it as the app does.
 */
public class SaveFile {

    /** The 19 upgrade levels, in Player.UpgradeType order, all at 0. */
    public static final String NO_UPGRADES = "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0";

    public static File file() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.fd3d");
    }

    /** refill: Unix seconds (0: none pending); products: their count, then their ids. */
    public static void open(int coins, int maxScore, long refill, String upgrades, String products) throws IOException {
        String text = "coins " + coins + "\nmax_score " + maxScore + "\ndoubler 0\nunlocker 0\nrefill " + refill
                + "\nupgrades " + upgrades + "\nproducts " + products + "\n";
        Files.write(file().toPath(), text.getBytes());
        assertEquals(1, Player.setUpDatabase());
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
