/* Stand-in for the Xiaomi push SDK (not served by any registry): a receiver that hands each
 * broadcast it gets to its callbacks: a MiPushMessage under the extra "key_message" to
 * onReceiveMessage, a MiPushCommandMessage under "key_command" to onCommandResult. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra("key_message");
		if (message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		}
		Serializable command = intent.getSerializableExtra("key_command");
		if (command instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) command);
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
