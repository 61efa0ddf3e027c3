package com.android.jcam.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.jcam.ui.ImageMenuItem;
import com.infinityApp.sweet_selfie_camera_photo.R;

/**
 * The mask menu. Id 0 means no mask.
 */
public class MaskMenu {
    /**
     * A face mask: an image holding mMaskAniCount animation frames in a grid of mMaskAniRow rows
     * and mMaskAniCol cells across, with the eye positions in pixels of one cell.
     */
    public static class MaskItem extends ImageMenuItem {
        public int mMaskAniRow;
        public int mMaskAniCol;
        public int mMaskAniCount;
        private float mLeftEyeX;
        private float mRightEyeX;
        private float mEyeY;

        public MaskItem(int id, int resId, int nameId, int row, int col, int count,
                float leftEyeX, float rightEyeX, float eyeY) {
            super(id, resId, nameId);
            mMaskAniRow = row;
            mMaskAniCol = col;
            mMaskAniCount = count;
            mLeftEyeX = leftEyeX;
            mRightEyeX = rightEyeX;
            mEyeY = eyeY;
        }

        public boolean isMaskReady() {
            // Mask 0 has no image, so it is never ready.
            return mResId != INVALID_ID;
        }

        /** True when the image holds every frame the animation counts. */
        public boolean isFrameReady() {
            // For example, mask 2 has 4 frames in 2 x 2 = 4 cells and is ready. Mask 0 counts 0
            // frames and is not.
            return mMaskAniCount > 0 && mMaskAniCount <= mMaskAniRow * mMaskAniCol;
        }

        /** A new bitmap on each call, at the image's own size; the caller recycles it. */
        @Override
        public Bitmap getBitmap(Context context) {
            if (!isMaskReady()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding at the image's own pixel size keeps the per-cell eye positions, given in
            // pixels, in line with the bitmap.
            options.inScaled = false;
            return BitmapFactory.decodeResource(context.getResources(), mResId, options);
        }

        /** 0..1 across one cell, for a mask image of the given width. */
        public float getLeftEyeX(int width) {
            // Cell width is width / cols. For example, mask 2 at width 128 gives a cell of 64, and
            // 20 * 2 / 128 = 0.3125. Width must be above 0.
            return mLeftEyeX * mMaskAniCol / width;
        }

        public float getRightEyeX(int width) {
            return mRightEyeX * mMaskAniCol / width;
        }

        /** 0..1 down one cell, for a mask image of the given height. */
        public float getEyeY(int height) {
            // Same rule down a cell: eyeY * rows / height. Height must be above 0.
            return mEyeY * mMaskAniRow / height;
        }
    }

    /**
     * Item 0 (no mask) has no image and no frames.
     */
    public static final MaskItem[] ITEMS = {
            new MaskItem(0, ImageMenuItem.INVALID_ID, R.string.mask_none, 0, 0, 0, 0, 0, 0),
            new MaskItem(1, R.drawable.mask_1, ImageMenuItem.INVALID_ID, 1, 1, 1, 20, 44, 28),
            new MaskItem(2, R.drawable.mask_2, ImageMenuItem.INVALID_ID, 2, 2, 4, 20, 44, 28),
    };
}
