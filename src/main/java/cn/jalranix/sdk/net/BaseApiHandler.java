/*
 * Declares an empty abstract base type with no members or behavior.
 */
package cn.jalranix.sdk.net;

public abstract class BaseApiHandler {
}
