/*
 * Reports how cloud push initialisation ended. On success it logs the device IDs read from the
 * owning application's push service and writes an important-log entry; on failure it logs and
 * records the SDK's error code and message.
 */
package com.dorvatia.salespeed0;

import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.dorvatia.salespeed0.utils.FileUtil;

class InitCallback implements CommonCallback {
    private final MyApplication owner;

    InitCallback(MyApplication owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
        Log.i("alipush init","init cloudchannel success");
        // pushService is read through the owner when the callback fires, so the application's
        // pushService field must already be set by then.
        Log.i("DeviceId:",owner.pushService.getDeviceId());
        Log.i("UTDeviceId:",owner.pushService.getUTDeviceId());
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "register success");
    }

    @Override
    public void onFailed(String errorCode, String errorMessage) {
        Log.e("alipush init", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
        FileUtil.savaInportantLog("alipay push", "MyApplication registerPush()", "register failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
    }
}
