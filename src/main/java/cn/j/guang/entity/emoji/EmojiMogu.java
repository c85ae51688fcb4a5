/*
 * Fills a shared table for the mushroom-style emoji set when the class loads, mapping each emoji
 * text to an EmojiBase with its own drawable, that text and the prefix below. The map's insertion
 * order is kept, so iteration returns the sixteen entries exactly as listed.
 */
package cn.j.guang.entity.emoji;

import cn.j.guang.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 蘑菇表情
 */
public class EmojiMogu {
	/**
	 * Written into each entry; the girl set has the same sixteen key words, so this prefix is what
	 * marks an entry as belonging to this set.
	 */
	public static final String PREFIX_STRING = "蘑菇";
	/**
	 * Open to any caller for reads and writes; a put with a key already present swaps the value
	 * without moving the key.
	 */
	public static Map<String /* emoji text */, EmojiBase /* emoji bean */> map = new LinkedHashMap<String, EmojiBase>();

	static {
		map.put("微笑", EmojiBase.createEmoji(R.drawable.emoji_mogu_weixiao, "微笑", PREFIX_STRING));
		map.put("色", EmojiBase.createEmoji(R.drawable.emoji_mogu_se, "色", PREFIX_STRING));
		map.put("撇嘴", EmojiBase.createEmoji(R.drawable.emoji_mogu_piezui, "撇嘴", PREFIX_STRING));
		map.put("得意", EmojiBase.createEmoji(R.drawable.emoji_mogu_deyi, "得意", PREFIX_STRING));
		map.put("流泪", EmojiBase.createEmoji(R.drawable.emoji_mogu_liulei, "流泪", PREFIX_STRING));
		map.put("害羞", EmojiBase.createEmoji(R.drawable.emoji_mogu_haixiu, "害羞", PREFIX_STRING));
		map.put("睡", EmojiBase.createEmoji(R.drawable.emoji_mogu_shui, "睡", PREFIX_STRING));
		map.put("发怒", EmojiBase.createEmoji(R.drawable.emoji_mogu_nv, "发怒", PREFIX_STRING));
		map.put("调皮", EmojiBase.createEmoji(R.drawable.emoji_mogu_tiaopi, "调皮", PREFIX_STRING));
		map.put("呲牙", EmojiBase.createEmoji(R.drawable.emoji_mogu_ciya, "呲牙", PREFIX_STRING));
		map.put("惊讶", EmojiBase.createEmoji(R.drawable.emoji_mogu_jingxia, "惊讶", PREFIX_STRING));
		map.put("冷汗", EmojiBase.createEmoji(R.drawable.emoji_mogu_lenghan, "冷汗", PREFIX_STRING));
		map.put("憨笑", EmojiBase.createEmoji(R.drawable.emoji_mogu_hanxiao, "憨笑", PREFIX_STRING));
		map.put("坏笑", EmojiBase.createEmoji(R.drawable.emoji_mogu_huaixiao, "坏笑", PREFIX_STRING));
		map.put("可爱", EmojiBase.createEmoji(R.drawable.emoji_mogu_keai, "可爱", PREFIX_STRING));
		map.put("难过", EmojiBase.createEmoji(R.drawable.emoji_mogu_nanguo, "难过", PREFIX_STRING));
	}
}
