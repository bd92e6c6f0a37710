/*
 * Listens for changes in the push channel's connection. A connect is only logged together with the
 * device ID. A disconnect is logged and then handed to MyApplication.checkAliPushConnect, which
 * runs the delayed reconnect-then-reset sequence.
 */
package com.dorvatia.salespeed0;

import com.alibaba.sdk.android.push.PushControlService;
import com.dorvatia.salespeed0.utils.FileUtil;
import com.lidroid.xutils.util.LogUtils;

class PushConnectionListener implements PushControlService.ConnectionChangeListener {
    private final MyApplication owner;

    PushConnectionListener(MyApplication owner) {
        this.owner = owner;
    }

    @Override
    public void onConnect() {
        LogUtils.i("controlService.setConnectionChangeListener onConnect:" + owner.pushService.getDeviceId());
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "onConnect:" + owner.pushService.getDeviceId());
    }

    @Override
    public void onDisconnect(String errorCode, String errorMessage) {
        LogUtils.i("controlService.setConnectionChangeListener onDisconnect-->\n" + errorCode + "\n" + errorMessage);
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "onDisconnect:\n" + errorCode + "\n" + errorMessage);
        // Repeated disconnect events do not start overlapping checks, because checkAliPushConnect
        // returns early while its checkIngFlag is still set.
        owner.checkAliPushConnect();
    }
}
