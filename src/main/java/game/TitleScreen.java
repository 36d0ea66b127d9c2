/*
 * Draws the cover image with a title animation that plays once, and moves to the main menu either
 * on any key or 2 seconds after the animation ends. Both events only set finished, and update
 * checks it and performs the screen switch.
 */
package game;

import Engine.Animation;
import Engine.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen extends Widget {

    Image coverImage;
    boolean finished;
    long startTime;
    Animation animation;

    public void load() {
        try {
            startTime = 0;
            finished = false;
            coverImage = Image.createImage("/png/cover.png");
            animation = new Animation((byte) 5);
            animation.setFrames(Image.createImage("/png/title.png"), (byte) 7);
            animation.setLooping(false);
        } catch (Exception e) {
            System.out.println("CTitle:" + e.toString());
        }
    }

    public void unload() {
        animation = null;
        coverImage = null;
    }

    public void onKeyPressed(int keyCode) {
        finished = true;
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.drawImage(coverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        animation.paint(g, (short) 0, (short) 0);
        // The animation is stepped from paint, so it advances once per repaint.
        animation.advance();
        g.setColor(0xffffff);

        g.drawString("按任意键继续", 88, 177, Graphics.HCENTER | Graphics.TOP);
    }

    public void update() {
        if (finished) {
            canvas.switchScreen(canvas.mainMenu.index);
        }
        if (animation.isFinished()) {
            // A startTime of 0 means the end of the animation has not been timed yet, so the 2000
            // ms wait starts on the first update that sees the animation finished.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - startTime >= 2000) {
                finished = true;
            }
        }
    }
}//TitleScreen
