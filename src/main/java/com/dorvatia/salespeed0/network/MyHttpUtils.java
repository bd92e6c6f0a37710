/*
 * HttpUtils subclass whose constructor only forwards the connection timeout to its superclass.
 */
package com.dorvatia.salespeed0.network;

import com.lidroid.xutils.HttpUtils;

public class MyHttpUtils extends HttpUtils {

    public MyHttpUtils(int connTimeout) {
        super(connTimeout);
    }
}
