/*
 * Stand-in for the Umeng share SDK: shares the link through another app (ACTION_SEND); success when an app takes it,
 * an error when none can.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity mActivity;

    private SHARE_MEDIA mPlatform;

    private UMWeb mWeb;

    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * This stub hands the link to any ACTION_SEND app and uses the platform only in callbacks,
     * whereas Umeng's ShareAction shares through the chosen platform's own client.
     */
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, mWeb.getDescription() + "\n" + mWeb.toUrl());
        if (mWeb.getThumbImage() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mWeb.getThumbImage().toUrl()));
        }
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            mListener.onError(mPlatform, new ActivityNotFoundException("no app takes " + intent));
            return;
        }
        mActivity.startActivity(intent);
        mListener.onResult(mPlatform);
    }
}
