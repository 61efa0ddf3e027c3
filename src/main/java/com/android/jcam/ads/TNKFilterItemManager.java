/*
 * Implements FilterItemManager on top of the TnkSession SDK. It asks for no runtime permission, so
 * the base class connects on init by setting the session user name from AppAccount. Points are
 * kept in two pools: mRemainingPoint from the server and the local mBonusPoint. Point queries
 * report the sum of both pools. Purchases spend bonus points first and send only the shortfall to
 * the server. Successful server results update the cached values and write them to AppSettings
 * before the listener is called.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.jcam.AppSettings;
import com.android.jcam.PermissionManager;
import com.android.jcam.util.NetworkUtil;
import com.infinityApp.sweet_selfie_camera_photo.R;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

public class TNKFilterItemManager extends FilterItemManager{
	private final static String TAG = "FilterItemManager-TNK";

	public TNKFilterItemManager(Activity activity) {
		super(activity);
	}

	@Override
	protected PermissionManager.RequestPermission getRequestPermission() {
		// Null makes the base class create no PermissionManager, so init, openOfferWall and
		// purchaseItem act at once.
		return null;
	}	

	@Override
	protected int getRequestPermissionMessage() {
		return 0;
	}

	@Override
	protected void connect() {
		TnkSession.setUserName(mActivity, AppAccount.getUserId());
	}

	@Override
	protected void _getUserPoint(final OnUserPointListener listener) {
		if(NetworkUtil.isNetworkAvailable(mActivity) == false){
			// Offline: report the locally stored points.
			if(listener != null)
				listener.OnSuccess(AppAccount.getUserId(), getTotalRemaining(), POINT_UNIT);
		}else{
			TnkSession.queryPoint(mActivity, false, new ServiceCallback(){
				@Override
				public void onReturn(Context context, Object data) {
					// The callback data is the server point balance; it replaces the cache and is
					// saved before the listener gets the total including bonus.
					Integer remainingPoint = (Integer) data;
					
					mRemainingPoint = remainingPoint;
					AppSettings.writeUserPoint(mActivity, mRemainingPoint);
					
					if(listener != null)
						listener.OnSuccess(AppAccount.getUserId(), getTotalRemaining(), POINT_UNIT);
				}
			});
		}
	}

	@Override
	protected void _purchaseItem(final int filterId, final int requestItemId, final int itemCoin, final int remainingCoin, final OnPurchaseItemListener listener) {
		// Example: bonus 30 and item 20 leaves bonus 10 and makes no server call.
		if(itemCoin <= mBonusPoint){
			// Pay entirely with bonus points.
			mBonusPoint -= itemCoin;
			AppSettings.writeBonusUserPoint(mActivity, mBonusPoint);
			
			if(listener != null)
				listener.OnSuccess(AppAccount.getUserId(), String.valueOf(requestItemId), 1, getTotalRemaining(), POINT_UNIT);
		}else{
			// Example: item 50 with bonus 30 charges the server 20; on success, the bonus is reset
			// to 0 because it was all spent.
			int needCoins = itemCoin - mBonusPoint;
			TnkSession.purchaseItem(mActivity, needCoins, String.valueOf(requestItemId), true, new ServiceCallback() {
				@Override
				public void onReturn(Context context, Object data) {
					// The callback data is a long[] holding the current point at index 0 and the
					// transaction id at index 1; a negative id is treated as not enough points.
					long[] array = (long[])data;
					int currentPoint = (int)array[0];
					long transactionId = array[1];

					if(transactionId < 0){
						showToast(mActivity.getResources().getString(R.string.not_enough_point));

						if(listener != null)
							listener.OnNotEnoughPoint(AppAccount.getUserId(), String.valueOf(requestItemId), itemCoin);
					}else{
						Log.d("tnkad", "current point = " + currentPoint + ", transaction id = " + transactionId);

						mRemainingPoint = currentPoint;
						AppSettings.writeUserPoint(mActivity, mRemainingPoint);
						if(mBonusPoint > 0){
							mBonusPoint = 0;
							AppSettings.writeBonusUserPoint(mActivity, mBonusPoint);
						}						
						
						// The bonus is zero by this point, so currentPoint equals
						// getTotalRemaining whenever it is positive.
						if(listener != null)
							listener.OnSuccess(AppAccount.getUserId(), String.valueOf(requestItemId), 1, currentPoint, POINT_UNIT);
					}
				}
			});
		}
	}

	@Override
	protected void _openOfferWall() {
		// The offer wall is shown on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TnkSession.showAdList(mActivity);
			}
		});
	}

	/**
	 * Negative pool values are skipped rather than subtracted: remaining -1 with bonus 5 gives 5.
	 */
	private int getTotalRemaining(){
		int total = 0;

		if(mRemainingPoint > 0)
			total  += mRemainingPoint;
		if(mBonusPoint > 0)
			total  += mBonusPoint;

		return total;
	}
}
