/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine's Android host activity), which is not
 * rebuilt here: an Activity holding the game's surface view, whose onCreate calls init() as the
 * engine's does. Subclasses build the surface themselves.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
    }
}
