/*
 * Stand-in for cocos2d-x's Cocos2dxRenderer (the engine's GL renderer), which is not rebuilt here:
 * it draws nothing; when its surface is created it starts the native game (stubs/engine).
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

    public void onSurfaceCreated(int width, int height) {
        nativeInit(width, height);
    }

    private static native void nativeInit(int width, int height);
}
