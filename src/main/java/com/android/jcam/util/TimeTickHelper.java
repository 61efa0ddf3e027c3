/*
 * Forwards the system's per-minute time-tick broadcasts to registered callbacks, and holds the
 * receiver registration only while at least one callback is present. register registers the
 * receiver when the list is empty, unregister removes it when the last callback leaves, and
 * unregisterAll drops both. Duplicate callbacks are ignored.
 */
package com.android.jcam.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class TimeTickHelper extends BroadcastReceiver {
	ArrayList<Runnable> mCallbacks = new ArrayList<Runnable>();
	private Context mContext;
	
	public TimeTickHelper(Context con) {
		mContext = con;
	}
	
	public void register(Runnable r) {		
		if (mCallbacks.size() == 0) {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_TIME_TICK);	        
	        mContext.registerReceiver(this, filter);	        
	    }
		
		if(!mCallbacks.contains(r))	mCallbacks.add(r);
		
	}
	
	public void unregister(Runnable r) {
		if(mCallbacks.contains(r)) {
			mCallbacks.remove(r);
			if (mCallbacks.size() == 0) {
				mContext.unregisterReceiver(this);
			}	
		}
	}
	
	/**
	 * Unregisters only when something is registered, since unregistering a receiver that is not
	 * registered throws.
	 */
	public void unregisterAll() {
		if(mCallbacks.size() > 0)  mContext.unregisterReceiver(this);		
		mCallbacks.clear();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("TimeTickHelper", "onReceive, time tick changed");		
		// Callbacks run on the thread that delivers the broadcast. The loop runs over a copy, so a
		// callback may call register or unregister.
		for(Runnable r : new ArrayList<Runnable>(mCallbacks)) {
			if(mCallbacks != null) {
				r.run();
			}
		}
	}
}
