/*
 * Serializable ad reply: ret, msg and a list of ad items.
 */
package cn.j.guang.entity.ad;

import java.io.Serializable;
import java.util.ArrayList;

public class AdResponseDataEntity implements Serializable {
	public String ret;
	public String msg;
	public ArrayList<AdResponseAdInfoEntity> list;

}
