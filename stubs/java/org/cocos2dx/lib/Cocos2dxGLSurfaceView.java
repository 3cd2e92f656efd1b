package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.EditText;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) { super(context); }
    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) { }
    public void setCocos2dxEditText(EditText editText) { }
}
