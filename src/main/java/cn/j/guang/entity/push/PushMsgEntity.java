/*
 * One eagerly created instance, reached through getInstance, holds push registration state: bind
 * success flags and device and registration ids. Its fields are public and unsynchronized, shared
 * by every caller.
 */
package cn.j.guang.entity.push;

import java.io.Serializable;

public class PushMsgEntity implements Serializable {

    private static PushMsgEntity pushMsgEntity = new PushMsgEntity();

    private PushMsgEntity() {
    }

    public static PushMsgEntity getInstance() {
        return pushMsgEntity;
    }

    public boolean isBDBindReturnSucc; // 设备是否绑定成功

    public boolean isXiaomiBindReturnSucc;

    public String device_id; // 设备唯一值

    public String baidu_user_id;

    public String baidu_channel_id;

    public String baidu_app_id;

    public String xiaomi_reg_id;

}
