/*
 * Runs once at app start, initializing the Baidu map SDK and then JPush push with its debug
 * logging off.
 */
package com.cytalia.express;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

public class JPushApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		SDKInitializer.initialize(this);
		
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
}
