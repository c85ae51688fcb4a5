/*
 * Rewrites anchor tags in a SpannableStringBuilder into inline labels made of " linpic ", the link
 * text and a space. An icon covers the placeholder, and a click span and a blue color cover the
 * text. Matching runs on a snapshot while the builder is edited in place, so running totals of
 * removed and inserted lengths correct the offsets.
 */
package cn.zendador.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;

import cn.j.guang.DailyNew;
import cn.j.guang.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkParser {



	/**
	 * Group 1 is the href, group 2 any further attributes, and group 3 the text; the lazy
	 * quantifiers stop at the first closing tag.
	 */
	public static final Pattern linkPattern = Pattern.compile("(?i)" + "<a href=\"([^\"]+)\"(.*?)>(.+?)</a>");

	public static SpannableStringBuilder parseLinks(Context context, SpannableStringBuilder result) {
		Matcher m = linkPattern.matcher(result.toString());

		int removedLength = 0;
		int insertedLength = 0;
		// 根据正则匹配，循环出所有正则表达式匹配的部分，注意：该方法是从左向右的顺序进行匹配的
		while (m.find()) {
			String group_Link = m.group(1);
			String group_Text = m.group(3);
			int start = m.start();
			int end = m.end();
			// 每匹配出一个链接就把原有的标签替换成相应的label
			int start_index = Math.abs(start - removedLength) + insertedLength;
			int end_index = (end - start) + start_index;
			Log.e("start_len", start_index + "");
			Log.e("end_len", end_index + "");
			// If the corrected range falls outside the builder, the match is left as it is and the
			// totals do not advance.
			if (start_index < end_index && end_index <= result.length()) {
				result.replace(start_index, end_index, " linpic " + group_Text + " ");

				removedLength += end - start;
				insertedLength += (group_Text.length() + 2) + 7;// 替换后的label长度为 group_Text.length() + 9

				ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(100, 205, 253));

				Drawable linkIcon = context.getResources().getDrawable(R.drawable.group_detail_link);
				linkIcon.setBounds(0, 0, linkIcon.getIntrinsicWidth(),
						linkIcon.getIntrinsicHeight());
				ImageSpan iconSpan = new ImageSpan(linkIcon, DynamicDrawableSpan.ALIGN_BASELINE);
				// The placeholder occupies offsets 1–7 after the leading space, and the link text
				// starts at offset 8.
				result.setSpan(iconSpan, start_index + 1, start_index + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				result.setSpan(new LinkClickSpan(group_Link), start_index + 8, (start_index + 8) + group_Text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				result.setSpan(span, start_index + 8, (start_index + 8) + group_Text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The analytics event is sent for every match, including matches skipped by the bounds
			// check.
			HashMap<String, String> stringHashMap = new HashMap<String, String>();
			stringHashMap.put("type", "show");
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "forum_detail_link", stringHashMap);
		}
		return result;
	}

}
