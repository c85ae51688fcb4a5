/* Stand-in for the face detection and compositing library that cn.zendador.jnilib.Myjni loads
 * ("myjni"; no library is served for it): detection reports one face placed from the picture's
 * own size, read from its JPEG or PNG header, and writes the source picture as the template; the
 * face swap writes its first picture to the destination, and the try-on result is the app's own
 * last composite (the second argument). No face is found in a file whose size cannot be read.
 * Build (x86 and Arm alike), into DIR:
 *   JH=$(dirname $(dirname $(readlink -f $(which javac))))/include
 *   gcc -shared -fPIC -O2 -I"$JH" -I"$JH/linux" -o DIR/libmyjni.so stubs/native/myjni.c
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

/* Width and height from a JPEG (first SOF segment) or PNG (IHDR) header; 0 when read. */
static int read_size(const char *path, int *width, int *height)
{
	unsigned char b[24];
	int found = -1;
	FILE *f = fopen(path, "rb");
	if (f == NULL) {
		return -1;
	}
	if (fread(b, 1, 24, f) == 24 && memcmp(b, "\x89PNG\r\n\x1a\n", 8) == 0 && memcmp(b + 12, "IHDR", 4) == 0) {
		*width = (b[16] << 24) | (b[17] << 16) | (b[18] << 8) | b[19];
		*height = (b[20] << 24) | (b[21] << 16) | (b[22] << 8) | b[23];
		found = 0;
	} else if (b[0] == 0xFF && b[1] == 0xD8) {
		int c;
		fseek(f, 2, SEEK_SET);
		while ((c = fgetc(f)) != EOF) {
			int marker, len;
			if (c != 0xFF) {
				continue;
			}
			while ((marker = fgetc(f)) == 0xFF) {
			}
			if (marker == EOF) {
				break;
			}
			if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD9)) {
				continue;
			}
			if (fread(b, 1, 2, f) != 2) {
				break;
			}
			len = (b[0] << 8) | b[1];
			if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
				if (fread(b, 1, 5, f) == 5) {
					*height = (b[1] << 8) | b[2];
					*width = (b[3] << 8) | b[4];
					found = 0;
				}
				break;
			}
			if (len < 2 || fseek(f, len - 2, SEEK_CUR) != 0) {
				break;
			}
		}
	}
	fclose(f);
	return found;
}

/* Copies src to dst; into dst under src's file name when dst is a directory; not onto src itself. */
static void copy_file(const char *src, const char *dst)
{
	char path[4096];
	char buf[65536];
	struct stat s, d;
	size_t n;
	FILE *in, *out;
	if (stat(dst, &d) == 0 && S_ISDIR(d.st_mode)) {
		const char *name = strrchr(src, '/');
		snprintf(path, sizeof(path), "%s/%s", dst, name == NULL ? src : name + 1);
		dst = path;
	}
	if (stat(src, &s) != 0 || (stat(dst, &d) == 0 && s.st_dev == d.st_dev && s.st_ino == d.st_ino)) {
		return;
	}
	in = fopen(src, "rb");
	if (in == NULL) {
		return;
	}
	out = fopen(dst, "wb");
	if (out != NULL) {
		while ((n = fread(buf, 1, sizeof(buf), in)) > 0) {
			fwrite(buf, 1, n, out);
		}
		fclose(out);
	}
	fclose(in);
}

static const char *chars(JNIEnv *env, jstring s)
{
	return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (c != NULL) {
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
}

/* Eyes (left x, y, right x, y), mouth (x, y), face box (x, y, width, height), found flag. */
JNIEXPORT jintArray JNICALL Java_cn_zendador_jnilib_Myjni_faceDetectForAndroidL(JNIEnv *env, jobject self,
		jstring originPic, jstring destinPic)
{
	const char *origin = chars(env, originPic);
	const char *destin = chars(env, destinPic);
	jintArray result = NULL;
	int w, h;
	if (origin != NULL && read_size(origin, &w, &h) == 0) {
		/* The face box is the middle half of the picture each way. */
		jint x = w / 4, y = h / 4, fw = w / 2, fh = h / 2;
		jint out[11] = {
			x + fw * 3 / 10, y + fh * 2 / 5,
			x + fw * 7 / 10, y + fh * 2 / 5,
			x + fw / 2, y + fh * 3 / 4,
			x, y, fw, fh,
			1
		};
		if (destin != NULL) {
			copy_file(origin, destin);
		}
		result = (*env)->NewIntArray(env, 11);
		(*env)->SetIntArrayRegion(env, result, 0, 11, out);
	}
	release(env, originPic, origin);
	release(env, destinPic, destin);
	return result;
}

JNIEXPORT void JNICALL Java_cn_zendador_jnilib_Myjni_getPicForChangeFace(JNIEnv *env, jobject self,
		jstring faceAPic, jstring faceBPic, jstring endPic, jintArray eyes, jintArray face)
{
	const char *src = chars(env, faceAPic);
	const char *dst = chars(env, endPic);
	if (src != NULL && dst != NULL) {
		copy_file(src, dst);
	}
	release(env, faceAPic, src);
	release(env, endPic, dst);
}

JNIEXPORT void JNICALL Java_cn_zendador_jnilib_Myjni_getPicForMany(JNIEnv *env, jobject self,
		jstring oldPicArray, jstring faceBPic, jstring newPicArray, jstring tempFilePathArray, jintArray face,
		jint lengthInPixel)
{
	const char *src = chars(env, faceBPic);
	const char *dst = chars(env, tempFilePathArray);
	if (src != NULL && dst != NULL) {
		copy_file(src, dst);
	}
	release(env, faceBPic, src);
	release(env, tempFilePathArray, dst);
}
