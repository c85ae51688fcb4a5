/*
 * Serializable ad request wrapper holding one AdRequestExt, plus a nested record of touch
 * coordinates.
 */
package cn.j.guang.entity.ad;

import java.io.Serializable;

/**
 * 广点通
 *
 */
public class AdRequestEntity implements Serializable {
    public AdRequestExt req;

    /**
     * Down and up touch coordinates; the no-argument constructor leaves all four at 0.
     */
    public static class PosOnScreen {
        public int down_x; // 触摸的x坐标
        public int down_y; // 触摸的y坐标
        public int up_x; // 触摸的x坐标
        public int up_y; // 触摸的y坐标

        public PosOnScreen(int down_x, int down_y, int up_x, int up_y) {
            this.down_x = down_x;
            this.down_y = down_y;
            this.up_x = up_x;
            this.up_y = up_y;

        }

        public PosOnScreen() {

        }

        /**
         * With down (1,2) and up (3,4) this gives "downx:1  downy 2 upx 3 upy  4".
         */
        @Override
        public String toString() {
            return "downx:" + down_x + "  downy " + down_y + " upx " + up_x + " upy  " + up_y ;
        }
    }
}
