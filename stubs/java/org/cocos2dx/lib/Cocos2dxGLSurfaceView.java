/*
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (the engine's GL surface), which is not rebuilt
 * here: it draws no GL and starts no GL thread. Once attached to its window it hands its renderer
 * "surface created" with its size, on the UI thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.EditText;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private Cocos2dxRenderer mRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
    }

    public void setCocos2dxEditText(EditText editText) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            public void run() {
                mRenderer.onSurfaceCreated(getWidth(), getHeight());
            }
        });
    }
}
