/*
 * Sets up the application: it starts the share SDK and crash reporting at launch. It runs
 * background work on a fixed pool of five threads. It relays typed data-change events through one
 * dispatcher that the whole process shares. Screens register a listener for an EventType, and any
 * caller can then notify with an optional payload.
 */
package com.cyroza.microshop.seller;

import com.cyroza.applibrary.BaseApplication;
import com.cyroza.utils.NotifyDispatcher;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMShareAPI;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SellerApp extends BaseApplication {

    /**
     * Pool of five threads created once per process; tasks beyond five wait in the pool's queue
     * instead of starting new threads.
     */
    private Executor mThreadPool = Executors.newFixedThreadPool(5);

    private NotifyDispatcher<EventType, Object> mNotifyDispatcher = new NotifyDispatcher<>();

    @Override
    public void onCreate() {
        super.onCreate();

        UMShareAPI.get(this);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * A null runnable is dropped here, so the executor never receives one.
     */
    public void submitTask(Runnable runnable) {
        if (runnable != null) {
            mThreadPool.execute(runnable);
        }
    }

    //数据变化
    public enum EventType {
        userinfo,
        updatepush,
        shareSuccess //分享成功
    }

    /**
     * Listeners are stored per EventType in the shared dispatcher, so they stay registered until
     * unRegisterDataListener is called with the same instance.
     */
    public void registerDataListener(EventType type, NotifyDispatcher.IDataSourceListener<EventType, Object> listener) {
        mNotifyDispatcher.registerDataListener(type, listener);
    }

    public void unRegisterDataListener(NotifyDispatcher.IDataSourceListener<EventType, Object> listener) {
        mNotifyDispatcher.unRegisterDataListener(listener);
    }

    public void notifyDataChanged(EventType type, Object obj) {
        mNotifyDispatcher.notifyDataChanged(type, obj);
    }

    /**
     * Shorthand that notifies listeners of the type with a null payload.
     */
    public void notifyDataChanged(EventType type) {
        notifyDataChanged(type, null);
    }
}
