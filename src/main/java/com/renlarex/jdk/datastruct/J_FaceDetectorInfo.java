/*
 * Holds per-frame face detection results for up to ten faces: one box, two eye points and a track
 * id per slot, plus the preview size. The slot objects are allocated once and then overwritten in
 * place by copyFrom, clear and flipHorizontal, so only the first numDetectedFaces slots are
 * meaningful. convertEyePosition rotates the eye points for a sideways orientation and swaps the
 * preview dimensions.
 */
package com.renlarex.jdk.datastruct;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

/**
 * 人脸检测信息的主要数据结构
 */
public class J_FaceDetectorInfo {
    private static final String TAG = "J_FaceDetectorInfo";
    /**
     * Capacity of every slot array; numDetectedFaces must stay within 0..10 or the loops index
     * past the arrays.
     */
    private final int MAX_FACE_NUM = 10;
    public int numDetectedFaces = 0;

    public Rect[] detectedFaces = new Rect[MAX_FACE_NUM];
    public Point[] eyeLeft = new Point[MAX_FACE_NUM];
    public Point[] eyeRight = new Point[MAX_FACE_NUM];
    public int[] trackId = new int[MAX_FACE_NUM];

    public int previewWidth;
    public int previewHeight;

    public J_FaceDetectorInfo() {
        for (int i = 0; i < MAX_FACE_NUM; i++) {
            detectedFaces[i] = new Rect();
            eyeLeft[i] = new Point();
            eyeRight[i] = new Point();
        }
        clear();
    }

    /**
     * Copies only the first numDetectedFaces entries and the preview size, and returns the argument
     * rather than this.
     */
    public J_FaceDetectorInfo copyFrom(J_FaceDetectorInfo faceInfo) {
        // The source count must not exceed ten, the capacity shared by both objects' arrays.
        numDetectedFaces = faceInfo.numDetectedFaces;
        for (int i = 0; i < faceInfo.numDetectedFaces; i++) {
            detectedFaces[i].set(faceInfo.detectedFaces[i]);
            eyeLeft[i].set(faceInfo.eyeLeft[i].x, faceInfo.eyeLeft[i].y);
            eyeRight[i].set(faceInfo.eyeRight[i].x, faceInfo.eyeRight[i].y);
            trackId[i] = faceInfo.trackId[i];
        }
        previewWidth = faceInfo.previewWidth;
        previewHeight = faceInfo.previewHeight;
        return faceInfo;
    }

    /**
     * Resets all ten slots, not only the used ones, and zeroes the preview size.
     */
    public void clear() {
        numDetectedFaces = 0;
        for (int i = 0; i < MAX_FACE_NUM; i++) {
            detectedFaces[i].setEmpty();
            eyeLeft[i].set(0, 0);
            eyeRight[i].set(0, 0);
            trackId[i] = 0;
            previewWidth = 0;
            previewHeight = 0;
        }
    }

    /**
     * Mirrors the used faces across a frame of the given width and returns 0, or returns -1 with
     * nothing changed when any box reaches the width; e.g. width 100 turns box 10..30 into 70..90.
     */
    public int flipHorizontal(int width) {
        for (int i = 0; i < numDetectedFaces; i++) {
            // 人脸右边界达到或超出宽度时无法翻转
            if (width <= detectedFaces[i].right) {
                return -1;
            }
        }

        for (int i = 0; i < numDetectedFaces; i++) {
            int t = detectedFaces[i].left;
            detectedFaces[i].left = width - detectedFaces[i].right;
            detectedFaces[i].right = width - t;

            // Left and right eyes trade places: with width 100, left (20,40) and right (28,41)
            // become left (72,41) and right (80,40).
            t = width - eyeLeft[i].x;
            eyeLeft[i].x = width - eyeRight[i].x;
            eyeRight[i].x = t;

            t = eyeLeft[i].y;
            eyeLeft[i].y = eyeRight[i].y;
            eyeRight[i].y = t;
        }
        return 0;
    }

    public void convertEyePosition(int width, int height, int orientation) {
        // Multiples of 180, including 0, leave everything unchanged; negative values such as -90
        // are not multiples and proceed.
        if (orientation % 180 == 0) {
            return;
        }
        // Y is negated into a y-up frame, each eye is rotated -90 degrees about (width, -height),
        // and the rotated top-left corner is subtracted, so the net effect is (x, y) -> (height -
        // y, x); with width 640 and height 480, (100, 200) becomes (280, 100).
        Point pivotPoint = new Point(width, -height);
        Point base = transformPoint(pivotPoint, new Point(0, -height), -90); // 左上点
        int count = numDetectedFaces;
        for (int i = 0; i < count; i++) {
            Point left = new Point(eyeLeft[i].x, -eyeLeft[i].y);
            Point right = new Point(eyeRight[i].x, -eyeRight[i].y);
            left = transformPoint(pivotPoint, left, -90);
            right = transformPoint(pivotPoint, right, -90);
            left.x -= base.x;
            left.y -= base.y;
            right.x -= base.x;
            right.y -= base.y;
            eyeLeft[i] = new Point(left.x, -left.y);
            eyeRight[i] = new Point(right.x, -right.y);
            // A 270 orientation mirrors both axes again, giving (y, width - x); the example point
            // ends at (200, 540).
            if (orientation == 270) {
                left.x = height - eyeLeft[i].x;
                left.y = width - eyeLeft[i].y;
                right.x = height - eyeRight[i].x;
                right.y = width - eyeRight[i].y;

                eyeLeft[i] = left;
                eyeRight[i] = right;
            }
        }
        // Only the eye points and the preview size change here; the boxes keep their previous
        // coordinates.
        int temp = previewWidth;
        previewWidth = previewHeight;
        previewHeight = temp;
    }

    /**
     * Rotates src about pivot counter-clockwise by degree in a y-up frame, using the standard 2D
     * rotation.
     */
    private Point transformPoint(Point pivot, Point src, int degree) {
        double radians = degreeToRadian(degree);
        double dx = (src.x - pivot.x) * Math.cos(radians) - (src.y - pivot.y) * Math.sin(radians) + pivot.x;
        double dy = (src.x - pivot.x) * Math.sin(radians) + (src.y - pivot.y) * Math.cos(radians) + pivot.y;
        // Rounded, so the trigonometric rounding error cannot shift a coordinate by one pixel.
        Point target = new Point((int) Math.round(dx), (int) Math.round(dy));
        return target;
    }

    private double degreeToRadian(double degree) {
        return (Math.PI * degree) / 180;
    }

    /**
     * Joins every used face's eye coordinates with no separator and logs them at debug level; with
     * no faces an empty message is logged.
     */
    public void printDebugString() {
        String debugStr = "";
        for (int i = 0; i < numDetectedFaces; i++) {
            debugStr += "leftEye(" + eyeLeft[i].x + ", " + eyeLeft[i].y + ") " + "rightEye(" + eyeRight[i].x + ", " + eyeRight[i].y + ")";
        }
        Log.d(TAG, debugStr);
    }
}
