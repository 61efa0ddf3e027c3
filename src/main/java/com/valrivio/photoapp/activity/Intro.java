package com.valrivio.photoapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gcm.GCMRegistrar;
import com.valrivio.photoapp.App;
import com.valrivio.photoapp.R;
import com.valrivio.photoapp.data.CommonData;
import com.valrivio.photoapp.data.MultiData;
import com.valrivio.photoapp.data.NetData;
import com.valrivio.photoapp.data.OSData;
import com.valrivio.photoapp.data.PreferData;
import com.valrivio.photoapp.util.Debug;
import com.valrivio.photoapp.util.Extra;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splash screen that chains the startup requests: version check (3204), initial info (1204), login
 * (1206 in-app or 1203 stored), notices (3201), then the storage permission check and
 * MainActivity. Each step is started from the previous step's answer in onReceiveData or
 * onActivityResult.
 */
public class Intro extends BaseActivity {
    public static final int REQUEST_CODE = 17;
    String push_type = "";
    /**
     * Position in the notice list of the popup notice being shown. -1 means none, which lets the
     * notice step go straight on to permissionCheck.
     */
    int notice_index = -1;
    /**
     * Set by resetlogin so that run_main starts MainActivity with "reset".
     */
    boolean isReset = false;
    boolean isBomb = false;

    private String mAuthId, mAuthKey, memAuthKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mAuthId = null;
        mAuthKey = null;
        memAuthKey = null;

        //인앱 로그인 처리
        Intent i = getIntent();
        // Extras from an in-app launch. login() uses the in-app request only when both id and key
        // are present. mkey is only passed along in that request.
        if (i != null) {
            if (i.getStringExtra("id") != null) {
                mAuthId = i.getStringExtra("id");
            }
            if (i.getStringExtra("key") != null) {
                mAuthKey = i.getStringExtra("key");
            }
            if (i.getStringExtra("mkey") != null) {
                memAuthKey = i.getStringExtra("mkey");
            }
        }

        // Both keys are logged only as *** or null. The id is logged as is.
        Debug.e("mAuthId : " + mAuthId + ",  mAuthKey : " + (mAuthKey != null ? "***" : null)
                + ",  memAuthKey : " + (memAuthKey != null ? "***" : null));

        try {
            PackageInfo pkgInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

            // 현재의 버전 코드명 (1.0.0 등)
            String appVer = pkgInfo.versionName;
            // 현재의 버전 코드값 (1 등)
            int appVerNo = pkgInfo.versionCode;

            // opMode 1 changes only the displayed version. AppVersion stays numeric because the
            // 3204 answer parses it with Integer.parseInt.
            if (App.opMode == 1) {
                appVer = "TEST " + appVer;
            }

            // For example, versionCode 12 becomes "12".
            Extra.AppVersion = "" + appVerNo;
            Extra.AppVersionOutput = appVer;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mHandler == null) {
            mHandler = new Handler();
        }

        // May be null. run_main and goMainScreen check for null and blank before using it.
        push_type = getIntent().getStringExtra("push_type");

        // Runs before any request, so login() sends the stored registration id, or "" when the
        // device has none yet.
        initUI();

