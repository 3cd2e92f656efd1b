/*
 * Stand-in for cocos2d-x's Cocos2dxHelper (the engine's music and effect players), which is not
 * rebuilt here: no sound is played on this host, so there is nothing to pause or resume.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void pauseBackgroundMusic() {
    }

    public static void resumeBackgroundMusic() {
    }

    public static void pauseAllEffects() {
    }

    public static void resumeAllEffects() {
    }
}
