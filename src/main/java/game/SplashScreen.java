/*
 * Shows a sequence of logos on white, each fading in from black and back out again through a
 * translucent overlay that update drives. A key press skips to the next logo; once the last one
 * has been passed, finished is set and the next update switches to the title screen.
 */
package game;

import Engine.GameCanvas;
import Engine.Widget;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Widget {

    private String[] logoPaths = {"/png/logo.png", "/png/logo1.png", "/png/logo2.png"};
    private byte logoIndex;
    /**
     * Opacity of the black overlay; values at or below 0 draw no overlay, and counting down to
     * -1500 holds the logo fully visible.
     */
    private int alpha = 255;
    private short alphaStep = -FRAME_SPEED;
    private Image[] logoImages;
    boolean finished = false;
    protected long startTime;

    public void load() {
        try {
            logoIndex = 0;
            logoImages = new Image[logoPaths.length];

            for (int i = 0; i < logoPaths.length; i++) {
                logoImages[i] = Image.createImage(logoPaths[i]);
            }
            finished = false;
        } catch (IOException e) {
            System.out.println(e.toString() + "in create of maindisplay");
        }
    }

    public void unload() {
        logoImages = null;
    }

    public void onKeyPressed(int keyCode) {
        logoIndex++;
        alpha = 255;
        alphaStep = (short) -FRAME_SPEED;

        if (logoIndex >= logoPaths.length) {
            finished = true;
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // After the final key press logoIndex can pass the last index, so it is clamped to keep
        // the array access in range.
        g.drawImage(logoImages[Math.min(logoIndex, logoImages.length - 1)], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        if (alpha > 0) {
            // Shifting alpha into the top byte gives black at that opacity; 255 is fully opaque.
            dg.fillPolygon(POLY_X, 0, POLY_Y, 0, 4, alpha << 24);
        }
        g.setColor(0x0000000);
        g.setFont(GameCanvas.FONT);
        g.drawString("按任意键继续", 88, 190, Graphics.HCENTER | Graphics.TOP);
    }
    public static final short FRAME_SPEED = 18;
    static final int[] POLY_X = {0, SCREEN_WIDTH, SCREEN_WIDTH, 0};
    static final int[] POLY_Y = {0, 0, SCREEN_HEIGHT, SCREEN_HEIGHT};

    public void update() {
        if (finished) {
            canvas.switchScreen(canvas.titleScreen.index);
        }
        // From 255 at step -18 the overlay clears after 15 updates and alpha drops below -1500
        // after 98 updates (-1509). It then restarts at 0 and reaches 216 after 12 more updates,
        // which moves on to the next logo.
        alpha += alphaStep;
        if (alpha < -1500) {
            alphaStep = FRAME_SPEED;
            alpha = 0;
        }
        if (alpha >= 200 && alphaStep > 0) {
            logoIndex++;
            if (logoIndex >= logoPaths.length) {
                finished = true;
            } else {
                alpha = 255;
                alphaStep = (short) -FRAME_SPEED;
            }
        }
    }
}//SplashScreen
