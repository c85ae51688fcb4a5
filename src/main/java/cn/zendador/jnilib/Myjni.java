/*
 * Loads the native myjni library when the class initializes and exposes native face detection and
 * face swap calls.
 */
package cn.zendador.jnilib;

public class Myjni {
	static { System.loadLibrary("myjni"); }
	public native int[] faceDetectForAndroidL(String originPic,
			String destinPic);

	public native void getPicForChangeFace(String faceAPic, String faceBPic,
			String endPic, int[] eyes, int[] face);

	public native void getPicForMany(String oldPicArray, String faceBPic,
			String newPicArray, String tempFilePathArray, int[] face,
			int lengthInPixel);

	/**
	 * Succeeds only when the native call returns exactly 11 ints: 0-5 go to eyes, 6-9 to face, and
	 * a nonzero value at index 10 gives true, so eyes needs room for 6 and face for 4. Any other
	 * length, or null, returns false and leaves both arrays untouched.
	 */
	public boolean detectFace(String inputPic, String outputTemplatePic,
			int[] eyes, int[] face) {
		boolean flag = false;
		int[] out = faceDetectForAndroidL(inputPic, outputTemplatePic);
		if (out != null && out.length > 0) {
			if (out.length == 11) {
				System.arraycopy(out, 0, eyes, 0, 6);
				System.arraycopy(out, 6, face, 0, 4);
				flag = out[out.length - 1] == 0 ? false : true;
			}
		}

		return flag;
	}
}
