/*
 * Delivers SDK data either as a raw string or as a key-value config map.
 */
package cn.jalranix.sdk.android;

import java.util.Map;

/**
 * SDK 回调，默认空实现，由子类按需重写
 */
public abstract class TtgCallback {
	
	public void getTtgData(String data) {
		
	}
	
	public void getApConfig(Map<String, Object> data) {
		
	}
}
