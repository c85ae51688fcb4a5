/*
 * TextView whose setText scans the text for bracketed emoji codes and covers each recognised code
 * with an image span. The span size comes from the emojiconSize attribute or the text size.
 * EmojiView reuses the same static addEmojis for text typed into an EditText.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.emoji.EmojiBase;
import cn.j.guang.entity.emoji.EmojiGril;
import cn.j.guang.entity.emoji.EmojiMogu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情代码（如"[:女孩微笑:]"、"[:蘑菇微笑:]"，即"[:" + 表情前缀 + 表情文字 + ":]"，发帖字数统计时去掉的就是这种代码）显示成表情图片的TextView。
 * 找不到对应表情的方括号文字（如"[图片]"）原样显示。
 */
public class EmojiTextView extends TextView {

	/**
	 * Matches "[:", then one or more characters other than square brackets, taken lazily up to the
	 * first ":]"; group 1 holds the prefix plus the emoji text.
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[:([^\\[\\]]+?):\\]");

	private int emojiSize;

	public EmojiTextView(Context context) {
		super(context);
		emojiSize = (int) getTextSize();
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Emojicon);
		// Falls back to the current text size when the attribute is absent.
		emojiSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
		a.recycle();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			// 父类构造方法里调用时 emojiSize 还没有赋值，先按文字大小
			addEmojis(getContext(), builder, emojiSize > 0 ? emojiSize : (int) getTextSize());
			text = builder;
		}
		super.setText(text, type);
	}

	/**
	 * 在 text 中每个能找到表情的代码上盖一张 size x size 的表情图片。
	 */
	static void addEmojis(Context context, Spannable text, int size) {
		Matcher m = EMOJI_PATTERN.matcher(text);
		while (m.find()) {
			EmojiBase emoji = findEmoji(m.group(1));
			if (emoji != null) {
				Drawable drawable = context.getResources().getDrawable(emoji.getResourseID());
				drawable.setBounds(0, 0, size, size);
				// The span covers the whole code, brackets included, while the characters stay in
				// the text, so copying or measuring length still sees the code.
				text.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * 两套表情的文字相同，由前缀区分是哪一套。
	 */
	private static EmojiBase findEmoji(String code) {
		// The girl set's prefix is tried first; an unknown prefix or text returns null, and the
		// code stays as plain text.
		if (code.startsWith(EmojiGril.PREFIX_STRING)) {
			return EmojiGril.map.get(code.substring(EmojiGril.PREFIX_STRING.length()));
		}
		if (code.startsWith(EmojiMogu.PREFIX_STRING)) {
			return EmojiMogu.map.get(code.substring(EmojiMogu.PREFIX_STRING.length()));
		}
		return null;
	}
}
