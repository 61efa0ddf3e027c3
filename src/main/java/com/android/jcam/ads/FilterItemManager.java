/*
 * Abstract base for a points-based item store. Subclasses supply the ad-server connection, the
 * point query, item purchase and the offer wall. The base class wraps these calls with an optional
 * runtime permission check and keeps cached point values. The constructor loads remaining and
 * bonus points from AppSettings, and it creates a PermissionManager only when the subclass names a
 * permission. init connects only when that permission is already held or none is needed; until
 * then, getUserPoint answers from the cache instead of asking the subclass. Static helpers record
 * which item was bought for each filter id in AppSettings.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.jcam.AppSettings;
import com.android.jcam.PermissionManager;
import com.infinityApp.sweet_selfie_camera_photo.R;

import java.util.HashMap;

public abstract class FilterItemManager implements PermissionManager.PermissionResultListener{
	private static final String TAG = "FilterItemManager";
	protected static boolean TEST_MODE = false;
	protected static boolean DEBUG_SHOW_LOG = true;

	/**
	 * Passed to PermissionManager and matched in onRequestPermissionResult to decide which action
	 * to continue after a grant.
	 */
	private static int REQUEST_CODE_OPEN_OFFERWALL = 1000;
	private static int REQUEST_CODE_PURCHASE_ITEM = 1001;

	/**
	 * Unit string passed to listeners together with point values.
	 */
	public static final String POINT_UNIT = "\ucf00\uc775";
	/**
	 * An item with this id always counts as owned in isPerchasedItem.
	 */
	public static int DEFAULT_ITEM_ID = 0;
	public static int DEFAULT_ITEM_COIN = 0;

	private PermissionManager mPermissionManager;
	protected Activity mActivity;
	protected ProgressDialog mProgressDialog;

	/**
	 * Stays true until connect() has run; init leaves it true while the permission is missing.
	 */
	private boolean needToConnect = true;
	/**
	 * Cached from AppSettings; getUserPoint treats AppSettings.UNKNOWN_USER_POINT as having no
	 * local value.
	 */
	protected int mRemainingPoint = 0;
	protected int mBonusPoint = 0;

	protected FilterItemManager(Activity activity) {
		mActivity = activity;

		mRemainingPoint = AppSettings.readUserPoint(mActivity);
		mBonusPoint = AppSettings.readBonusUserPoint(mActivity);

		// This calls the subclass's getRequestPermission before the subclass constructor body
		// runs, so those overrides must not rely on subclass fields.
		initPermissionManager();
	}

	public interface OnUserPointListener{
		public void OnSuccess(String userId, int remainingPoint, String unit);	
		public void OnError(String userId, int errorCode);
	}

	public interface OnPurchaseItemListener{
		public void OnSuccess(String userId, String itemId, int itemCount, int remainingPoint, String unit);
		public void OnNotEnoughPoint(String userId, String itemId, int requiredPoint);
		public void OnError(String userId, String itemId, int requiredPoint, int errorCode);
	}

	abstract protected  void connect();
	abstract protected  void _getUserPoint(OnUserPointListener listener);
	abstract protected  void _purchaseItem(final int filterId, int requestItemId, int itemCoin, int remainingCoin, final OnPurchaseItemListener listener);
	abstract protected  void _openOfferWall();

	public void init(){
		debugLog(TAG, "init");

		// A null PermissionManager means no permission is needed, so connect runs at once.
		if(mPermissionManager != null && mPermissionManager.checkSelfPermission() == false){
			needToConnect = true;
		}else{
			// connect to ad server
			connect();
			needToConnect = false;
		}
	}

	public void openOfferWall(){
		debugLog(TAG, "openOfferWall");

		if(mPermissionManager == null){
			_openOfferWall();
		}else{
			// With a PermissionManager, _openOfferWall runs from onRequestPermissionResult when
			// this request code is granted.
			mPermissionManager.checkRequiredPermissions(REQUEST_CODE_OPEN_OFFERWALL);
		}
	}

	/**
	 * OnUserPointListener feedback로 결과를 알려 줌.
	 */
	public void getUserPoint(OnUserPointListener listener){
		debugLog(TAG, "getUserPoint");
		
		// Before connecting, the listener is answered from the cache with an empty user id and
		// unit; if the cache holds UNKNOWN_USER_POINT, no callback is made.
		if(needToConnect){
			debugLog(TAG, "need to connect");
			
			if(mRemainingPoint != AppSettings.UNKNOWN_USER_POINT){
				debugLog(TAG, "local remainig point = " + mRemainingPoint);

				if(listener != null)
					listener.OnSuccess("", mRemainingPoint, "");
			}
		}else{
			_getUserPoint(listener);
		}
	}

	/**
	 * OnPurchaseItemListener 로 결과를 알려 줌.
	 */
	public void purchaseItem(final int filterId, int requestItemId, int itemCoin, int remainingCoin, final OnPurchaseItemListener listener){
		debugLog(TAG, "purchaseItem");

		if(mPermissionManager != null && mPermissionManager.checkSelfPermission() == false){
			// While the permission is missing, only the request is made and _purchaseItem is not
			// called here.
			mPermissionManager.checkRequiredPermissions(REQUEST_CODE_PURCHASE_ITEM);
		}else{
			_purchaseItem(filterId, requestItemId, itemCoin, remainingCoin, listener);
		}
	}

	private void initPermissionManager(){
		PermissionManager.RequestPermission permission = getRequestPermission();
		// A null permission from the subclass leaves mPermissionManager null, which the other
		// methods treat as no permission needed.
		if(permission != null){
			mPermissionManager = new PermissionManager(mActivity, permission, this);
			mPermissionManager.needRationaleMessage(getRequestPermissionMessage());
		}
	}

	abstract protected  PermissionManager.RequestPermission getRequestPermission();
	abstract protected  int getRequestPermissionMessage();

	@Override
	public void onRequestPermissionResult(int requestCode, PermissionManager.RequestPermission requestPermission, boolean isGranted) {
		debugLog(TAG, "onRequestPermissionResult, requestCode(" + requestCode + "), isGranted(" + isGranted + ")");

		if(isGranted){
			// A grant can arrive before any connection was made, so init runs first and the
			// requested action follows.
			if(needToConnect){
				init();
			}
			if(requestCode == REQUEST_CODE_OPEN_OFFERWALL){
				_openOfferWall();
			}else if(requestCode == REQUEST_CODE_PURCHASE_ITEM){
			}
		}
	}

	public void showProgress(final boolean show){
		if(mActivity != null){
			// Posted to the UI thread so it can be called from any thread. A new indeterminate,
			// cancelable dialog is created only when none is currently showing.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(show){
						if(mProgressDialog == null || mProgressDialog.isShowing() == false){
							mProgressDialog = ProgressDialog.show(mActivity, null, 
						    		  mActivity.getString(R.string.progress_waiting), true, true);
						}
					}else{
						if(mProgressDialog != null)
							mProgressDialog.dismiss();
					}
				}
			});
		}
	}

	public void onStart(){

	}

	public void onStop(){

	}

	/**
	 * 기본 아이템(ID = 0)인 경우는 무조건 true를 리턴.
	 */
	public static boolean isPerchasedItem(Context context, int filterId, int itemId) {		
		boolean isPurchasedItem = false;

		// Ownership of other items is looked up by filterId alone, so any stored item id counts:
		// with filter 3 stored as item 7, a call with filter 3 and item 9 returns true.
		if(itemId == DEFAULT_ITEM_ID){
			isPurchasedItem = true;
		}else{
			HashMap<Integer, Integer> map = AppSettings.readPurchasedItems(context);
			if(map != null && !map.isEmpty() && map.containsKey(filterId)){
				isPurchasedItem = true;
			}
		}
		return isPurchasedItem;
	}

	public static void updateAllFilterItems(Context context){
		
	}
	
	public static void addPurchasedItem(Context context, int filterId, int itemId){
		HashMap<Integer, Integer> map = AppSettings.readPurchasedItems(context);
		// A duplicate filterId only logs an error; the put below still overwrites the stored item
		// id.
		if(map.containsKey(filterId)){
			Log.e(TAG, "already purchase the item, filter(" + 
					filterId + "), item(" + map.get(filterId) + ")");
		}
		map.put(filterId, itemId);
		AppSettings.writePurchasedItems(context, map);
		
		updateAllFilterItems(context);
	}

	protected void debugLog(String tag, String log){
		if(DEBUG_SHOW_LOG)
			Log.d(tag, log);
	}

	protected void showToast(final int stringId, final Object... args){		
		// With no format args the plain string is used; otherwise args are formatted into it.
		String message  = (args == null || args.length <= 0) ? 
				mActivity.getResources().getString(stringId) : 
					mActivity.getResources().getString(stringId, args);

		showToast(message);
	}

	protected void showToast(final String message){
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
