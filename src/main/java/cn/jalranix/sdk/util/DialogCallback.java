/*
 * Base callback for PopupHelper popups; both button hooks do nothing by default, so subclasses
 * override only the ones they need.
 */
package cn.jalranix.sdk.util;

public abstract class DialogCallback {
	final PopupHelper owner;
	public DialogCallback(PopupHelper owner) {
		this.owner = owner;
	}
	/**
	 * 点击确定按钮后的回调方法
	 */
	public void onConfirm(){
		
	}
	/**
	 * 点击取消按钮后的回调方法
	 */
	public void onCancel(){
		
	}

}
