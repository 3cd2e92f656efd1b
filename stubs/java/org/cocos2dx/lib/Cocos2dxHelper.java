package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void pauseBackgroundMusic() { }
    public static void resumeBackgroundMusic() { }
    public static void pauseAllEffects() { }
    public static void resumeAllEffects() { }
}
