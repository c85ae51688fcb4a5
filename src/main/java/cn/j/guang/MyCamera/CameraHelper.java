package cn.j.guang.MyCamera;

/**
 * 相机辅助类；CameraActivity 只持有一个实例，未用到其成员
 */
public class CameraHelper {
}
