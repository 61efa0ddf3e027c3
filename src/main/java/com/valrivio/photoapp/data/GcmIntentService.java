/*
 * Receives GCM push callbacks and acts on them only while a login index is stored. A push of type
 * "20" builds an AUTH_LOGIN request with code 1203 from the saved credentials and device data, and
 * queues it through App.addNet. Any other type replaces all current notifications with one that
 * opens Intro and carries the push type. The registration id is saved in PreferData and is later
 * sent inside that login request. runIntentInService lazily creates one shared partial wake lock
 * under a class lock, acquires it and starts this service with the given intent.
 */
package com.valrivio.photoapp.data;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.activity.Intro;
import com.valrivio.photoapp.util.Debug;
import com.valrivio.photoapp.util.Extra;

public class GcmIntentService extends  GCMBaseIntentService {
	/**
	 * The class object serves as the monitor, so concurrent callers create at most one wake lock.
	 */
	private static final Object LOCK = GcmIntentService.class;
	private static PowerManager.WakeLock sWakeLock;

	public GcmIntentService(String senderId) {
		super(senderId);
	}
    /**
     * Android instantiates services through a public no-argument constructor; a fixed string is
     * passed to GCMBaseIntentService as the sender id.
     */
    public GcmIntentService() {
        super("GCMIntentService");
    }
	@Override
	protected void onError(Context context, String errorId) {
		Debug.e("GcmIntentService onError " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Debug.e("GcmIntentService onMessage ");
		
		// A value of -1 means no stored login, so every push that arrives while logged out is
		// dropped.
		if(PreferData.getLoginIDX() != -1)
		{
			String msg = intent.getExtras().getString("message");
			Debug.e(msg);
			String push_type = intent.getExtras().getString("push_type");
			// push type 20: log in again in the background
			if(push_type.equals("20")) {
				String id = PreferData.getLoginID();
				String pw = PreferData.getLoginPW();			
				// If either the saved id or password is blank, no re-login request is queued.
				if(id==null||id.trim().length()==0||pw==null||pw.trim().length()==0) {return;}

				// The fields are positional and the MultiData is sized from this array, so adding
				// a field also changes the request length.
				String[] temp = {
						"AUTH_LOGIN",
						id,
						pw,
						OSData.getDeviceID(context),
						"S",
						OSData.getOSModel(),
						"A",
						OSData.getOSVersion(),
						Extra.AppVersion,
						PreferData.getPush(),
						Extra.marketType,
                        "0"
						};
				
				MultiData data = new MultiData(temp.length);
				// 1203 is the code that NetManager.result sends to resultLogin.
				data.setCode(1203);
				data.setActivity(null);
				data.setData(temp);
				App.getInstance().addNet(data);
		
			}
			else {
				App.pendingIntent_gcm = null;
				Intent intent_push = new Intent(App.getInstance(), Intro.class);
				intent_push.putExtra("push_type", push_type);
				
				App.pushmanager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
				// Existing notifications are removed first, so at most one push notification is
				// shown.
				App.pushmanager.cancelAll();
				
				App.pendingIntent_gcm = null;
				System.gc();

				intent_push.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // With request code 0 and FLAG_UPDATE_CURRENT, the existing PendingIntent is
                // reused with the newest push_type extra. The activity flags bring back a running
                // Intro instead of stacking a new one.
                App.pendingIntent_gcm = PendingIntent.getActivity(App.getInstance(), 0, intent_push, PendingIntent.FLAG_UPDATE_CURRENT);
		        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(App.getInstance())
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("Rainbow Book")
		        .setContentText(msg)
		        .setAutoCancel(true)
		        
		        .setVibrate(new long[]{0,500})
		        .setContentIntent(App.pendingIntent_gcm);
		        
		        // The fixed id 10 makes each new notification replace the previous one.
		        App.pushmanager.notify(10, notiBuilder.build());
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Debug.e("GcmIntentService onRegistered " + registrationId);
		// The stored id is read back by PreferData.getPush() when the login request is built.
		PreferData.setPush(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Debug.e("GcmIntentService onUnregistered " + registrationId);
	}

	static void runIntentInService(Context context, Intent intent) {
		synchronized (LOCK) {
			if(sWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
				
			}
		}
		// The lock is acquired on every call, after the synchronized block that creates it.
		sWakeLock.acquire();
		intent.setClassName(context, GcmIntentService.class.getName());
		context.startService(intent);
	}

}
