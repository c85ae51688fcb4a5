/* Stand-in for the Umeng social SDK (not served by any registry): its error. */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
