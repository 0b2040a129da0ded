/*
 * Animation that turns a view about a vertical axis while moving it in depth. Each frame
 * interpolates an angle and a depth linearly. Camera turns them into a 3D matrix, which is then
 * shifted so the turn pivots at (centerX, centerY). The reverse flag flips the sign of the depth.
 */
package com.quarorix.in.view.CalendarView;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through the centre, moving it in depth at the same time.
 */
public class Flip3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float fromDepth;
    private final float toDepth;
    private final boolean reverse;
    private Camera camera;

    public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                           float fromDepth, float toDepth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.fromDepth = fromDepth;
        this.toDepth = toDepth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Built here because the framework calls initialize before the first applyTransformation.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // E.g. from 0 to 90 degrees at interpolatedTime 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float depth = fromDepth + (toDepth - fromDepth) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's moves and turn from piling up in the reused Camera.
        camera.save();
        // Without reverse the depth is negated, so the same values move the view the opposite way
        // along z.
        camera.translate(0, 0, reverse ? depth : -depth);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting to the origin before and back after makes the turn pivot at the centre. Without
        // this the view would turn about its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
