/* Stand-in for the Umeng social SDK (not served by any registry): the share entity handed to a
 * share listener; no platform is reached, so it carries nothing. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
