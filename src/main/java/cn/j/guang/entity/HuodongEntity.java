/*
 * Activity record with ids, title, description, end time, menu and model names, and a linked
 * result object.
 */
package cn.j.guang.entity;

public class HuodongEntity extends BaseEntity {
    public int activityId;
    public String title;
    public String Filedata;
    public String description;
    public String endTime;
    public int menuId;
    public HuodongResultEntity huodongResultEntity;

    public String modelName;
    public long dre_id;

    /**
     * Joins eight fields with dash separators, and any null String prints as "null". For example,
     * menuId 3 appears as "---3------" between title and activityId.
     */
    public String toString() {
        return description + "---" + title + "---" + menuId + "------" + activityId + "-----" + endTime + "----" + modelName + "-----" + dre_id + "---" + Filedata;
    }
}
