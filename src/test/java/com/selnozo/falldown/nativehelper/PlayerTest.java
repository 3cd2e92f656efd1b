package com.selnozo.falldown.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final int BALL_SCALE = Player.UpgradeType.BALL_SCALE.toCPlusPlus();
    private static final int COINS = Player.UpgradeType.COINS.toCPlusPlus();

    private static File saveFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.fd3d");
    }

    /** Writes a save file (COINS at level 4, the other upgrades at 0) and opens it as the app does. */
    private static int open(int coins, long refill, int unlocker) throws Exception {
        String save = "coins " + coins + "\nmax_score 77\ndoubler 0\nunlocker " + unlocker
                + "\nrefill " + refill + "\nupgrades 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 4\nproducts 0\n";
        Files.write(saveFile().toPath(), save.getBytes());
        return Player.setUpDatabase();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void newDatabaseStartsEmptyAndUnreadableFileOpensNone() throws Exception {
        saveFile().delete();
        assertEquals(2, Player.setUpDatabase());
        assertTrue(saveFile().exists());
        assertTrue(Player.hasDatabase());
        assertEquals(0, Player.getCoins());
        assertEquals(0, Player.getMaxScore());
        assertEquals(0, Player.getUpgradeLevel(COINS));
        assertEquals(1.0f, Player.getUpgradeValue(BALL_SCALE), 1e-6f);
        assertTrue(Player.adsEnabled());
        assertTrue(Player.canPutCoinsInGame());
        assertEquals(0, Player.getTimeBeforeNextCoinsRefill());

        Files.write(saveFile().toPath(), "coins lots\n".getBytes());
        assertEquals(0, Player.setUpDatabase());
        assertFalse(Player.hasDatabase());
    }

    @Test
    public void buyingNeedsThePriceAndALevelBelowFour() throws Exception {
        assertEquals(1, open(0, 0, 0));
        assertEquals(77, Player.getMaxScore());
        int price = Player.getUpgradePrice(BALL_SCALE);
        Player.buyProduct("pack", price - 1);

        assertFalse(Player.buyNextUpgrade(BALL_SCALE));
        assertEquals(price - 1, Player.getCoins());
        assertEquals(0, Player.getUpgradeLevel(BALL_SCALE));

        Player.buyProduct("pack", 1);
        assertTrue(Player.buyNextUpgrade(BALL_SCALE));
        assertEquals(0, Player.getCoins());
        assertEquals(1, Player.getUpgradeLevel(BALL_SCALE));
        assertEquals(0.9f, Player.getUpgradeValue(BALL_SCALE), 1e-6f);
        assertTrue(Player.getUpgradePrice(BALL_SCALE) > price);

        Player.buyProduct("pack", 1000000);
        assertFalse(Player.buyNextUpgrade(COINS));
        assertEquals(4, Player.getUpgradeLevel(COINS));
        assertEquals(1000000, Player.getCoins());
    }

    @Test
    public void badgeCountsAffordableUpgradesBelowLevelFour() throws Exception {
        open(0, 0, 0);
        assertEquals(0, Player.getNumberOfAvailableUpgrades());
        open(10000000, 0, 0);
        assertEquals(18, Player.getNumberOfAvailableUpgrades());
    }

    @Test
    public void productAddsItsCoinsAndEndsAds() throws Exception {
        open(500, 0, 0);
        assertTrue(Player.adsEnabled());
        Player.buyProduct("com.selnozo.falldown.coins1", 19000);
        assertEquals(19500, Player.getCoins());
        assertFalse(Player.adsEnabled());
    }

    @Test
    public void refillCountdownComesFromTheSaveFile() throws Exception {
        open(0, now() + 125, 0);
        assertFalse(Player.canPutCoinsInGame());
        int left = Player.getTimeBeforeNextCoinsRefill();
        assertTrue(left == 125 || left == 124);
        Thread.sleep(1100);
        assertTrue(Player.getTimeBeforeNextCoinsRefill() < left);

        open(0, now() - 1, 0);
        assertTrue(Player.canPutCoinsInGame());
        assertEquals(0, Player.getTimeBeforeNextCoinsRefill());

        open(0, now() + 125, 1);
        assertTrue(Player.canPutCoinsInGame());
    }

    @Test
    public void reopeningTheFileGivesTheSameStateAfterEachChange() throws Exception {
        open(0, now() + 125, 0);
        Player.buyProduct("com.selnozo.falldown.coins2", 68000);
        assertEquals(1, Player.setUpDatabase());
        assertEquals(68000, Player.getCoins());
        assertFalse(Player.adsEnabled());

        Player.buyNextUpgrade(BALL_SCALE);
        int coins = Player.getCoins();
        assertEquals(1, Player.setUpDatabase());
        assertEquals(coins, Player.getCoins());
        assertEquals(1, Player.getUpgradeLevel(BALL_SCALE));
        assertEquals(4, Player.getUpgradeLevel(COINS));

        Player.buyCoinsDoubler();
        assertTrue(new String(Files.readAllBytes(saveFile().toPath())).contains("doubler 1"));
        Player.buyCoinsUnlocker();
        assertEquals(1, Player.setUpDatabase());
        assertTrue(Player.canPutCoinsInGame());
    }
}
