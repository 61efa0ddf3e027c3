/*
 * Turns an ImageView into a button that can be tapped or dragged, kept inside a boundary set by
 * the parent. A touch must move more than MOVE_THRESHOLD before dragging starts. Starting a drag
 * clears the pressed state, and the release then reports onDragFinished instead of onClick. A
 * listener must be set before the first release.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.camera.util.CameraUtil;

public class DragButton extends ImageView {
    private static final String TAG = DragButton.class.getSimpleName();
    private static final int MOVE_THRESHOLD = CameraUtil.dpToPixel(10);
    private float mPressedX;
    private float mPressedY;
    private boolean mStartMove = false;
    private boolean mPressed = false;
    private Rect mBoundary = new Rect();
    private OnDragButtonListener mListener;

    public interface OnDragButtonListener {
        public void onDragFinished(View view);

        public void onClick(View view);
    }

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragButtonListener(OnDragButtonListener l) {
        mListener = l;
    }

    public void setBoundary(int left, int top, int right, int bottom) {
        mBoundary.set(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The press point is kept in view-local coordinates, truncated to whole pixels.
            mPressedX = (int) event.getX();
            mPressedY = (int) event.getY();
            mStartMove = false;
        } else if (action == MotionEvent.ACTION_UP) {
            // This reads the pressed state before super.onTouchEvent handles the release.
            if (isPressed()) {
                mListener.onClick(this);
            } else {
                mListener.onDragFinished(this);
            }
            mStartMove = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The offset is measured from the press point within the view. Because the view moves
            // along with the finger, this is the step since the last position.
            float dx = event.getX() - mPressedX;
            float dy = event.getY() - mPressedY;

            float x = getX() + dx;
            float y = getY() + dy;

            // Once the 10dp threshold is passed, dragging stays on until the next down event.
            if (!mStartMove) {
                if (Math.abs(dx) > MOVE_THRESHOLD
                        || Math.abs(dy) > MOVE_THRESHOLD) {
                    mStartMove = true;
                }
            }

            if (mStartMove) {
                // The view is clamped into mBoundary one edge at a time. When the view is larger
                // than the boundary, the right and bottom checks, which run last, win.
                RectF r = new RectF(x, y, getWidth() + x, getHeight() + y);
                if (r.left < mBoundary.left) {
                    r.offset(mBoundary.left - r.left, 0);
                }

                if (r.top < mBoundary.top) {
                    r.offset(0, mBoundary.top - r.top);
                }

                if (r.right > mBoundary.right) {
                    r.offset(mBoundary.right - r.right, 0);
                }

                if (r.bottom > mBoundary.bottom) {
                    r.offset(0, mBoundary.bottom - r.bottom);
                }

                setX(r.left);
                setY(r.top);
                // Clearing pressed makes the release count as a drag end, not a click.
                setPressed(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
