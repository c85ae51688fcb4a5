package cn.j.guang.entity;

/**
 *
 * 拍照购
 *
 */
public class TakephotoModelBgEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	public int bgId;
	public String bgImgUrl;  //衣服的原图链接
	/**
	 * Y坐标是以模板图片为单位
	 * X坐标是以屏幕的宽度为单位
	 */
	//算$背景图片的Y坐标[相对模板图Y坐标]
	public int bgImgTop;
	//算&背景图片的X坐标[相对屏幕X坐标]
	public int bgImgLeft;
	//算*背景图片的宽度[相对屏幕宽度]
	public float bgImgWidth;
	//算$背景图片的高度[相对屏幕宽度]
	public float bgImgHeight;
	//算$左眼的Y坐标[相对屏幕X坐标]
	public int eye1Top;
	//算&左眼的X坐标[相对屏幕Y坐标]
	public int eye1Left;
	//算$右眼的Y坐标[相对屏幕X坐标]
	public int eye2Top;
	//算&右眼的X坐标[相对屏幕Y坐标]
	public int eye2Left;
	//算$嘴的Y坐标[相对屏幕X坐标]
	public int mouthTop;
	//算&嘴的X坐标[相对屏幕Y坐标]
	public int mouthLeft;

}
