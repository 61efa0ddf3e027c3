/*
 * Maps each RequestPermission group to a fixed list of Android runtime permissions, checks which
 * of them are missing, and asks the system for only those, optionally after a rationale dialog.
 * The constructor registers this instance with the activity, when the activity implements
 * SetPermissionListener, so the activity can pass results for that request code back to
 * onRequestPermissionsResult. Outcomes reach the PermissionResultListener as true when nothing is
 * missing or everything was granted, and false otherwise. When rationale is enabled and a denied
 * permission can no longer be asked for, a dialog pointing to the app's settings is shown first,
 * and the listener is called when one of its buttons is pressed. needRationaleMessage must be
 * called before checkRequiredPermissions for either dialog to appear.
 */
package com.android.jcam;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.android.camera.util.ApiHelper;
import com.infinityApp.sweet_selfie_camera_photo.R;

import java.util.ArrayList;

/**
 * Permission 관련 클래스
 * - RequestPermission에 원하는 권한을 추가
 * - RequestPermission.getRequestCode()가 유일한 값 이어야 함
 * - SetPermissionListener를 구현
 * - 액티비티의 onRequestPermissionsResult에서 requestCode별로 이 클래스의 onRequestPermissionsResult를 실행 할 수 있도록
 */
public class PermissionManager implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Permission 처리 요청 클래스(핸들러)는 이를 구현 한 후, onRequestPermissionsResult에 requestCode과 함께 등록
     */
    public interface SetPermissionListener {
        /**
         * onRequestPermissionResult를 처리할 Listener 등록
         * @param requestCode RequestPermission request code
         * @param listener OnRequestPermissionsResultCallback 구현 객체
         * */
        void setOnRequestPermissionResultCallback(int requestCode, ActivityCompat.OnRequestPermissionsResultCallback listener);
    }

    /***
     * 퍼미션 요청 결과를 콜백으로 받기 위한 리스너
     */
    public interface PermissionResultListener {
        /**
         * allGranted is true only when no permission of the group is left ungranted; requestCode
         * is the code used for the request, which can differ from requestPermission's own code
         * when checkRequiredPermissions(int) was used.
         */
        void onRequestPermissionResult(int requestCode, RequestPermission requestPermission, boolean allGranted);
    }

    private PermissionResultListener mListener;
    private Activity mActivity;
    private RequestPermission mRequestPermission;
    private String[] mRequestAllPermissions;
    /**
     * Permissions found ungranted by the latest checkRequiredPermissions pass, rebuilt on each
     * call; this subset, not the whole group, is what gets requested.
     */
    private ArrayList<String> mRequiredPermissions = new ArrayList<>();
    ArrayList<String> mDeniedPermissions = new ArrayList<>(); // 권한 설정창 이동을 위한 거부된 권한 목록
    /**
     * Stays -1 until needRationaleMessage stores a string resource; it is read only when
     * mNeedRationale is true.
     */
    private int mMessageId = -1; // rationale 메시지 아이디
    private boolean mNeedRationale; // rationale 메시지
    /**
     * Set by onRequestPermissionsResult when a denied permission reports that no rationale should
     * be shown, which the platform does after the user chose not to be asked again.
     */
    private boolean mDontAllowRequestPermission = false;

    /**
     * 추가된 permission 매니저의 request code는 유일값 이어야 한다.
     */
    public enum RequestPermission {
        /**
         * Each code is used as the system request code and as the routing key in
         * SetPermissionListener, so codes must stay distinct.
         */
        CAMERA(0), // CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE
        EXTERNAL_STORAGE(1), // WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE
        LOCATION(2), // ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION
        NASWALL(3), // READ_PHONE_STATE, GET_ACCOUNTS
        OFFERWALL(4); // READ_PHONE_STATE

        int requestCode;

        RequestPermission(int code) {
            requestCode = code;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public PermissionManager(Activity activity, RequestPermission permissionType, PermissionResultListener listener) {
        mActivity = activity;
        mRequestPermission = permissionType;
        // The permission list is resolved once here; later checks reuse it, even when another
        // request code is registered.
        mRequestAllPermissions = getPermissionList(permissionType);
        mListener = listener;
        mNeedRationale = false;
        // Registers under the enum's own code so the activity forwards that code's results to this
        // instance.
        setResultCallback(mRequestPermission.getRequestCode());
    }

    /** 리스너 설정 **/
    public void setListener(PermissionResultListener listener) {
        mListener = listener;
    }

    /**
     * Returns null only when permissionType matches none of the branches (a null argument); every
     * current enum constant has a list.
     */
    private static String[] getPermissionList(RequestPermission permissionType) {
        String[] requestPermissions = null;

        if (permissionType == RequestPermission.CAMERA) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions = permissions;
        } else if (permissionType == RequestPermission.EXTERNAL_STORAGE) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions = permissions;
        } else if (permissionType == RequestPermission.LOCATION) {
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions = permissions;
        } else if (permissionType == RequestPermission.NASWALL) {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};
            requestPermissions = permissions;
        } else if (permissionType == RequestPermission.OFFERWALL) {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            requestPermissions = permissions;
        }

        return requestPermissions;
    }

    /**
     * Enabling rationale changes two paths: a dialog shown before the system request, and a
     * settings guide shown after a permanent denial.
     */
    public void needRationaleMessage(int resRationaleString) {
        mMessageId = resRationaleString;
        mNeedRationale = true;
    }

    /**
     * Unlike the static overload, this checks on every API level and uses the list resolved in the
     * constructor.
     */
    public boolean checkSelfPermission() {
        for (String permission : mRequestAllPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkSelfPermission(Context activity, RequestPermission permissionType) {
        // Below Android M runtime permissions are granted at install, so the method returns true
        // without checking.
        if (ApiHelper.isMOrHigher()) {
            String[] permissions = getPermissionList(permissionType);
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean checkRequiredPermissions() {
        return checkRequiredPermissions(mRequestPermission.getRequestCode(), true);
    }

    /**
     * Registers this instance under a caller-chosen code before requesting, so the activity routes
     * that code's result back here.
     */
    public boolean checkRequiredPermissions(int requestCode) {
        setResultCallback(requestCode);
        return checkRequiredPermissions(requestCode, true);
    }

    /**
     * 권한 부여 확인 후, 권한을 확인하기 위한 창 또는 메시지를 띄워서 처리.
     * @param requestCode request permission request code
     * @return 모든 권한이 부여된 경우 true, 일부 권한이 부여되지 않은 경우 false
     */
    private boolean checkRequiredPermissions(int requestCode, boolean showPermissionAlert) {
        // With no list the method returns true and the listener is not called.
        if (mRequestAllPermissions != null) {
            mRequiredPermissions.clear();
            // Example: for CAMERA with the camera granted but both storage permissions denied, the
            // request holds just the two storage entries.
            for (String permission : mRequestAllPermissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    mRequiredPermissions.add(permission);
                }
            }

            if (!mRequiredPermissions.isEmpty()) {
                final String[] requiredPermissionArray = mRequiredPermissions.toArray(new String[mRequiredPermissions.size()]);
                // The system request is deferred until the dialog is cancelled; the close button
                // calls cancel, so closing and the back key both lead to the request. Public
                // callers always pass true for showPermissionAlert.
                if (showPermissionAlert && mNeedRationale) {
                    // Copied into a final local so the anonymous cancel listener can capture it.
                    final int finalRequestCode = requestCode;
                    new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.permission_required_title)
                        .setMessage(mMessageId)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(mActivity, requiredPermissionArray, finalRequestCode);
                            }
                        })
                        .setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
                    // Returns false at once; the real outcome arrives later through
                    // onRequestPermissionsResult.
                    return false;
                }
                ActivityCompat.requestPermissions(mActivity, requiredPermissionArray, requestCode);
                return false;
            } else {
                // Nothing missing: the listener is told true synchronously, before this method
                // returns.
                callbackResult(requestCode, true);
                return true;
            }
        }
        return true;
    }

    /**
     * never ask again 체크 여부의 반대를 반환(false 이면 권한을 정상적을 처리 할 수 없는 상태)
     * @return 권한설정 요청 가능 여부
     */
    public boolean allowRequestPermission() {
        // Reflects only the latest result processed; before any result it returns true.
        return !mDontAllowRequestPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both pieces of state are reset so they describe only this response.
        mDontAllowRequestPermission = false;
        mDeniedPermissions.clear();
        // An interrupted request can deliver empty arrays; nothing is then granted either, so the
        // call is reported as not granted.
        if (permissions != null && grantResults != null) {
            // grantResults and permissions are read in parallel by index, as the platform delivers
            // them with matching lengths.
            for (int i=0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    mDeniedPermissions.add(permissions[i]);
                    // A denied permission for which no rationale should be shown is treated as
                    // permanently denied.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                        mDontAllowRequestPermission = true;
                    }
                }
            }
        }

        // At least one grant result is required, so an empty response counts as not granted.
        if(grantResults != null && grantResults.length > 0 && mDeniedPermissions.isEmpty()) {
            callbackResult(requestCode, true);
        } else {
            // The settings guide appears only when rationale is enabled and some denial is
            // permanent; in that path the listener is called later from the dialog buttons instead
            // of here.
            if (mNeedRationale && mDontAllowRequestPermission) {
                showNeedPermissionAlertAndFinish(requestCode, mDeniedPermissions, true);
            } else {
                callbackResult(requestCode, false);
            }
        }
    }

    private void callbackResult(int requestCode, boolean result) {
        if (mListener != null) {
            // The enum passed is always the constructor's one, even when requestCode came from
            // checkRequiredPermissions(int).
            mListener.onRequestPermissionResult(requestCode, mRequestPermission, result);
        }
    }

    private void setResultCallback(int requestCode) {
        // Activities that don't implement the interface are not registered and must forward
        // results by other means.
        if (mActivity instanceof SetPermissionListener) {
            ((SetPermissionListener)mActivity).setOnRequestPermissionResultCallback(requestCode, this);
        }
    }

    /**
     * Builds a comma-separated list of display names, at most one each for camera, storage and
     * location, in that order; e.g. denied WRITE_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION yield
     * the storage and location names. Phone-state and account permissions add nothing, so the text
     * can be empty.
     */
    private String makePermissionsText(ArrayList<String> permissions) {
        String result = "";
        if (permissions.contains(Manifest.permission.CAMERA)) {
            result = mActivity.getResources().getString(R.string.permission_name_camera);
        }
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (result.length() > 0) {
                result += ", ";
            }
            result += mActivity.getResources().getString(R.string.permission_name_storage);
        }
        if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (result.length() > 0) {
                result += ", ";
            }
            result += mActivity.getResources().getString(R.string.permission_name_location);
        }
        return result;
    }

    /**
     * 설정 화면 이동을 안내하는 alert을 보여 준다.
     */
    private void showNeedPermissionAlertAndFinish(final int requestCode, ArrayList<String> deniedPermissions, boolean goToSetting) {
        String permissionsText = makePermissionsText(deniedPermissions);
        // The names are passed as the format argument of the permission_setting_guide string.
        String message = mActivity.getResources().getString(R.string.permission_setting_guide, permissionsText);
        // Not cancelable, so pressing a button is the only way out, and every button reports false
        // to the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
            .setCancelable(false)
            .setMessage(message)
            .setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    callbackResult(requestCode, false);
                }
            });
        // The only caller passes true, so the settings button is always added there.
        if (goToSetting) {
            builder.setNegativeButton(com.valrivio.photoapp.R.string.setting, new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Opens this app's detail settings page; if no activity handles that,
                            // the general application list is opened instead.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + mActivity.getPackageName()));
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            mActivity.startActivity(intent);
                        } finally {
                            // Reports false whichever settings screen opened; the permissions are
                            // not checked again on return.
                            callbackResult(requestCode, false);
                        }
                    }
                });
        }
        builder.show();
    }

}
