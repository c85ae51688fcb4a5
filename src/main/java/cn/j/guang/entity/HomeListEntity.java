/*
 * A home list page: its items plus flags for the refresh bar, the title mix value, the tip text
 * and a freshRecord string.
 */
package cn.j.guang.entity;

import java.util.List;

public class HomeListEntity extends BaseEntity {
	public int showColumn;// 0:不显示更新条 1:显示更新条
	public int freshResult;// 0:无新动态 1:有more新动态
	public int showMixInTitle;// 3:广，4：聚
	//末行的刷新条显示最新时间
	public String nearestItemTips;
	public String freshRecord;
	public List<HomeListItemEntity> itemList;
}
