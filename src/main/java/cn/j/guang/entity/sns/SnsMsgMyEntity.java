/*
 * Describes one row of a user's message list, pairing the reply post's content and pictures with
 * its main post's, plus the group title, time text and the sender's head image and nickname.
 */
package cn.j.guang.entity.sns;

import cn.j.guang.entity.BaseEntity;

import java.util.ArrayList;

public class SnsMsgMyEntity extends BaseEntity {

	public int msgGroupId;
	public int parentId;
	public long msgPostId;
	public long msgMainPostId;
	public String msgPostContent;
	public String msgMainContent;
	public String dealTimeInfo;

	public String msgGroupTitle;

	public ArrayList<String> picUrls;
	public ArrayList<String> mainPicUrls;

	public String contentWithoutPics;
	public String mainContentWithoutPics;

	public String headUrl;
	public String nickName;
}
