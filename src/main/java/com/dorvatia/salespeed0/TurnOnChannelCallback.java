/*
 * Receives the result of turning on the push channel. Success is logged with the device ID from
 * the owner's push service, failure is logged with the SDK's code and message, and both outcomes
 * are copied into the important log.
 */
package com.dorvatia.salespeed0;

import com.alibaba.sdk.android.push.CommonCallback;
import com.dorvatia.salespeed0.utils.FileUtil;
import com.lidroid.xutils.util.LogUtils;

class TurnOnChannelCallback implements CommonCallback {
    private final MyApplication owner;

    TurnOnChannelCallback(MyApplication owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
        // The logcat line shows the device ID, while the important-log entry records the SDK's raw
        // response string instead.
        LogUtils.i("pushService.turnOnPushChannel success:" + owner.pushService.getDeviceId());
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "turnOnPushChannel success:" + response);
    }

    @Override
    public void onFailed(String code, String error) {
        LogUtils.e("pushService.turnOnPushChannel failed:" + code + "," + error);
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "turnOnPushChannel failed:" + code + "," + error);
    }
}
