/*
 * Runs network requests one at a time. add appends to a queue and starts a NetTask for the head
 * only when none is in flight. result and resultError handle the response by request code and then
 * call clear. clear removes the head and either starts the next request or tells App the queue is
 * empty. isNet is the flag that keeps two tasks from running together.
 */
package com.valrivio.photoapp.data;

import com.valrivio.photoapp.App;
import com.valrivio.photoapp.activity.AddTitleActivity;
import com.valrivio.photoapp.activity.Intro;
import com.valrivio.photoapp.util.Debug;

import java.util.ArrayList;

import org.json.JSONObject;

public class NetManager {
	private ArrayList<MultiData> que;
	NetTask task;
	/**
	 * Set to true when a task starts and to false in clear; while true, add only queues.
	 */
	boolean isNet = false;

	public void add(MultiData data) {
		if (que == null) {
			que = new ArrayList<MultiData>();
		}
		que.add(data);
		start();
	}

	public void start() {
		if (!isNet) {
			startNet();
		}
	}

	private MultiData getFirst() {
		if (que == null || que.size() == 0) {
			return null;
		}
		// The head stays in the queue while its task runs; clear removes it afterwards.
		return que.get(0);
	}

	private void startNet() {
		task = new NetTask();
		task.setData(getFirst());
		task.execute();
		isNet = true;
	}

	public void result(NetData net, JSONObject obj) {
		// Without an activity no handler runs, but clear still advances the queue.
		if (net.getAct() != null) {
			Debug.e("mResultString : " + net.getCode());
			switch (net.getCode()) {
			case 1101: // package balance
				try {
					JSONObject info = obj.getJSONObject("info");
					App.mCurrentPackage = Integer.parseInt(info.getString("package_idx"));
					App.mCurrentPackageCount = Integer.parseInt(info.getString("package_balance_count"));
				} catch (Exception e) {
					// A missing or unparsable info block resets to -1 and 0.
					App.mCurrentPackage = -1;
					App.mCurrentPackageCount = 0;
				}
				net.getAct().onReceiveData(net, obj);
				break;
			case 1203: // login
			case 1206: // auto login
				resultLogin(net, obj);
				break;
			case 2109: // post title
				// The cast fails when App.myact is not an AddTitleActivity, and that exception is
				// swallowed.
				try {
					((AddTitleActivity)App.myact).finishAllSend();
				} catch (Exception e) {
				}
				App.getInstance().clearUpload();
				break;
			default:
				net.getAct().onReceiveData(net, obj);
				break;
			}
		}
		clear();
	}

	public void resultError(NetData net, JSONObject obj) {
		if (net == null || net.getAct() == null) {
			clear();
			return;
		}
		// Returning before clear leaves isNet true, so later adds wait until this retry finishes.
		if (App.getInstance().uploader != null && net.getCode() == 2109) {
			// retry the title upload; the queue is left as it is
			App.getInstance().uploader.uploadTitle();
			return;
		} else {
			String msg;
			try {
				msg = obj.getString("rmsg");
				Debug.e("resultError : " + msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Code 1101 fails silently. For other codes a generic popup is shown, and Intro
				// either resets its login (1203) or finishes.
				if (net.getCode() != 1101) {
					net.getAct().makePopup(
							net.getCode(),
							"오류 발생",
							"네트워크가 불안정합니다.\n잠시 후 시도해 주세요.",
							"확인", null);

					if (net.getAct() instanceof Intro) {
						if (net.getCode() == 1203) {
							((Intro) net.getAct()).resetlogin();
						} else {
							net.getAct().finish();
						}
					}
				}
				clear();
				return;
			}
			// The server's rmsg text is shown as the popup message.
			net.getAct().makePopup(net.getCode(), "오류 발생", msg, "확인",
					null);
		}
		clear();
	}

	public void clear() {
		if (que != null) {
			que.remove(0);
		}
		if (task != null) {
			task.clear();
		}
		task = null;
		isNet = false;
		if (que.size() > 0) {
			start();
		} else {
			// 네트워크 종료;
			App.getInstance().clearManager();
		}
	}

	public void resultLogin(NetData net, JSONObject obj) {
		JSONObject jo;
		try {
			jo = obj.getJSONObject("info");
			// The stored user_idx is the value GcmIntentService compares against -1.
			PreferData.setLoginIDX(Integer.parseInt(jo.getString("user_idx")));
			net.getAct().onReceiveData(net, obj);
		} catch (Exception e) {
			net.getAct().makePopup(net.getCode(), "오류 발생", "네트워크가 불안정합니다.\n잠시 후 시도해 주세요.", "확인", null);
		}
	}
}
