// Stand-in for the Cocos2d-x game view: a focusable view that only records whether the game is paused.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * A plain View here; the engine's view is a GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends View {

    private static Cocos2dxGLSurfaceView instance;
    private boolean paused;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() { return instance; }

    public void onPause() { paused = true; }

    public void onResume() { paused = false; }

    public boolean isPaused() { return paused; }
}
