#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dralatro_livevoicechanger_main_getVersion(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "1.0");
}
