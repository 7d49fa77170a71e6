/*
 * Mutable holder for a vertical delta dy, a translationY and an int height; the setters let one
 * instance be updated in place instead of rebuilt.
 */
package com.soldeno.feedster.data.model;

public class ViewTranslationInfo {
    private float dy;
    private float translationY;
    private int height;

    public ViewTranslationInfo(float dy, float translationY, int height) {
        this.dy = dy;
        this.translationY = translationY;
        this.height = height;
    }

    public float getDy() {
        return dy;
    }

    public float getTranslationY() {
        return translationY;
    }

    public int getHeight() {
        return height;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
