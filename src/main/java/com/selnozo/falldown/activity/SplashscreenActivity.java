/*
 * Shows the splash layout and sets up the player database. When that setup returns 2, it reads and
 * decrypts an older player file, turns its unlocked and purchased ball ordinals into a product
 * purchase, and shows a dialog saying which ball was carried over. It then logs the result, sends
 * a launch event and opens the home screen two seconds later.
 */
package com.selnozo.falldown.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selnozo.falldown.Falldown;
import com.selnozo.falldown.R;
import com.selnozo.falldown.helper.ADLog;
import com.selnozo.falldown.helper.StringXORer;
import com.selnozo.falldown.nativehelper.Player;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashscreenActivity extends Activity {

    /**
     * JSON entries are read as ordinals into this enum, so 0 maps to STANDARD, 1 to GOLD and 2 to
     * CRYSTAL.
     */
    private enum BallKind {
        STANDARD,
        GOLD,
        CRYSTAL
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_activity);

        // Initializing database
        int res = Player.setUpDatabase();

        // Migration of the old local player file
        if (res == 2)
        {
            // These price strings are used only to format the dialog text; the coin amounts passed
            // to buyProduct are separate literals.
            String goldBallPrice               = "8000";
            String crystalBallPrice            = "25000";
            String localPlayerCoinsValue       = null;
            String productTypeToBeTransitioned = null;

            // Any exception from reading, decrypting, parsing or an out-of-range ball ordinal is
            // caught below and ignored, so the splash flow still continues.
            try {
                FileInputStream fis = Falldown.getAppContext().openFileInput("NEW_LOCAL_PLAYER_FILE");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                // Reads the whole file in 1024-byte chunks into the buffer until read returns -1.
                int readNumber = fis.read(b);

                while (readNumber != -1) {
                    bos.write(b, 0, readNumber);
                    readNumber = fis.read(b);
                }

                byte[] byteArray = bos.toByteArray();
                // The file content must be fully read before doFinal, because the cipher decrypts
                // the complete byte array in one call.
                Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
                byteArray = cipher.doFinal(byteArray);
                // The decrypted bytes are turned into text with the platform default charset
                // before JSON parsing.
                String localPlayerString = new String(byteArray);
                JSONObject localPlayerDictionary = new JSONObject(localPlayerString);

                ArrayList<BallKind> bought = new ArrayList<BallKind>();

                // isNull is also true when the key is absent, so a file without this list adds
                // nothing.
                if (!localPlayerDictionary.isNull("LOCAL_PLAYER_UNLOCKED_BALLS")) {
                    JSONArray unlocked = localPlayerDictionary.getJSONArray("LOCAL_PLAYER_UNLOCKED_BALLS");
                    for (int i = 0; i < unlocked.length(); i++) {
                        // An ordinal of 3 or more throws here, which ends the migration through
                        // the outer catch.
                        bought.add(BallKind.values()[unlocked.getInt(i)]);
                    }
                }

                if (!localPlayerDictionary.isNull("LOCAL_PLAYER_PURCHASED_BALLS")) {
                    JSONArray purchased = localPlayerDictionary.optJSONArray("LOCAL_PLAYER_PURCHASED_BALLS");
                    for (int i = 0; i < purchased.length(); i++) {
                        bought.add(BallKind.values()[purchased.getInt(i)]);
                    }
                }

                // CRYSTAL is checked first, so a player owning both kinds migrates only the
                // crystal ball; a list like [0, 1] with [2] gives the crystal case.
                if (bought.contains(BallKind.CRYSTAL)) {
                    Player.buyProduct("com.selnozo.falldown.crystalball", 25000);
                    productTypeToBeTransitioned = getString(R.string.shop_crystalball);
                    NumberFormat formatter = NumberFormat.getInstance();
                    // With a US-style default locale, 25000 formats as "25,000" for the message.
                    localPlayerCoinsValue = formatter.format(Integer.parseInt(crystalBallPrice));
                } else if (bought.contains(BallKind.GOLD)) {
                    Player.buyProduct("com.selnozo.falldown.goldball", 8000);
                    productTypeToBeTransitioned = getString(R.string.shop_goldball);
                    NumberFormat formatter = NumberFormat.getInstance();
                    localPlayerCoinsValue = formatter.format(Integer.parseInt(goldBallPrice));
                }

                // Only GOLD or CRYSTAL set this, so a player with only STANDARD or no balls sees
                // no dialog.
                if (productTypeToBeTransitioned != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.shop_version_transition_description, localPlayerCoinsValue, productTypeToBeTransitioned))
                    .setTitle(R.string.shop_version_transition_title);
                    builder.setNegativeButton(R.string.shop_alert_ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }

        ADLog.d(" >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> res = " + res + " <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        // Track the app launch event
        EasyTracker myTracker = EasyTracker.getInstance(this);
        // Sends one event with category "Global", action "app_launch", label "from_multitask" and
        // value 0 on every creation.
        myTracker.send(MapBuilder.createEvent("Global", "app_launch", "from_multitask", 0L).build());

        // Handler for splash screen
        Handler handler = new Handler();
        // The handler posts to the looper of the thread running onCreate, so goToHome runs there
        // after 2000 ms.
        handler.postDelayed(new Runnable() {
            public void run() {
                goToHome();
            }
        }, 2000);
    }

    private void goToHome() {
        Intent mainIntent = new Intent(this, HomeActivity.class);
        startActivity(mainIntent);
        // Finishing the splash removes it from the back stack, so Back from home does not return
        // here.
        this.finish();
        // Called right after startActivity and finish so the fade animations replace the default
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the tracker sees this activity's visible period.
        EasyTracker.getInstance(this).activityStart(this);
    }

    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Builds an AES cipher in the given mode from a key string that is split and passed through
     * StringXORer before use.
     */
    private static Cipher getCipher(int mode) throws Exception {
        String hiddenKey = "MmkRCGMNeQ1iCFoLRBBwFXsoKwl/ZR4UCU1uFg4VfXk=t]W8S8HKZMl9}#E%MkoH<V]U>";
        // Characters from index 44 onward form the second argument and the first 44 characters the
        // first.
        String second = hiddenKey.substring(44);
        String first  = hiddenKey.substring(0, 44);
        String keyString = StringXORer.decode(first, second);

        int len = keyString.length();
        // Each pair of hex digits becomes one key byte, so the byte array is half the string
        // length.
        byte[] data = new byte[len / 2];
        int i = 0;

        // Each hex digit fills the high or low nibble of the key byte
        for (char c : keyString.toCharArray()) {
            byte b = Byte.parseByte(String.valueOf(c), 16);
            // Even positions fill the high nibble and odd positions the low one: "3" then "f"
            // gives 0x30 | 0x0f = 0x3f in data[0].
            data[i / 2] |= (b << ((i % 2 == 0) ? 4 : 0));
            i++;
        }

        SecretKeySpec skeySpec = new SecretKeySpec(data, "AES");
        // With only "AES" as the transformation, the provider's default mode and padding apply.
        Cipher cipher          = Cipher.getInstance("AES");

        cipher.init(mode, skeySpec);

        return cipher;
    }
}
