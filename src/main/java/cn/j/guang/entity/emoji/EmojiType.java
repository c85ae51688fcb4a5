package cn.j.guang.entity.emoji;

/**
 * emoji表情标志
 */
public class EmojiType {
	// 第一类表情
	public static final int TYPE_GIRL = 0;
	// 第二类表情
	public static final int TYPE_MOGU = 1;
}
