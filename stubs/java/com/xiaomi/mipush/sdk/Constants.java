/* Stand-in for the Xiaomi push SDK (not served by any registry): its server choice. */
package com.xiaomi.mipush.sdk;

public class Constants {

	public static void useOfficial() {
	}
}
