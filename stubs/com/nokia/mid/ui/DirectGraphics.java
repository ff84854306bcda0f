// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
// the drawing calls that the game makes beyond MIDP's Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
