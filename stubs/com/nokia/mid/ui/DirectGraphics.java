/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. It draws
 * through the MIDP 2.0 Graphics that it wraps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 8192;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Draws the image as it is for 0, mirrored left to right for FLIP_HORIZONTAL. */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // Only a manipulation of exactly FLIP_HORIZONTAL is mirrored in this stub; other values,
        // including FLIP_VERTICAL, the ROTATE_ angles and combined flags, draw unchanged, unlike
        // Nokia's DirectGraphics, which applies them.
        int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    /**
     * Fills the polygon (even-odd rule, pixel centres) with an ARGB colour whose alpha blends over
     * what is already drawn.
     */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minX = Math.min(minX, xPoints[xOffset + i]);
            maxX = Math.max(maxX, xPoints[xOffset + i]);
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        int w = maxX - minX;
        int h = maxY - minY;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] rgb = new int[w * h];
        for (int py = 0; py < h; py++) {
            double cy = minY + py + 0.5;
            for (int px = 0; px < w; px++) {
                double cx = minX + px + 0.5;
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                    int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                    if ((yi > cy) != (yj > cy) && cx < xi + (cy - yi) * (xj - xi) / (yj - yi)) {
                        inside = !inside;
                    }
                }
                if (inside) {
                    rgb[py * w + px] = argbColor;
                }
            }
        }
        // an image with alpha, since not every host blends what drawRGB draws
        g.drawImage(Image.createRGBImage(rgb, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
    }
}
