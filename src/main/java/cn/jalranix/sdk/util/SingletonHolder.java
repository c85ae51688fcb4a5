/*
 * Holds one LogUtil, created when this class is first used.
 */
package cn.jalranix.sdk.util;

class SingletonHolder {
	
	static final LogUtil instance = new LogUtil();
	
}
