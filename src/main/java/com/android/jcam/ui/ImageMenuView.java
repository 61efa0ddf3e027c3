/*
 * Shows one ImageMenuItem as an image with an optional title, a favorite mark, a new-item badge
 * and overlays. A GestureDetector turns a single tap into onMenuClicked. A long press is enabled
 * only while a favorite listener is set, and it toggles the favorite mark. That listener can
 * refuse the change, and a user-made change is animated. Selection can dim the image or be ignored
 * entirely.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class ImageMenuView extends FrameLayout {
    private static final String TAG = ImageMenuView.class.getSimpleName();
    private static final float NO_SELECTION_ALPHA = 0.6f;
    private TextView mText;
    private ImageView mImage;

    private OnFavoriteChangedListener mOnFavoriteChangdeListener;
    private OnMenuClickedListener mOnMenuClickedListener;

    private boolean mIsSelectionStyleAlpha = false;
    private boolean mIsSelectable = true;
    private ImageView mFavorite;
    private boolean mIsFavorite;
    private ImageView mNewItemIndicator;
    private View mOverlayAddItem;
    private View mOverlayCapture;

    public interface OnMenuClickedListener {
        public void onMenuClicked(ImageMenuView view, ImageMenuItem menuItem);
    }

    public interface OnFavoriteChangedListener {
        public boolean onFavoriteChanged(ImageMenuView view,
                boolean checkedState, boolean isUserAction);
    }

    public ImageMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Long press starts off and is switched on in setOnFavoriteChangeListener.
        mDetector = new GestureDetector(context, mGestureListener);
        mDetector.setIsLongpressEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        mImage = (ImageView) findViewById(R.id.menu_image);
        mText = (TextView) findViewById(R.id.menu_title);
        mFavorite = (ImageView) findViewById(R.id.menu_favorite);
        mNewItemIndicator = ((ImageView) findViewById(R.id.indi_new_item));
        mOverlayCapture = findViewById(R.id.overlay_capture);
        mOverlayAddItem = findViewById(R.id.overlay_add_item);
        super.onFinishInflate();
    }

    /**
     * Only the add-item overlay is hidden or shown.
     */
    public void changeOverlayView(boolean isCapture) {
        if (isCapture) {
            if (mOverlayAddItem != null) {
                mOverlayAddItem.setVisibility(View.GONE);
            }
        } else {
            if (mOverlayAddItem != null) {
                mOverlayAddItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The item is kept as the view's tag for getItem(). A bitmap from getMenuBitmap takes priority
     * over mResId.
     */
    public void setItem(ImageMenuItem menuItem) {
        setTag(menuItem);
        if (mImage != null) {
            Bitmap bitmap = menuItem.getMenuBitmap(getContext());
            if (bitmap != null) {
                mImage.setImageBitmap(bitmap);
            } else if (menuItem.mResId != ImageMenuItem.INVALID_ID) {
                Drawable image = getContext().getResources().getDrawable(
                        menuItem.mResId);
                if (image != null) {
                    mImage.setImageDrawable(image);
                }
            }
        }

        // With no name, the title text and its visibility are left as they were.
        if (mText != null && menuItem.hasName()) {
            mText.setText(menuItem.mNameId);
            mText.setVisibility(View.VISIBLE);
        }
    }

    public void setItem(int resId) {
        mImage.setImageResource(resId);
    }

    public ImageMenuItem getItem() {
        return (ImageMenuItem) getTag();
    }

    public void setSelectionStyleAlpha(boolean set) {
        mIsSelectionStyleAlpha = set;
    }

    /**
     * When the view is not selectable, the call is dropped, the state does not change, and no
     * alpha is applied.
     */
    @Override
    public void setSelected(boolean selected) {
        if (mIsSelectable) {
            if (mIsSelectionStyleAlpha) {
                if (selected) {
                    mImage.setAlpha(1f);
                } else {
                    mImage.setAlpha(NO_SELECTION_ALPHA);
                }
            }
            super.setSelected(selected);
        }
    }

    public void setSelectable(boolean selectable) {
        mIsSelectable = selectable;
    }

    public void setFavorite(boolean check) {
        setFavorite(check, false);
    }

    Animation mInAnim;
    Animation mOutAnim;

    /**
     * Runs only on a real change, and the listener's false return cancels it. Programmatic calls
     * pass isUserAction false, so they are not animated.
     */
    private void setFavorite(boolean check, boolean isUserAction) {
        if (mIsFavorite != check) {
            boolean change = true;
            if (mOnFavoriteChangdeListener != null) {
                change = mOnFavoriteChangdeListener.onFavoriteChanged(this,
                        check, isUserAction);
            }

            if (change) {
                // This updates mIsFavorite first, so the animation below picks fade-in when the
                // item becomes a favorite and fade-out otherwise.
                setFavoriteVisibility(check);
                if (isUserAction) {
                    if (mInAnim != null && mOutAnim != null) {
                        mInAnim.reset();
                        mOutAnim.reset();
                    } else {
                        mInAnim = AnimationUtils.loadAnimation(getContext(),
                                R.anim.fade_scale_in);
                        mOutAnim = AnimationUtils.loadAnimation(getContext(),
                                R.anim.fade_scale_out);
                    }

                    View view = findViewById(R.id.menu_favorite);
                    view.clearAnimation();
                    // clearAnimation stops a running fade so quick repeated long presses restart
                    // cleanly.
                    view.startAnimation(mIsFavorite ? mInAnim : mOutAnim);
                }
            }
        }
    }

    public void setFavoriteVisibility(boolean visible) {
        mIsFavorite = visible;
        if (mIsFavorite) {
            mFavorite.setVisibility(View.VISIBLE);
        } else {
            mFavorite.setVisibility(View.GONE);
        }
    }

    public void setNewItemVisible(boolean visible) {
        if (mNewItemIndicator != null) {
            if (visible) {
                mNewItemIndicator.setVisibility(View.VISIBLE);
            } else {
                mNewItemIndicator.setVisibility(View.GONE);
            }
        }
    }

    public boolean isNewItem() {
        return mNewItemIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * Setting null also turns off the long press, which disables favorite toggling by touch.
     */
    public void setOnFavoriteChangeListener(OnFavoriteChangedListener l) {
        mOnFavoriteChangdeListener = l;
        mDetector.setIsLongpressEnabled(l != null);
    }

    public void setOnMenuClickedListener(OnMenuClickedListener listener) {
        mOnMenuClickedListener = listener;
    }

    private GestureDetector mDetector;
    GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mOnMenuClickedListener != null) {
                mOnMenuClickedListener.onMenuClicked(ImageMenuView.this, getItem());
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        // Flips the current favorite state as a user action.
        @Override
        public void onLongPress(MotionEvent e) {
            setFavorite(!mIsFavorite, true);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDetector != null) {
            super.dispatchTouchEvent(ev);
            return mDetector.onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
