/*
 * Serializable holder for one emoji: a drawable resource id, its display text and the prefix
 * naming the set it belongs to. createEmoji fills all three in one call, while the setters allow
 * later changes; any field left unset stays null or zero.
 */
package cn.j.guang.entity.emoji;

import java.io.Serializable;

public class EmojiBase implements Serializable {
	private String prefixEmoji;
	private int resourseID;
	private String emojiText;

	public String getPrefixEmoji() {
		return prefixEmoji;
	}

	public void setPrefixEmoji(String prefixEmoji) {
		this.prefixEmoji = prefixEmoji;
	}

	public int getResourseID() {
		return resourseID;
	}

	public void setResourseID(int resourseID) {
		this.resourseID = resourseID;
	}

	public String getEmojiText() {
		return emojiText;
	}

	public void setEmojiText(String emojiText) {
		this.emojiText = emojiText;
	}

	public static EmojiBase createEmoji(int resourseID, String text, String PrefixEmoji) {
		EmojiBase emoji = new EmojiBase();
		emoji.resourseID = resourseID;
		emoji.emojiText = text;
		emoji.prefixEmoji = PrefixEmoji;
		return emoji;
	}
}
