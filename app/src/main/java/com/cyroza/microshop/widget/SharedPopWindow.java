/*
 * Shows a list dialog titled with the brand string for the ShareType, with items from
 * R.array.share_platforms. The tapped index picks a PLATFORMS entry. The given title, text, link
 * and thumbnail URL are shared as a web link through ShareAction, and each outcome is reported to
 * the OnShareResultListener.
 */
package com.cyroza.microshop.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyroza.microshop.seller.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class SharedPopWindow {

    public enum ShareType {
        Gome, DaZhong, YongLe
    }

    public interface OnShareResultListener {
        void onSuccess();

        void onFailed();

        void onCancel();
    }

    /**
     * Indexed by list position, so R.array.share_platforms must list the same four platforms in
     * this order. A longer array would index past this one.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};

    private final Context mContext;

    private final ShareType mShareType;

    public SharedPopWindow(Context context, ShareType shareType) {
        mContext = context;
        mShareType = shareType;
    }

    /**
     * Returns a string resource id. The two named cases get their own strings, and every other
     * constant falls to the default.
     */
    private int getBrandName() {
        switch (mShareType) {
            case DaZhong:
                return R.string.dazhong_name;
            case YongLe:
                return R.string.yongle_name;
            default:
                return R.string.gome_name;
        }
    }

    public void show(final String title, final String content, final String url, final String icoUrl, final OnShareResultListener listener) {
        new AlertDialog.Builder(mContext).setTitle(getBrandName()).setItems(R.array.share_platforms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                web.setDescription(content);
                web.setThumb(new UMImage(mContext, icoUrl));
                // The constructor's context must be an Activity, or this cast throws when an item
                // is clicked.
                new ShareAction((Activity) mContext).setPlatform(PLATFORMS[which]).withMedia(web).setCallback(new UMShareListener() {
                    // onResult maps to onSuccess and onError to onFailed. Every callback calls
                    // listener directly, so it must be non-null.
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        listener.onFailed();
                    }
                }).share();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs when the list is dismissed by cancelling rather than by choosing an item.
                listener.onCancel();
            }
        }).show();
    }
}
