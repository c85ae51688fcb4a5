/*
 * Plain field set for an ad request: app, position type, network, location, carrier, screen, OS,
 * device, package, user id and its type, IP and referer.
 */
package cn.j.guang.entity.ad;

public class AdRequestExt {
    // application id
    public String appid;
    public String apiver;
    public int postype;

    public String useragent;
    // 网络状态
    public int conn;

    /**
     * Coordinates are strings, not numbers.
     */
    public String lat;
    public String lng;

    // 客户端上的时间
    public String coordtime;
    public int carrier;

    /**
     * Density and orientation are strings, while height and width are ints.
     */
    public String screen_density;

    public String c_ori;

    public String c_osver;

    public String c_os;
    public int c_h;
    public int c_w;
    public String c_device;
    public String c_pkgname;
    // 用户id
    public String muid;
    // 用户id类型
    public int muidtype;
    // ip
    public String remoteip;
    // refer
    public String referer;



}
