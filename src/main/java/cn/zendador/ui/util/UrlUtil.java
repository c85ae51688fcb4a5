/*
 * Builds request URLs by appending encoded query parameters, parses app scheme links into a
 * SchemeInfoEntity, and splits a signature into the shared static keys array. appendQuery picks
 * the separator, and appendVersion, appendSession and appendUserParams all go through it, each
 * adding v last. encode and decode wrap the JDK URL codec with UTF-8.
 */
package cn.zendador.ui.util;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.SchemeInfoEntity;

import com.library.util.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UrlUtil {

	/**
	 * splitKeys 分好的签名段
	 */
	public static String[] keys;

	/**
	 * 给 url 追加参数：url 里还没有参数时用 ?，已有参数（或本身就是以 & 开头的参数串）时用 &
	 */
	public static String appendQuery(String url, String query) {
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		if (url.contains("?") || url.startsWith("&")) {
			return url + "&" + query;
		}
		return url + "?" + query;
	}

	/**
	 * 追加版本号参数 v
	 */
	public static String appendVersion(String url) {
		return appendQuery(url, "v=" + encode(DailyNew.versionName));
	}

	/**
	 * 社区请求：追加来源和 sessionData，再追加版本号
	 */
	public static String appendSession(String url, String requestFrom, String sessionData) {
		url = appendQuery(url, "requestFrom=" + encode(requestFrom) + "&sessionData=" + encode(sessionData));
		return appendVersion(url);
	}

	/**
	 * 网页：追加用户参数和版本号
	 */
	public static String appendUserParams(String url) {
		// Both ids default to "" when missing from preferences, so the keys are still added with
		// empty values.
		url = appendQuery(url, "jcnappid=" + encode(PrefsUtil.getString("Member-miei", "")) + "&jcnuserid="
				+ encode(PrefsUtil.getString("Member-jcnuserid", "")));
		return appendVersion(url);
	}

	/**
	 * url 路径的最后一段（不含参数），如下载文件名
	 */
	public static String lastPathSegment(String url) {
		int query = url.indexOf('?');
		if (query >= 0) {
			url = url.substring(0, query);
		}
		// With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing slash
		// gives "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 解析 scheme 链接，如 jcnguang://detail_product/?itemId=1 或 j.cn:///list_topic/bankuai1/2/3/?a=b <br/>
	 * requestHost：第一段路径（detail_product、list_topic）<br/>
	 * requestUri：? 后的参数，以 & 开头，可直接接到请求地址后面<br/>
	 * list：host 之后的各段路径（已解码），只有一段时为空
	 */
	public static SchemeInfoEntity parseScheme(String type, String url) {
		SchemeInfoEntity entity = new SchemeInfoEntity();
		String rest = url;
		String prefix = type + "://";
		// The prefix is removed only when it matches type exactly; otherwise the whole url is
		// split as path.
		if (rest.startsWith(prefix)) {
			rest = rest.substring(prefix.length());
		}
		String query = "";
		int queryStart = rest.indexOf('?');
		if (queryStart >= 0) {
			query = rest.substring(queryStart + 1);
			rest = rest.substring(0, queryStart);
		}
		List<String> segments = new ArrayList<String>();
		// Empty pieces from leading, doubled or trailing slashes are skipped:
		// "/list_topic/bankuai1/2/3/" yields list_topic, bankuai1, 2 and 3.
		for (String segment : rest.split("/")) {
			if (segment.length() > 0) {
				segments.add(decode(segment));
			}
		}
		entity.requestHost = segments.isEmpty() ? "" : segments.remove(0);
		entity.list = segments;
		// The query is kept undecoded, unlike the path segments.
		entity.requestUri = query.length() > 0 ? "&" + query : "";
		return entity;
	}

	/**
	 * 倒序的新列表，原列表不变
	 */
	public static List<String> reverseList(List<String> list) {
		List<String> reversed = new ArrayList<String>();
		for (int i = list.size() - 1; i >= 0; i--) {
			reversed.add(list.get(i));
		}
		return reversed;
	}

	/**
	 * 把签名串平分成 4 段（最后一段含余下的字符），存到 keys
	 */
	public static void splitKeys(String signature) {
		// Example: 32 characters give partLength 8 and four 8-character parts. 10 characters give
		// partLength 2 and the parts 0-2, 2-4, 4-6 and 6-10. Below 4 characters the first three
		// parts are empty.
		int partLength = signature.length() / 4;
		keys = new String[4];
		for (int i = 0; i < 4; i++) {
			int end = i == 3 ? signature.length() : (i + 1) * partLength;
			keys[i] = signature.substring(i * partLength, end);
		}
	}

	private static String encode(String value) {
		try {
			// A null value encodes as "", so the parameter name is still appended.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// URLDecoder throws on malformed percent escapes; the segment is then kept as it was.
		return value;
	}
}
