/*
 * One page of circle rows, with a row count, a status code and a paging record.
 */
package cn.j.guang.entity;

import java.util.List;

public class CircleEntity extends BaseEntity {

    public String nextPageRecord;
    public String pic_url;
    public int status_code;
    public List<CircleDetailEntity> rows;
    public int count;

}
