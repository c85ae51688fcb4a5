/*
 * Serializable payload of one push message: title and description, the URL or app package to open
 * on click, notification style settings, and custom data held as a NotifyEntity.
 */
package cn.j.guang.entity.push;

import cn.j.guang.entity.NotifyEntity;

import java.io.Serializable;

public class PushBDMsgEntity implements Serializable {
    public String title;

    public String description;

    public int open_type;

    public String url; // 通知点击打开的URL

    public String pkg_content; // 通知点击打开指定包名程序的content

    public String pkg_name; // 通知点击打开指定包名程序的包名

    public String pkg_version; // 通知点击打开指定包名程序的版本号

    public int notification_builder_id; // 将透传消息变成通知时使用的Builder的ID

    public int notification_basic_style; // 通知展现样式

    public String msg_key;

    public NotifyEntity custom_content; // 数据

    public int net_support;

    public int user_confirm;
}
