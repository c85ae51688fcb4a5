/* Stand-in for the Xiaomi push SDK (not served by any registry): the push service is not reached,
 * so registering, aliases and topics get no answer; a test drives the receiver by broadcasting
 * to it (see PushMessageReceiver). */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}

	public static void subscribe(Context context, String topic, String category) {
	}

	public static void unsubscribe(Context context, String topic, String category) {
	}
}
