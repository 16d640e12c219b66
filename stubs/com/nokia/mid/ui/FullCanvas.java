// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no registry serves.
// It only gives the canvas the whole screen, as the phone's class does.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
