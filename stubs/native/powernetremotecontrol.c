/* Stand-in for the native TV link library powernetremotecontrol, a device driver that cannot be had
 * here. It drives no TV: each key it is given is printed as one line, "sendKey <type> <keycode>
 * <name>", through the JVM's System.out. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_obratix_remote_control_Nativer_sendKey(JNIEnv *env, jclass cls,
		jint type, jint keycode, jstring keyName) {
	const char *name = keyName ? (*env)->GetStringUTFChars(env, keyName, NULL) : NULL;
	char line[512];
	snprintf(line, sizeof line, "sendKey %d %d %s", (int) type, (int) keycode, name ? name : "null");
	if (name) (*env)->ReleaseStringUTFChars(env, keyName, name);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
			"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
