// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws an image
// with a flip (DirectUtils makes the one implementation).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
