/*
 * Declares the share target ids and their icons, in the default priority order used by the share
 * controls.
 */
package com.android.jcam.submenu;

import com.android.jcam.ui.ImageMenuItem;
import com.infinityApp.sweet_selfie_camera_photo.R;

/**
 * Menu item definitions for the share menu.
 */
public class SnsMenu {

    /**
     * Ids 0 to 11 are the share targets that SnsManager.getIntentById handles; SNS_MORE lies
     * outside that range, so it never clashes with a stored target id.
     */
    public static final int SNS_SHARE = 0;
    public static final int SNS_FACEBOOK = 1;
    public static final int SNS_INSTAGRAM = 2;
    public static final int SNS_WHATSAPP = 3;
    public static final int SNS_FACEBOOK_MESSENGER = 4;
    public static final int SNS_WECHAT = 5;
    public static final int SNS_QQ = 6;
    public static final int SNS_QQ_I = 7;
    public static final int SNS_QZONE = 8;
    public static final int SNS_SNAPCHAT = 9;
    public static final int SNS_LINE = 10;
    public static final int SNS_KAKAOTALK = 11;
    public static final int SNS_MORE = 100;

    /**
     * The array order is the default priority order saved when no valid stored order exists, and
     * the array length is the count that a stored order must match.
     */
    public static final ImageMenuItem[] ITEMS = {
            new ImageMenuItem(SNS_SHARE, R.drawable.ic_share_android),
            new ImageMenuItem(SNS_FACEBOOK, R.drawable.sns_facebook_d),
            new ImageMenuItem(SNS_INSTAGRAM, R.drawable.sns_instagram_d),
            new ImageMenuItem(SNS_WHATSAPP, R.drawable.sns_whatapp_d),
            new ImageMenuItem(SNS_FACEBOOK_MESSENGER, R.drawable.sns_facebook_messenger_d),
            new ImageMenuItem(SNS_WECHAT, R.drawable.sns_wechat_d),
            new ImageMenuItem(SNS_QQ, R.drawable.sns_qq_d),
            new ImageMenuItem(SNS_QQ_I, R.drawable.sns_qqi_d),
            new ImageMenuItem(SNS_QZONE, R.drawable.sns_qzone_d),
            new ImageMenuItem(SNS_SNAPCHAT, R.drawable.sns_snapchat_d),
            new ImageMenuItem(SNS_LINE, R.drawable.sns_line_d),
            new ImageMenuItem(SNS_KAKAOTALK, R.drawable.sns_kakaotalk_d),

    };

    /**
     * Returns a new instance on each call rather than an entry of ITEMS, so the overflow item is
     * not part of ITEMS or of the saved order built from it.
     */
    public static final ImageMenuItem getMoreItem() {
        return new ImageMenuItem(SNS_MORE, R.drawable.sns_more);
    }
}