        // 버전 확인 (3204): its answer calls next()
        String[] temp = {"APP_VERSION_INFO", "A", Extra.marketType};
        MultiData data = new MultiData(temp.length);
        data.setCode(3204);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);

        onPause();
    }

    @Override
    protected void onResume() {

        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Posted so the whole app cache is cleared after onResume returns, on every resume.
        mHandler.post(run_deletecache);

        super.onResume();
    }

    Runnable run_deletecache = new Runnable() {
        @Override
        public void run() {
            //전체 앱 캐싱 삭제
            App.getInstance().deleteCache();
        }
    };

    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE:
                // Both results must be granted. The length check covers an empty result array,
                // which Android delivers when the request is interrupted.
                if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    goMainScreen();
                } else {
                    makePopup(0, "안내", "권한요청이 거절되어 진행할 수 없습니다. ", "확인", null);
                    finish();
                }
                break;
        }

    }

    /**
     * The main screen opens only when both storage permissions are held. Otherwise they are
     * requested and onRequestPermissionsResult continues the flow.
     */
    public void permissionCheck() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
        } else {
            goMainScreen();
        }
    }

    private void initUI() {
        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);

            final String regId = GCMRegistrar.getRegistrationId(this);

            // An empty id means the device is not registered yet. Push is stored as "" and
            // registration is requested. The new id is not stored here.
            if (regId.equals("")) {
                PreferData.setPush("");
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            } else {

                PreferData.setPush(regId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void next() {
        loadInitInfo();
    }

    /**
     * The 1204 answer fills the album arrays and then calls login(), even if parsing failed.
     */
    private void loadInitInfo() {

        String[] temp = {
                "IN_APP_AUTH_INIT_INFO"
        };

        MultiData data = new MultiData(temp.length);

        data.setCode(1204);
        data.setActivity(this);
        data.setData(temp);

        App.getInstance().addNet(data);
    }

    /**
     * In-app login needs both extras. Otherwise stored credentials are used. With none stored,
     * login is skipped, the index is set to -1 and the flow goes straight to the notices.
     */
    private void login() {
        if (mAuthId != null && mAuthKey != null) {
            // 인앱 로그인

            String[] temp = {
                    "INAPP_AUTH_NEW"
                    , "TEST"
                    , mAuthId
                    , mAuthKey
                    , "S"
                    , OSData.getOSModel()
                    , "A"
                    , OSData.getOSVersion()
                    , Extra.AppVersion
                    , Extra.marketType
                    , PreferData.getPush()
                    , memAuthKey
            };

            MultiData data = new MultiData(temp.length);

            data.setCode(1206);
            data.setActivity(this);
            data.setData(temp);

            App.getInstance().addNet(data);
            // In-app mode is set when the request is queued, not when it is answered.
            App.getInstance().setInAppMode(true);

        } else {
            String id = PreferData.getLoginID();
            String pw = PreferData.getLoginPW();

            if (id == null || id.trim().length() == 0 || pw == null || pw.trim().length() == 0) {
                loadNotice();

                PreferData.setLoginIDX(-1);

            } else {
                String[] temp = {
                        "AUTH_LOGIN"
                        , id
                        , pw
                        , OSData.getDeviceID(this)
                        , "S"
                        , OSData.getOSModel()
                        , "A"
                        , OSData.getOSVersion()
                        , Extra.AppVersion    //버전
                        , PreferData.getPush()
                        , Extra.marketType
                        , "0"
                };

                MultiData data = new MultiData(temp.length);

                data.setCode(1203);
                data.setActivity(this);
                data.setData(temp);

                App.getInstance().addNet(data);
                App.getInstance().setInAppMode(false);
            }

        }

    }

    private void loadNotice() {
        PreferData.getLoginID();

        // LoginIDX is sent as -1 when no one is logged in.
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

        Debug.e(data.getData(0) + "data");

        App.getInstance().addNet(data);
    }

    /**
     * Clears the stored credentials so the next launch goes to the notices without logging in.
     */
    public void resetlogin() {
        PreferData.setLoginID("");
        PreferData.setLoginIDX(-1);
        PreferData.setLoginPW("");
        isReset = true;
    }

    Runnable run_main = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(App.getInstance(), MainActivity.class);

            // The push type is forwarded. Type "10" also carries notice_index, which is set when
            // details are chosen on a notice popup.
            if (push_type != null && push_type.trim().length() > 0) {

                i.putExtra("push_type", push_type);

                if (push_type.equals("10")) {
                    i.putExtra("idx", notice_index);
                }
            }

            if (isReset) {
                i.putExtra("reset", true);
            }
            startActivity(i);
            finish();
        }
    };

    private void goMainScreen() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // A push launch leaves after 1 ms. Otherwise the intro stays for 500 ms.
        if (push_type != null && push_type.trim().length() > 0) {
            mHandler.postDelayed(run_main, 1);
        } else {
            mHandler.postDelayed(run_main, 500);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.exit(0);
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        // With no request or no body, nothing further is started from this answer.
        if (data == null || obj == null) {
            return;
        }

        int code = data.getCode();
        if (code == 1204) {
            // 초기정보 받기

            try {
                JSONObject list = obj.getJSONObject("list");

                JSONArray album = list.getJSONArray("album");

                int len = album.length();

                // The arrays are replaced with the new length. An entry whose album_code is null
                // stays 0 or null.
                App.getInstance().albumcode = new int[len];
                App.getInstance().albumprice = new int[len];
                App.getInstance().albumsize = new int[len];
                App.getInstance().albumname = new String[len];

                for (int i = 0; i < len; i++) {
                    JSONObject adata = album.getJSONObject(i);

                    if (adata.isNull("album_code") == false) {
                        // A non-numeric value throws NumberFormatException. The catch then skips
                        // package, payment and common info, but login() still runs.
                        App.getInstance().albumprice[i] = Integer.parseInt(adata.getString("album_cost"));

                        App.getInstance().albumcode[i] = Integer.parseInt(adata.getString("album_code"));

                        App.getInstance().albumsize[i] = Integer.parseInt(adata.getString("photo_count"));

                        App.getInstance().albumname[i] = adata.getString("album_name");
                    }
                }

                JSONArray packages = list.getJSONArray("package");
                PreferData.setPackageInfo(packages.toString());

                JSONArray payment = list.getJSONArray("payment");
                PreferData.setPaymentInfo(payment.toString());

                JSONObject info = obj.getJSONObject("info");
                JSONObject common = info.getJSONObject("common");

                PreferData.setCommonInfo(common.toString());

                String movie = common.getString("main_movie_url");

                // For "main_movie_url": null, getString returns the text "null". isNull catches
                // this, so "" is stored instead.
                if (movie == null || common.isNull("main_movie_url") || movie.trim().length() == 0) {
                    movie = "";
                }

                PreferData.setMovie(movie);

            } catch (Exception e) {
                e.printStackTrace();
            }

            login();
        } else if (code == 1101) {

            // 프로필 정보 받기
            login();
        } else if (code == 1203) {
            // 로그인
            loadNotice();
        } else if (code == 1206) {
            Debug.e("InAPP Auth");

            // The terms screen is shown until consent is stored. Its answer comes back as request
            // 1222.
            if (!PreferData.getInappShowLaw()) {
                Intent intent = new Intent(App.getInstance(), LawActivity.class);
                intent.putExtra("isSign", true);
                startActivityForResult(intent, 1222);

            } else {
                loadNotice();
            }
        } else if (code == 3204) {
            try {
                JSONObject info = obj.getJSONObject("info");

                if (info.isNull("app_version") == false) {
                    // Compares integer version codes. For example, app 12 and server 13 opens the
                    // update popup. is_mandatory "N" gives the optional popup (999); any other
                    // value gives the required one (998).
                    int app = Integer.parseInt(Extra.AppVersion);
                    int server = Integer.parseInt(info.getString("app_version"));

                    String is_mandatory = info.getString("is_mandatory");

                    if (app < server) {
                        if (is_mandatory.equals("N")) {
                            makePopup(999, "버전 확인", "새 버전이 있습니다.\n업데이트 받으시겠습니까?", "업데이트", "계속");
                        } else {
                            makePopup(998, "버전 확인", "새 버전이 있습니다.\n업데이트를 하셔야 합니다.", "업데이트", "종료");
                        }
                    } else {
                        next();
                    }
                }

            } catch (Exception e) {
                // A failed parse does not block startup.
                e.printStackTrace();
                next();
            }
        } else if (code == 3201) {
            try {
                JSONArray arr = obj.getJSONArray("list");

                int count = obj.getJSONObject("info").getInt("total_count");

                // Ids of notices already shown, stored as a comma-separated list, for example
                // "5,12".
                String read = PreferData.getNoticePopup().trim();

                if (read == null) {
                    read = "";
                }

                String[] reads = read.split(",");

                for (int i = 0; i < count; i++) {

                    JSONObject adata = arr.getJSONObject(i);

                    CommonData cdata = new CommonData(12);

                    cdata.setData(0, adata.getString("board_idx"));
                    cdata.setData(1, adata.getString("title"));
                    cdata.setData(2, adata.getString("contents"));
                    cdata.setData(3, adata.getString("is_popup"));
                    cdata.setData(4, adata.getString("regdate"));
                    cdata.setData(5, adata.getString("start_date"));
                    cdata.setData(6, adata.getString("end_date"));
                    cdata.setData(7, adata.getString("ordered_no"));
                    cdata.setData(8, "F");
                    cdata.setData(9, adata.getString("is_activated"));
                    cdata.setData(10, adata.optString("category_type"));
                    cdata.setData(11, adata.optString("proc_cd"));

                    // Only notices with both is_popup and is_activated set to "Y" are considered.
                    if (!cdata.getData(3).equals("Y")) {
                        continue;
                    }

                    if (!cdata.getData(9).equals("Y")) {
                        continue;
                    }

                    // proc_cd 20002 일때는 앱을 폭파한다.
                    if (cdata.getData(11).equals("20002")) {

                        // Returns at once, so later notices are not examined and the permission
                        // check does not run. The popup's answer arrives as 1111.
                        notice_index = i;
                        isBomb = true;

                        makePopup(1111, "공지사항", cdata.getData(1) + "\n\n\n앱을 종료합니다.", "닫기", null);

                        return;
                    }

                    isBomb = false;

                    boolean isOpen = false;

                    // Opens when nothing has been seen yet or board_idx is not in the list. For
                    // example, with "5,12" stored, id 7 opens and "5,12,7" is saved.
                    if (reads == null || read.length() == 0) {
                        isOpen = true;
                    } else {
                        for (String s : reads) {
                            if (s.equals(cdata.getData(0))) {
                                isOpen = false;
                                break;
                            } else {
                                isOpen = true;
                            }
                        }
                    }

                    // At most one popup per launch. The id is saved before showing it, so the same
                    // notice does not pop up again.
                    if (isOpen) {
                        if (read.length() > 0) {
                            read = read + ",";
                        }

                        PreferData.setNoticePopup(read + cdata.getData(0));

                        notice_index = i;
                        makePopup(997, "공지사항", cdata.getData(1) + "\n\n\n자세한 내용을 보시려면 상세보기 버튼을 눌러 주세요.", "상세 보기", "닫기");
                        return;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Proceeds only when no popup was opened. Otherwise the popup's answer continues the
            // flow.
            if (notice_index == -1) {
                permissionCheck();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes here are the codes passed to makePopup and startActivityForResult in this
        // class.
        if (requestCode == 1111) {
            if (resultCode == 1) {
                fireBomb();
            }
        } else if (requestCode == 999) {
            if (resultCode == 1) {
                goMarket();
            } else {
                next();
            }
        } else if (requestCode == 998) {
            if (resultCode == 1) {
                goMarket();
            } else {
                finish();
            }
        } else if (requestCode == 997) {
            // Choosing details sets push_type "10" so run_main passes notice_index to
            // MainActivity. Any other answer clears the index.
            if (resultCode == 1 && notice_index != -1) {
                push_type = "10";
            } else {
                notice_index = -1;

                if (isBomb) {
                    fireBomb();
                }
            }

            // Both answers continue to the permission check.
            permissionCheck();
        } else if (requestCode == 1203) {
            // 로그인 실패
            if (resultCode == 1) {
                resetlogin();

                permissionCheck();
            }
        } else if (requestCode == 1206) {
            // 인앱 로그인 실패
            if (resultCode == 1) {
                fireBomb();
            }
        } else if (requestCode == 1222) {

            if (resultCode == 1) {
                // Stored consent makes the next 1206 answer skip the terms screen.
                PreferData.setInappShowLaw();

                loadNotice();
            } else {
                finish();
            }

        }
    }

    /**
     * Closes every activity in the task and then ends the process.
     */
    private void fireBomb() {
        ActivityCompat.finishAffinity(this);
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void goMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(Extra.marketURL));
        startActivity(intent);

        System.exit(0);
    }

}
