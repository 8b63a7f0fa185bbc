/*
 * Runs the kit end to end in the order a game must follow. Init with a client id comes first.
 * Startup then brings up the real-name dialog that submitRealName waits for. Identification
 * results arrive only while the main Looper is pumped.
 */
package com.tapsdk.antiaddictionui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapsdk.antiaddiction.Config;

import org.junit.Test;

/**
 * The README's example: a game's part, run under Robolectric. It starts a player, types the name
 * and ID number (-Dname=..., -DidCard=...) into the real-name dialog, presses its button and prints
 * what the game hears. Not run by a plain "mvn test".
 */
public class Example extends UiHarness {

    @Test
    public void play() throws Exception {
        String name = System.getProperty("name", "张三");
        // The default ID number belongs to someone who turned 30 yesterday, so the kit should
        // report the adult band.
        String idCard = System.getProperty("idCard", idCard("110101", 30));

        AntiAddictionUIKit.init(activity, new Config.Builder().withClientId("example-client").build(),
                (code, extras) -> System.out.println("game callback code: " + code));
        AntiAddictionUIKit.startup(activity, "example-player");
        submitRealName(name, idCard);
        // This runs a fixed hundred rounds of about 10 ms each instead of waiting on a condition,
        // so what is printed is whatever state was reached by then.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("last toast: " + toast());
        System.out.println("age range: " + AntiAddictionUIKit.getAgeRange());
        System.out.println("remaining minutes: " + AntiAddictionUIKit.getRemainingTimeInMinutes());
    }
}
