/*
 * Runs the camera screen. initCamera fixes the preview path once: OpenGL ES 2 through
 * PreviewController when GlUtil detects it, and otherwise the engine's PreviewRenderer and
 * FilterProcessor. Filter, layout, lomo and blur settings always go to PreviewController and, on
 * the engine path, are also repeated to the engine objects. The camera opens only after the camera
 * permission is granted, is released in onPause, and every frame goes to the face detector and,
 * without GL, to the filter processor. A shutter press decodes the shot, filters it on the active
 * path, merges multi-shot grids, stamps the time, and saves it, which then enables sharing.
 */
package com.valrivio.photoapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.camera.ui.RenderOverlay;
import com.android.jcam.PermissionManager;
import com.android.jcam.ads.AdBalanceMixer;
import com.android.jcam.ads.BannerFragment;
import com.android.jcam.ads.FilterItemManager;
import com.android.jcam.ads.TNKFilterItemManager;
import com.android.jcam.gl.GLPreviewRenderer;
import com.android.jcam.gl.GlUtil;
import com.android.jcam.gl.PreviewController;
import com.android.jcam.submenu.FavoriteManager;
import com.android.jcam.submenu.FilterMenu;
import com.android.jcam.submenu.MaskMenu;
import com.android.jcam.submenu.ScreenLayoutMenu;
import com.android.jcam.submenu.SnsController;
import com.android.jcam.submenu.SubMenuListener;
import com.android.jcam.submenu.TimeStampManager;
import com.android.jcam.ui.CaptureView;
import com.android.jcam.ui.DecodeBitmapTask;
import com.android.jcam.ui.DragButton;
import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.MultiToggleButton;
import com.android.jcam.ui.TimeStampRenderer;
import com.android.jcam.ui.ViewPagerIndicator;
import com.android.jcam.util.AppUtil;
import com.android.jcam.util.OutputFormat;
import com.android.jcam.util.ScreenLayoutUtil;
import com.android.jcam.util.TimeTickHelper;
import com.renlarex.engine.FaceDetector;
import com.renlarex.engine.FilterProcessor;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;
import com.renlarex.preview.PreviewCallbackProcessor;
import com.renlarex.preview.PreviewRenderer;
import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.data.MultiData;
import com.valrivio.photoapp.data.NetData;
import com.valrivio.photoapp.data.PreferData;
import com.valrivio.photoapp.util.Debug;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen, and the camera: preview with filters (OpenGL ES 2 through PreviewController, or
 * the engine's PreviewRenderer and FilterProcessor without it), layouts, masks and capture; the
 * photo's share bar, time stamp, filters bought with points, exit and banner ads.
 */
public class MainActivity extends BaseActivity implements PermissionManager.SetPermissionListener,
        PermissionManager.PermissionResultListener, Camera.PreviewCallback,
        TextureView.SurfaceTextureListener, FaceDetector.Callback {
    private static final float BLUR_RADIUS = 0.4f;
    /**
     * Time stamp format: four-digit year, month and day separated by dots, then 24-hour hour and
     * minute.
     */
    private static final String TIME_STAMP_PATTERN = "yyyy.MM.dd HH:mm";
    /** Lomo CIRCLE darkens the edges toward this colour; RECTANGLE glows at this level (GL: radius in hundredths, engine: strength in %). */
    private static final int LOMO_VIGNETTE_COLOR = 0xff000000;
    private static final int LOMO_GLOW_RADIUS = 50;

    private View mLoginButton;
    /**
     * -1 means no notice index came from a push. optJSONObject(-1) returns null, so no notice
     * popup appears.
     */
    private int mNoticeIndex = -1;

    /**
     * PermissionManager registers a callback per request code here, and onRequestPermissionsResult
     * looks it up by that code.
     */
    private final SparseArray<ActivityCompat.OnRequestPermissionsResultCallback> mPermissionCallbacks = new SparseArray<>();
    private PermissionManager mCameraPermission;

    private Camera mCamera;
    /**
     * Starts false, so the first open looks for a back camera. openCamera rewrites it to the
     * facing actually opened.
     */
    private boolean mIsFrontCamera;
    /**
     * Computed in openCamera and reused to orient decoded pictures in takePicture.
     */
    private int mDisplayOrientation;
    /**
     * Kept so that setPreviewTexture can pair the texture with the camera, whichever of the two
     * becomes available last.
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * Fixed in initCamera. mGLView exists only when this is true; mRenderer and mFilterProcessor
     * exist only when it is false.
     */
    private boolean mUseGL;
    private GLSurfaceView mGLView;
    private PreviewController mPreviewController;
    private PreviewRenderer mRenderer;
    private FilterProcessor mFilterProcessor;
    private PreviewCallbackProcessor mFaceProcessor;

    private CaptureView mCaptureView;
    /**
     * Null until the first successful save. The share bar refuses to share while it is null.
     */
    private File mLastPhoto;

    private TimeTickHelper mTimeTickHelper;
    private TimeStampRenderer mTimeStamp;
    private FilterItemManager mItemManager;
    private AdBalanceMixer mAdMixer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHandler = new Handler();

        mLoginButton = findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(App.getInstance(), LoginActivity.class));
            }
        });

        initCamera();
        initParts(savedInstanceState == null);

        Intent i = getIntent();
        // A true "reset" extra opens the login screen on top of this one.
        if (i.getBooleanExtra("reset", false)) {
            startActivity(new Intent(App.getInstance(), LoginActivity.class));
        }
        // equals is called on the literal, so a missing extra (null) simply fails the test. A push
        // of type "10" carries in "idx" the position of the notice to show.
        if ("10".equals(i.getStringExtra("push_type"))) {
            mNoticeIndex = i.getIntExtra("idx", -1);
            loadNotice();
        }
    }

    private void initCamera() {
        ViewGroup container = (ViewGroup) findViewById(R.id.preview_container);
        mUseGL = GlUtil.detectOpenGLES20(this);
        mPreviewController = new PreviewController(this);
        if (mUseGL) {
            mGLView = new GLSurfaceView(this);
            container.addView(mGLView);
            // GL path: the controller renders into the new GLSurfaceView. The engine path below
            // uses PreviewRenderer as the view and FilterProcessor to feed it.
            mPreviewController.init(mGLView, this);
        } else {
            mPreviewController.init();
            mRenderer = new PreviewRenderer(this, null);
            container.addView(mRenderer);
            mFilterProcessor = new FilterProcessor();
            mFilterProcessor.setRenderer(mRenderer);
        }
        // The face processor is created on both paths. Its results arrive in onFaceDetected.
        mFaceProcessor = new PreviewCallbackProcessor(this);
        mFaceProcessor.setFaceDetectorCallback(this);
        mCaptureView = (CaptureView) findViewById(R.id.capture_view);
        mCameraPermission = new PermissionManager(this, PermissionManager.RequestPermission.CAMERA, this);
        mCameraPermission.needRationaleMessage(R.string.permission_rationale_camera);

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event claims the gesture, so ACTION_UP is delivered.
                // The blur centre is the lift point in view pixels, passed along with the view
                // size.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setBlurCenter((int) event.getX(), (int) event.getY(), v.getWidth(), v.getHeight());
                }
                return true;
            }
        });

        ViewGroup filterMenu = (ViewGroup) findViewById(R.id.filter_menu);
        // Favourites are read once. Each filter view shows its favourite mark when its id is in
        // that list.
        ArrayList<Integer> favorites = FavoriteManager.getFavoriteList(this);
        FilterMenuListener filterListener = new FilterMenuListener();
        for (ImageMenuItem item : FilterMenu.getItems()) {
            ImageMenuView view = addMenuItem(filterMenu, item, filterListener);
            view.setFavoriteVisibility(favorites.contains(item.mId));
            view.setOnFavoriteChangeListener(filterListener);
            int[] paid = FilterMenu.getPaidItem(item.mId);
            // The overlay shows the filter as unlocked when it has no paid entry or has already
            // been bought.
            view.changeOverlayView(paid == null || FilterItemManager.isPerchasedItem(this, item.mId, paid[0]));
        }
        ViewGroup layoutMenu = (ViewGroup) findViewById(R.id.layout_menu);
        // Both layout groups go into one menu, multi-capture items first, each calling
        // setScreenLayout with its own item.
        for (ScreenLayoutMenu.ScreenLayoutItem[] items : new ScreenLayoutMenu.ScreenLayoutItem[][]{
                ScreenLayoutMenu.MULTICAPTURE_ITEMS, ScreenLayoutMenu.MULTIFILTER_ITEMS}) {
            for (final ScreenLayoutMenu.ScreenLayoutItem item : items) {
                addMenuItem(layoutMenu, item, new Runnable() {
                    @Override
                    public void run() {
                        setScreenLayout(item);
                    }
                });
            }
        }
        ViewGroup maskMenu = (ViewGroup) findViewById(R.id.mask_menu);
        for (final MaskMenu.MaskItem item : MaskMenu.ITEMS) {
            addMenuItem(maskMenu, item, new Runnable() {
                @Override
                public void run() {
                    // Masks are applied only through PreviewController, not through the engine
                    // objects.
                    mPreviewController.changeMask(item);
                }
            });
        }

        SeekBar filterValue = (SeekBar) findViewById(R.id.filter_value);
        // The initial value is taken from the bar before the listener is attached. progress/max
        // maps to 0..1, so 30 of 100 gives 0.3.
        mPreviewController.setFilterValue(filterValue.getProgress() / (float) filterValue.getMax());
        filterValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mPreviewController.setFilterValue(progress / (float) seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((MultiToggleButton) findViewById(R.id.btn_lomo)).setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(int index) {
                // The toggle index is used as an ordinal into both GLPreviewRenderer.LomoType and
                // FilterProcessor.LomoType, so both enums must keep the same order.
                GLPreviewRenderer.LomoType type = GLPreviewRenderer.LomoType.values()[index];
                // RECTANGLE receives the glow level 50; every other type receives the vignette
                // colour.
                int value = type == GLPreviewRenderer.LomoType.RECTANGLE ? LOMO_GLOW_RADIUS : LOMO_VIGNETTE_COLOR;
                mPreviewController.setPostLomo(type, value);
                if (!mUseGL) {
                    mFilterProcessor.setPostLomo(FilterProcessor.LomoType.values()[index]);
                    mFilterProcessor.setLomoParam(value);
                }
            }
        });
        ((MultiToggleButton) findViewById(R.id.btn_skin)).setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(int index) {
                // Index 0 turns skin smoothing off; any other index sets it to 0.5.
                mPreviewController.setSkinSmoothingAmount(index == 0 ? 0f : 0.5f);
            }
        });
        ((DragButton) findViewById(R.id.btn_shutter)).setOnDragButtonListener(new DragButton.OnDragButtonListener() {
            @Override
            public void onDragFinished(View view) {
            }

            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
    }

    private ImageMenuView addMenuItem(ViewGroup menu, ImageMenuItem item, final Runnable onClick) {
        // The Runnable form ignores which view and item were clicked.
        return addMenuItem(menu, item, new ImageMenuView.OnMenuClickedListener() {
            @Override
            public void onMenuClicked(ImageMenuView view, ImageMenuItem menuItem) {
                onClick.run();
            }
        });
    }

    private ImageMenuView addMenuItem(ViewGroup menu, ImageMenuItem item, ImageMenuView.OnMenuClickedListener listener) {
        // Inflating with attachToRoot false still takes the menu's layout params; the view is
        // added explicitly below.
        ImageMenuView view = (ImageMenuView) LayoutInflater.from(this).inflate(R.layout.image_menu_view, menu, false);
        view.setItem(item);
        view.setOnMenuClickedListener(listener);
        menu.addView(view);
        return view;
    }

    /** The share bar, the time stamp, the menu pages with their indicator, the point shop and the ads. */
    private void initParts(boolean firstCreate) {
        new SnsController(this, findViewById(R.id.lay_main)).setOnShareIntentListener(new SubMenuListener.OnShareIntentListener() {
            @Override
            public boolean onReadyToShare() {
                // Sharing is offered only once a photo has been saved.
                return mLastPhoto != null;
            }

            @Override
            public Uri getShareUri() {
                return AppUtil.getShareUri(MainActivity.this, mLastPhoto);
            }
        });

        mTimeTickHelper = new TimeTickHelper(this);
        mTimeStamp = new TimeStampRenderer(this, mTimeTickHelper);
        ((RenderOverlay) findViewById(R.id.render_overlay)).addRenderer(mTimeStamp);
        ((CompoundButton) findViewById(R.id.btn_timestamp)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Checking creates a fresh TimeStamp with the pattern; unchecking sets it to null
                // and hides the renderer.
                mTimeStamp.setTimeStamp(checked ? new TimeStampManager.TimeStamp(TIME_STAMP_PATTERN) : null);
                if (checked) {
                    mTimeStamp.restoreDrawRectIfNeeded();
                }
                mTimeStamp.setVisible(checked);
            }
        });

        final ViewPager pager = (ViewPager) findViewById(R.id.menu_pager);
        // The pages are the pager's own children from the layout, and their count is read once.
        final int pages = pager.getChildCount();
        // With the limit equal to the page count, every page stays attached. instantiateItem hands
        // back the existing child instead of adding one, and destroyItem leaves it in place.
        pager.setOffscreenPageLimit(pages);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return container.getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        final ViewPagerIndicator indicator = new ViewPagerIndicator();
        indicator.create(this, (LinearLayout) findViewById(R.id.page_indicator), 0, pages);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator in step with the selected menu page.
                indicator.pageChanged(position);
            }
        });

        mItemManager = new TNKFilterItemManager(this);
        mItemManager.init();
        mAdMixer = new AdBalanceMixer(this);
        // On recreation the fragment manager restores the banner it already holds, so adding
        // another would duplicate it.
        if (firstCreate) {
            BannerFragment banner = new BannerFragment();
            Bundle args = new Bundle();
            args.putBoolean(BannerFragment.LOAD_AD, true);
            banner.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.banner_container, banner).commit();
        }
    }

    /** A free or bought filter is set; a locked one is offered for points first. Long press marks favourites. */
    private class FilterMenuListener implements ImageMenuView.OnMenuClickedListener, ImageMenuView.OnFavoriteChangedListener {
        @Override
        public void onMenuClicked(final ImageMenuView view, final ImageMenuItem item) {
            // A null paid entry means the filter is free.
            final int[] paid = FilterMenu.getPaidItem(item.mId);
            if (paid == null || FilterItemManager.isPerchasedItem(MainActivity.this, item.mId, paid[0])) {
                setFilterId(item.mId);
                return;
            }
            // For a locked filter the user's points are fetched first. The dialog then shows
            // paid[1] and the remaining points, and OK starts purchase. A point error shows no
            // dialog.
            mItemManager.getUserPoint(new FilterItemManager.OnUserPointListener() {
                @Override
                public void OnSuccess(String userId, final int remainingPoint, String unit) {
                    new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.buy_filter, paid[1], remainingPoint))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    purchase(view, item.mId, paid, remainingPoint);
                                }
                            }).show();
                }

                @Override
                public void OnError(String userId, int errorCode) {
                }
            });
        }

        @Override
        public boolean onFavoriteChanged(ImageMenuView view, boolean checkedState, boolean isUserAction) {
            // A check adds the item's id to the favourites and an uncheck removes it; true accepts
            // the change.
            if (checkedState) {
                FavoriteManager.addFavorite(MainActivity.this, view.getItem().mId);
            } else {
                FavoriteManager.removeFavoriteId(MainActivity.this, view.getItem().mId);
            }
            return true;
        }
    }

    private void purchase(final ImageMenuView view, final int filterId, final int[] paid, int remainingPoint) {
        // On success the purchase is recorded locally so later isPerchasedItem checks pass, the
        // view is unlocked, and the filter is applied. A shortage of points or an error leaves the
        // current filter as it was.
        mItemManager.purchaseItem(filterId, paid[0], paid[1], remainingPoint, new FilterItemManager.OnPurchaseItemListener() {
            @Override
            public void OnSuccess(String userId, String itemId, int itemCount, int remainingPoint, String unit) {
                FilterItemManager.addPurchasedItem(MainActivity.this, filterId, paid[0]);
                view.changeOverlayView(true);
                setFilterId(filterId);
            }

            @Override
            public void OnNotEnoughPoint(String userId, String itemId, int requiredPoint) {
            }

            @Override
            public void OnError(String userId, String itemId, int requiredPoint, int errorCode) {
            }
        });
    }

    private void setFilterId(int filterId) {
        // On the GL path the controller alone applies the filter; the engine path also tells
        // FilterProcessor.
        mPreviewController.setFilterId(filterId);
        if (!mUseGL) {
            mFilterProcessor.setFilterId(filterId);
        }
    }

    private void setScreenLayout(ScreenLayoutMenu.ScreenLayoutItem item) {
        // A multi-filter item splits one shot into col×row cells, each with a filter from the
        // default set, so the capture view stays 1×1. A multi-capture item takes col×row separate
        // shots, so a 2×2 item gives a 2×2 capture grid. A multi-filter item whose default set is
        // null is handled as multi-shot.
        int[] filterIds = item.mIsMultiFilter ? ScreenLayoutMenu.getDefaultMultiFilterSet(item) : null;
        boolean multiShot = filterIds == null;
        mCaptureView.setScreenLayout(multiShot ? item.mCol : 1, multiShot ? item.mRow : 1, ScreenLayoutUtil.getRatio(item.mRatio));
        // The controller receives only whether the ratio is 1:1, while the engine objects receive
        // the ratio itself.
        mPreviewController.setScreenLayoutRatio(item.mRatio == ScreenLayoutUtil.ScreenLayout.Ratio_1to1);
        if (filterIds != null) {
            mPreviewController.setMultiFilter(item.mCol, item.mRow, filterIds);
        } else {
            mPreviewController.setMultiFrame(item.mCol, item.mRow);
        }
        if (!mUseGL) {
            mFilterProcessor.setScreenLayoutRatio(item.mRatio);
            mRenderer.setScreenLayoutRatio(item.mRatio);
            mFilterProcessor.setDivisionFilterMode(filterIds != null);
            mRenderer.setDivisionFilterMode(filterIds != null);
            mFilterProcessor.setScreenLayoutDivision(item.mCol, item.mRow);
            mRenderer.setScreenLayoutDivision(item.mCol, item.mRow);
            mFilterProcessor.setDivisionFilterIds(filterIds);
            mRenderer.setDivisionFilterIds(filterIds);
        }
    }

    private void setBlurCenter(int x, int y, int width, int height) {
        // Each tap switches blur on again before moving its centre, with the same fixed radius.
        mPreviewController.enablePostBlur(true);
        mPreviewController.setBlurCenter(x, y, width, height, BLUR_RADIUS);
        if (!mUseGL) {
            mFilterProcessor.setPostBlur(true);
            mFilterProcessor.enableBlur(true);
            mFilterProcessor.setBlurRect(x, y, width, height, BLUR_RADIUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login button is shown only while getLoginIDX reports -1.
        mLoginButton.setVisibility(PreferData.getLoginIDX() == -1 ? View.VISIBLE : View.GONE);
        if (mGLView != null) {
            // GLSurfaceView needs onResume and onPause in step with the activity to resume and
            // pause its render thread.
            mGLView.onResume();
        }
        // The camera was released in onPause. Here it is reopened only through this permission
        // check, via onRequestPermissionResult and then openCamera.
        mCameraPermission.checkRequiredPermissions();
        mAdMixer.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released before the GL view pauses, so no frames arrive while rendering is
        // stopped.
        releaseCamera();
        if (mGLView != null) {
            mGLView.onPause();
        }
        mAdMixer.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPreviewController.destroy();
        // mRenderer is non-null only on the engine path, where mFilterProcessor exists too.
        if (mRenderer != null) {
            mRenderer.destroy();
            mFilterProcessor.destroy();
        }
        mTimeTickHelper.unregisterAll();
        mAdMixer.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens the ad mixer's exit dialog instead of closing the screen directly.
        mAdMixer.showExitDialog();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppUtil.processKillLowMemory();
    }

    @Override
    public void setOnRequestPermissionResultCallback(int requestCode, ActivityCompat.OnRequestPermissionsResultCallback listener) {
        mPermissionCallbacks.put(requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for a request code with no registered callback are dropped.
        ActivityCompat.OnRequestPermissionsResultCallback callback = mPermissionCallbacks.get(requestCode);
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, PermissionManager.RequestPermission requestPermission, boolean allGranted) {
        // Only a CAMERA request with every permission granted opens the camera.
        if (allGranted && requestPermission == PermissionManager.RequestPermission.CAMERA) {
            openCamera();
        }
    }

    private void openCamera() {
        // Does nothing when a camera is already open or the device reports no cameras.
        if (mCamera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        // Takes the first camera whose facing matches mIsFrontCamera and keeps id 0 when none
        // matches. Example: a device with only a back camera and a front request opens id 0, and
        // the next line sets mIsFrontCamera to false.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == mIsFrontCamera) {
                cameraId = id;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        mIsFrontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        mCamera = Camera.open(cameraId);

        // getRotation returns 0 to 3, so multiplying by 90 gives the screen rotation in degrees.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        // The front camera is mirrored, so its sum is inverted. Example: a back camera with
        // orientation 90 at rotation 90 gives (90-90+360)%360 = 0. A front camera with orientation
        // 270 at rotation 0 gives (360-270)%360 = 90.
        mDisplayOrientation = mIsFrontCamera ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        mCamera.setDisplayOrientation(mDisplayOrientation);
        Camera.Parameters params = mCamera.getParameters();
        // NV21 is the format the engine renderer is started with, and the byte layout the face
        // processor receives in onPreviewFrame.
        params.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(params);
        Camera.Size size = params.getPreviewSize();

        // The face processor needs the frame size, mirroring and display orientation to map
        // detections onto the screen.
        mFaceProcessor.setPreviewSize(size.width, size.height);
        mFaceProcessor.setFlipHorizontal(mIsFrontCamera);
        mFaceProcessor.setDisplayOrientation(mDisplayOrientation);
        mFaceProcessor.setOrientation(0);
        mFaceProcessor.start();
        mPreviewController.setFrameSize(size.width, size.height, mDisplayOrientation);
        if (mUseGL) {
            // GL path: the texture is attached only if the surface already exists. Otherwise
            // onSurfaceTextureAvailable attaches it later.
            setPreviewTexture();
        } else {
            mRenderer.setDisplayOrientation(mDisplayOrientation);
            mRenderer.setFlipHorizontal(mIsFrontCamera);
            mRenderer.start(size, ImageFormat.NV21);
            mFilterProcessor.setDisplayOrientation(mDisplayOrientation);
            mFilterProcessor.setFlipHorizontal(mIsFrontCamera);
            mFilterProcessor.start(this, size);
        }
        // The callback is set before the preview starts, so the first frames reach onPreviewFrame.
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        mPreviewController.onPreviewStarted(true);
    }

    private void setPreviewTexture() {
        // Both the camera and the texture are required. A failure is only logged, and the preview
        // then has no texture.
        if (mCamera != null && mSurfaceTexture != null) {
            try {
                mCamera.setPreviewTexture(mSurfaceTexture);
            } catch (Exception e) {
                Debug.e("setPreviewTexture " + e);
            }
        }
    }

    private void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        // The controller is told first, and the callback is cleared before stop and release so no
        // frame arrives for a released camera. Nulling mCamera lets openCamera run again.
        mPreviewController.onPreviewStarted(false);
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mFaceProcessor.stop();
        if (!mUseGL) {
            mFilterProcessor.stop();
            mRenderer.stop();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mUseGL) {
            // Only the engine path filters raw frames; face detection runs on both paths.
            mFilterProcessor.onPreviewFrame(data, camera);
        }
        mFaceProcessor.onPreviewFrame(data);
    }

    @Override
    public void onFaceDetected(J_FaceDetectorInfo faceInfo) {
        // Face results go to the controller, which uses them for face-dependent effects such as
        // skin smoothing.
        mPreviewController.setFaceInfo(faceInfo);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        setPreviewTexture();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceTexture = null;
        // Returning true tells the system it may release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void takePicture() {
        // A shutter press while no camera is open is ignored.
        if (mCamera == null) {
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The preview stops after takePicture, so it is restarted before the slow decode.
                camera.startPreview();
                // The JPEG is decoded with the display orientation and front-camera mirroring,
                // without a thumbnail, and capped at MAX_PIXELS.
                new DecodeBitmapTask(mDisplayOrientation, 0, mIsFrontCamera, DecodeBitmapTask.ThumbType.NONE,
                        DecodeBitmapTask.MAX_PIXELS, new DecodeBitmapTask.OnDecodeBitmapTaskListener() {
                    @Override
                    public void onLoadThumbBitmap(Bitmap thumb, boolean isCancel) {
                    }

                    @Override
                    public void onLoadBitmap(Bitmap bmp, boolean isCancel) {
                        // A failed decode saves nothing.
                        if (bmp == null) {
                            return;
                        }
                        if (mUseGL) {
                            // GL path: the controller applies the current filter chain to the full
                            // bitmap. The engine path filters bmp in place, and that same bitmap
                            // is then passed on.
                            mPreviewController.captureBitmap(bmp, false, mIsFrontCamera, 0, new PreviewController.OnCaptureListener() {
                                @Override
                                public void onCapturedBitmap(Bitmap filtered, int orientation, boolean isThumb) {
                                    onCaptured(filtered);
                                }
                            });
                        } else {
                            mFilterProcessor.applyAllfilters(bmp);
                            onCaptured(bmp);
                        }
                    }
                }).execute(data);
            }
        });
    }

    private void onCaptured(Bitmap bmp) {
        // In multi-capture each shot fills the next cell, and nothing is saved while
        // setCapturedBitmap returns false. When it returns true, the merged bitmap is taken and
        // the grid is cleared for the next round.
        if (mCaptureView.isMultiCapture()) {
            mCaptureView.increaseCaptureCount();
            if (!mCaptureView.setCapturedBitmap(bmp)) {
                return;
            }
            bmp = mCaptureView.getCapturedBitmap();
            mCaptureView.clear();
        }
        // The time is drawn only when the time stamp toggle is on.
        if (mTimeStamp.isVisible()) {
            mTimeStamp.drawOnBitmap(bmp, 0);
        }
        savePhoto(bmp);
    }

    private void savePhoto(Bitmap bmp) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs does nothing harmful when the folder already exists.
        dir.mkdirs();
        // The name carries a millisecond timestamp in Locale.US digits, so two shots saved in the
        // same millisecond get the same name.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            OutputFormat format = OutputFormat.getOutputFormatFromFileName(name);
            // The format is derived from the file name: PNG when that reports PNG, otherwise JPEG
            // at quality 95. PNG ignores the quality.
            bmp.compress(format == OutputFormat.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            // Set only after the stream closes without error; a failed save keeps the previous
            // photo for sharing.
            mLastPhoto = file;
        } catch (Exception e) {
            Debug.e("savePhoto " + e);
        }
    }

    private void loadNotice() {
        // Request arguments in order: the BOARD_NOTI_LIST command, "0", "10", and the logged-in
        // index. Code 3201 matches the branch in onReceiveData.
        String[] temp = {
                "BOARD_NOTI_LIST"
                , "0"
                , "10"
                , String.valueOf(PreferData.getLoginIDX())
        };

        MultiData data = new MultiData(temp.length);
        data.setCode(3201);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        // Replies with other codes are ignored.
        if (data.getCode() == 3201) {
            JSONArray list = obj.optJSONArray("list");
            // A missing list, or an index outside it such as -1, gives null, and no popup is
            // shown.
            JSONObject notice = list == null ? null : list.optJSONObject(mNoticeIndex);
            if (notice != null) {
                makePopup(0, notice.optString("title"), notice.optString("contents"), getString(R.string.popup_ok), null);
            }
        }
    }
}
