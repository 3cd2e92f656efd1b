/*
 * Tests Player's static calls against save files written by SaveFile.open, sometimes reading the
 * file back to check what was written. setUpDatabase returns 2 when it creates the save, 1 when it
 * reopens one, and 0 when the file cannot be read, leaving no database. The tests cover upgrade
 * purchases and their limits, the badge count of affordable upgrades, products that add coins and
 * end ads, the refill countdown and the coins unlocker, and that each change survives a reopen.
 * open writes a save with best score 77, COINS at level 4 and every other upgrade at 0.
 */
package com.selnozo.falldown.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnozo.falldown.SaveFile;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Indexes that Player's upgrade calls take, read from the upgrade enum.
     */
    private static final int BALL_SCALE = Player.UpgradeType.BALL_SCALE.toCPlusPlus();
    private static final int COINS = Player.UpgradeType.COINS.toCPlusPlus();

    /** Opens a save file with COINS at level 4 and the other upgrades at 0, as the app does. */
    private static void open(int coins, long refill) throws Exception {
        SaveFile.open(coins, 77, refill, "0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 4", "0");
    }

    @Test
    public void newDatabaseStartsEmptyAndUnreadableFileOpensNone() throws Exception {
        SaveFile.file().delete();
        // 2 means the file was absent and has now been created.
        assertEquals(2, Player.setUpDatabase());
        assertTrue(SaveFile.file().exists());
        assertTrue(Player.hasDatabase());
        assertEquals(0, Player.getCoins());
        assertEquals(0, Player.getMaxScore());
        assertEquals(0, Player.getUpgradeLevel(COINS));
        // The scale value is 1.0 at level 0 and 0.9 at level 1, as a later test shows.
        assertEquals(1.0f, Player.getUpgradeValue(BALL_SCALE), 1e-6f);
        assertTrue(Player.adsEnabled());
        assertTrue(Player.canPutCoinsInGame());
        // No refill time is stored, so coins can go in the game with no wait.
        assertEquals(0, Player.getTimeBeforeNextCoinsRefill());

        // A malformed value makes the file unreadable, so setUpDatabase returns 0 and no database
        // is left.
        Files.write(SaveFile.file().toPath(), "coins lots\n".getBytes());
        assertEquals(0, Player.setUpDatabase());
        assertFalse(Player.hasDatabase());
    }

    @Test
    public void buyingNeedsThePriceAndALevelBelowFour() throws Exception {
        open(0, 0);
        assertEquals(77, Player.getMaxScore());
        int price = Player.getUpgradePrice(BALL_SCALE);
        // buyProduct here only adds coins, leaving one coin short of the price.
        Player.buyProduct("pack", price - 1);

        // The refused purchase takes no coins and keeps the level at 0.
        assertFalse(Player.buyNextUpgrade(BALL_SCALE));
        assertEquals(price - 1, Player.getCoins());
        assertEquals(0, Player.getUpgradeLevel(BALL_SCALE));

        Player.buyProduct("pack", 1);
        // With exactly the price, the purchase spends every coin.
        assertTrue(Player.buyNextUpgrade(BALL_SCALE));
        assertEquals(0, Player.getCoins());
        assertEquals(1, Player.getUpgradeLevel(BALL_SCALE));
        assertEquals(0.9f, Player.getUpgradeValue(BALL_SCALE), 1e-6f);
        // The next level costs more than the first.
        assertTrue(Player.getUpgradePrice(BALL_SCALE) > price);

        Player.buyProduct("pack", 1000000);
        // COINS is at level 4, so it cannot be bought however many coins there are.
        assertFalse(Player.buyNextUpgrade(COINS));
        assertEquals(4, Player.getUpgradeLevel(COINS));
        assertEquals(1000000, Player.getCoins());
    }

    @Test
    public void badgeCountsAffordableUpgradesBelowLevelFour() throws Exception {
        open(0, 0);
        assertEquals(0, Player.getNumberOfAvailableUpgrades());
        open(10000000, 0);
        // 19 upgrades with COINS at level 4 leave 18 below level 4, all of which 10,000,000 coins
        // can pay for.
        assertEquals(18, Player.getNumberOfAvailableUpgrades());
    }

    @Test
    public void productAddsItsCoinsAndEndsAds() throws Exception {
        open(500, 0);
        assertTrue(Player.adsEnabled());
        Player.buyProduct("com.selnozo.falldown.coins1", 19000);
        // 500 + 19000 = 19500.
        assertEquals(19500, Player.getCoins());
        assertFalse(Player.adsEnabled());
    }

    @Test
    public void refillCountdownComesFromTheSaveFile() throws Exception {
        open(0, SaveFile.now() + 125);
        assertFalse(Player.canPutCoinsInGame());
        int left = Player.getTimeBeforeNextCoinsRefill();
        // 124 is accepted because a second may pass between writing the save and reading the wait.
        assertTrue(left == 125 || left == 124);
        // The wait moves with the real clock, so it drops after a real sleep.
        Thread.sleep(1100);
        assertTrue(Player.getTimeBeforeNextCoinsRefill() < left);

        // A refill time in the past gives no wait.
        open(0, SaveFile.now() - 1);
        assertTrue(Player.canPutCoinsInGame());
        assertEquals(0, Player.getTimeBeforeNextCoinsRefill());

        // With the unlocker, coins go in the game while the refill time is still ahead.
        open(0, SaveFile.now() + 125);
        Player.buyCoinsUnlocker();
        assertTrue(Player.canPutCoinsInGame());
    }

    @Test
    public void reopeningTheFileGivesTheSameStateAfterEachChange() throws Exception {
        open(0, SaveFile.now() + 125);
        Player.buyProduct("com.selnozo.falldown.coins2", 68000);
        // 1 means the existing file was reopened; coins and ads come back as written.
        assertEquals(1, Player.setUpDatabase());
        assertEquals(68000, Player.getCoins());
        assertFalse(Player.adsEnabled());

        Player.buyNextUpgrade(BALL_SCALE);
        int coins = Player.getCoins();
        assertEquals(1, Player.setUpDatabase());
        assertEquals(coins, Player.getCoins());
        assertEquals(1, Player.getUpgradeLevel(BALL_SCALE));
        // COINS keeps its level 4 from the opening save.
        assertEquals(4, Player.getUpgradeLevel(COINS));

        Player.buyCoinsDoubler();
        // The doubler is written to the file as soon as it is bought.
        assertTrue(new String(Files.readAllBytes(SaveFile.file().toPath())).contains("doubler 1"));
        Player.buyCoinsUnlocker();
        // After a reopen the unlocker still lets coins in while the refill time lies ahead.
        assertEquals(1, Player.setUpDatabase());
        assertTrue(Player.canPutCoinsInGame());
    }
}
