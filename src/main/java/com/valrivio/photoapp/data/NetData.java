package com.valrivio.photoapp.data;

import com.valrivio.photoapp.activity.BaseActivity;

/** What NetManager hands back to a screen: the request's code and the screen that sent it. */
public class NetData {
    public int getCode() {
        return 0;
    }

    public BaseActivity getAct() {
        return null;
    }
}
