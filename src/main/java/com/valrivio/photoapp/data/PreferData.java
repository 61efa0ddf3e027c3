package com.valrivio.photoapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrivio.photoapp.App;

public class PreferData {
    private static SharedPreferences pref() {
        return App.getInstance().getSharedPreferences("photoapp", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return pref().getString(key, "");
    }

    private static void set(String key, String value) {
        pref().edit().putString(key, value).apply();
    }

    public static int getLoginIDX() { return pref().getInt("loginIDX", -1); }
    public static void setLoginIDX(int idx) { pref().edit().putInt("loginIDX", idx).apply(); }
    public static String getLoginID() { return get("loginID"); }
    public static void setLoginID(String id) { set("loginID", id); }
    public static String getLoginPW() { return get("loginPW"); }
    public static void setLoginPW(String pw) { set("loginPW", pw); }
    public static String getPush() { return get("push"); }
    public static void setPush(String push) { set("push", push); }
    public static void setPackageInfo(String info) { set("packageInfo", info); }
    public static void setPaymentInfo(String info) { set("paymentInfo", info); }
    public static void setCommonInfo(String info) { set("commonInfo", info); }
    public static void setMovie(String movie) { set("movie", movie); }
    public static String getNoticePopup() { return get("noticePopup"); }
    public static void setNoticePopup(String read) { set("noticePopup", read); }
    public static boolean getInappShowLaw() { return pref().getBoolean("inappShowLaw", false); }
    public static void setInappShowLaw() { pref().edit().putBoolean("inappShowLaw", true).apply(); }
}
