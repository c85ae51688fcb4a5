/*
 * Builds, once at class load, a shared table for the girl-style emoji set, keyed by emoji text.
 * Each key maps to an EmojiBase that carries a drawable id, the same text and the prefix below.
 * LinkedHashMap keeps insertion order, so iterating yields the sixteen entries in the order
 * written here.
 */
package cn.j.guang.entity.emoji;

import cn.j.guang.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 女孩表情
 */
public class EmojiGril {
	/**
	 * Stored in every entry of this set; it is needed because the mushroom set uses the same
	 * sixteen words as keys, so text alone cannot tell the two apart.
	 */
	public static final String PREFIX_STRING = "女孩";
	/**
	 * Public and mutable, so any caller can add or replace entries; putting an existing key
	 * replaces its value but keeps its original position.
	 */
	public static Map<String /* emoji text */, EmojiBase /* emoji bean */> map = new LinkedHashMap<String, EmojiBase>();

	static {
		map.put("微笑", EmojiBase.createEmoji(R.drawable.emoji_weixiao, "微笑", PREFIX_STRING));
		map.put("色", EmojiBase.createEmoji(R.drawable.emoji_se, "色", PREFIX_STRING));
		map.put("撇嘴", EmojiBase.createEmoji(R.drawable.emoji_piezui, "撇嘴", PREFIX_STRING));
		map.put("得意", EmojiBase.createEmoji(R.drawable.emoji_deyi, "得意", PREFIX_STRING));
		map.put("流泪", EmojiBase.createEmoji(R.drawable.emoji_liulei, "流泪", PREFIX_STRING));
		map.put("害羞", EmojiBase.createEmoji(R.drawable.emoji_haixiu, "害羞", PREFIX_STRING));
		map.put("睡", EmojiBase.createEmoji(R.drawable.emoji_kun, "睡", PREFIX_STRING));
		map.put("发怒", EmojiBase.createEmoji(R.drawable.emoji_weixiao, "发怒", PREFIX_STRING));
		map.put("调皮", EmojiBase.createEmoji(R.drawable.emoji_tiaopi, "调皮", PREFIX_STRING));
		map.put("呲牙", EmojiBase.createEmoji(R.drawable.emoji_ziya, "呲牙", PREFIX_STRING));
		map.put("惊讶", EmojiBase.createEmoji(R.drawable.emoji_jingya, "惊讶", PREFIX_STRING));
		map.put("冷汗", EmojiBase.createEmoji(R.drawable.emoji_lenghan, "冷汗", PREFIX_STRING));
		map.put("憨笑", EmojiBase.createEmoji(R.drawable.emoji_hanxiao, "憨笑", PREFIX_STRING));
		map.put("坏笑", EmojiBase.createEmoji(R.drawable.emoji_huaixiao, "坏笑", PREFIX_STRING));
		map.put("可爱", EmojiBase.createEmoji(R.drawable.emoji_keai, "可爱", PREFIX_STRING));
		map.put("难过", EmojiBase.createEmoji(R.drawable.emoji_nanguo, "难过", PREFIX_STRING));
	}
}
