// Stand-in for the cocos2d-x engine's GL view: a plain GLSurfaceView that keeps its renderer and edit text, drawing nothing;
// focusable in touch mode, as the engine's view is, and focused from the start, so that it takes the device's keys.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private Cocos2dxRenderer renderer;
    private Cocos2dxEditText editText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
    }

    public void setCocos2dxEditText(Cocos2dxEditText editText) {
        this.editText = editText;
    }
}
