package cn.j.guang.entity;

/**
 * Unknown is the value to use when no entry point is specified; the other constants name where an
 * action started.
 */
public enum ActionFrom {
    Unknown, // 未指定
    Stream, // 首页大流
    List, // 首页列表
    Detail, // 首页详情
    Favorite, // 我的收藏
    Shake, // 摇一摇随便逛逛
    My, // 从我的入口
    Notice, // 通知
    Dressing,   //装扮页面活动入口
    Nav     //装扮页面好货入口
}
