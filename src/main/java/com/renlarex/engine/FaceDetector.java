/*
 * Each preview frame is turned upright, copied into a cached RGB_565 bitmap and searched for
 * faces. Each face's eye midpoint and eye distance become a box and two eye points, mapped back
 * into the frame's own orientation. The results go into one reused J_FaceDetectorInfo, which the
 * callback receives. The bitmap and the detector are rebuilt only when the upright size changes,
 * and destroy drops both.
 */
package com.renlarex.engine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;
import com.renlarex.jdk.define.J_Genernal;
import com.renlarex.jdk.jni.JFaceDetectorJNI;
import com.renlarex.jdk.util.BitmapUtil;
import com.renlarex.jdk.util.CMath;

/**
 * Finds faces in preview frames with the framework's android.media.FaceDetector, on the frame
 * turned upright, and hands them on in the frame's own coordinates (mirrored when flipped).
 */
public class FaceDetector extends BaseEngine {

    public interface Callback {
        void onFaceDetected(J_FaceDetectorInfo faceInfo);
    }

    // EngineProcessor looks the engine up by this tag, spelt as it is
    private static final String TAG = "FaceDtector";

    private Callback mCallback;
    /**
     * The same object is filled for every frame, so anything a callback keeps from it is
     * overwritten by the next frame.
     */
    private J_FaceDetectorInfo mFaceInfo = new J_FaceDetectorInfo();
    /**
     * Its length is the face limit, which also caps how many faces the detector may report.
     */
    private android.media.FaceDetector.Face[] mFaces = new android.media.FaceDetector.Face[J_Genernal.Limit.MAX_FACE_NUM];
    private android.media.FaceDetector mDetector;
    private Bitmap mBitmap;

    public FaceDetector(Callback callback) {
        mCallback = callback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public int create() {
        return JFaceDetectorJNI.initialize();
    }

    @Override
    public int destroy() {
        mDetector = null;
        mBitmap = null;
        return 0;
    }

    @Override
    public int processPreview(JBitmap frame) {
        // the frame lies turned by its orientation; turn it back for the detector
        int turns = (4 - frame.orientation) & 3;
        // (4 - orientation) & 3 gives the clockwise quarter turns that undo the frame's turn:
        // orientation 1 gives 3 turns, and 0 gives none.
        JBitmap upright = frame;
        if (turns != 0) {
            boolean odd = turns % 2 == 1;
            // An odd number of quarter turns swaps the sides, so a 640x480 frame becomes 480x640.
            upright = new JBitmap(odd ? frame.height : frame.width, odd ? frame.width : frame.height, frame.imageFormat, 0);
            BitmapUtil.rotate(upright, frame, turns);
        }
        if (mBitmap == null || mBitmap.getWidth() != upright.width || mBitmap.getHeight() != upright.height) {
            mBitmap = Bitmap.createBitmap(upright.width, upright.height, Bitmap.Config.RGB_565);
            mDetector = new android.media.FaceDetector(upright.width, upright.height, mFaces.length);
        }
        BitmapUtil.convert(mBitmap, upright);
        int count = mDetector.findFaces(mBitmap, mFaces);

        mFaceInfo.clear();
        // The bounds are inclusive and use the frame's unturned size, so the last pixel is at
        // width-1, height-1.
        Rect bounds = new Rect(0, 0, frame.width - 1, frame.height - 1);
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            mFaces[i].getMidPoint(mid);
            float d = mFaces[i].eyesDistance();
            // The box reaches the eye distance out from the midpoint on each axis. After mapping,
            // the corners are sorted again, because a turn can change which corner is top-left.
            Point a = toFrame(mid.x - d, mid.y - d, turns, upright);
            Point b = toFrame(mid.x + d, mid.y + d, turns, upright);
            mFaceInfo.detectedFaces[i].set(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
            CMath.ClipRect(mFaceInfo.detectedFaces[i], bounds);
            // Each eye sits half the eye distance left or right of the midpoint, on the upright
            // image's horizontal.
            mFaceInfo.eyeLeft[i] = toFrame(mid.x - d / 2, mid.y, turns, upright);
            mFaceInfo.eyeRight[i] = toFrame(mid.x + d / 2, mid.y, turns, upright);
            mFaceInfo.trackId[i] = i;
        }
        mFaceInfo.numDetectedFaces = count;
        mFaceInfo.previewWidth = frame.width;
        mFaceInfo.previewHeight = frame.height;
        // The mirror is applied after every point is back in frame coordinates, so it uses the
        // frame's width.
        if (mFlipH) {
            mFaceInfo.flipHorizontal(frame.width);
        }
        if (mCallback != null) {
            mCallback.onFaceDetected(mFaceInfo);
        }
        return count;
    }

    /** A point of the upright image back in the frame: undoes the clockwise quarter turns one by one. */
    private static Point toFrame(float x, float y, int turns, JBitmap upright) {
        int w = upright.width, h = upright.height;
        // Each step sends (x, y) to (y, w-1-x) and swaps the sides, undoing one clockwise turn of
        // BitmapUtil.rotate. With one turn and an upright width of 480, (10, 20) becomes (20,
        // 469).
        for (int i = 0; i < turns; i++) {
            float t = x;
            x = y;
            y = w - 1 - t;
            int s = w;
            w = h;
            h = s;
        }
        return new Point(Math.round(x), Math.round(y));
    }
}
