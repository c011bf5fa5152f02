/*
 * Stand-in for the native library of the filtering SDK: binds the ProxyUtils natives that the
 * jobs call to their Java stand-ins in com.torlanex.corelibs.proxy.ProxyUtilsNatives (same name,
 * same signature). A Java exception thrown there passes through to the caller.
 * Build: cc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o libcorelibs_standin.so corelibs_standin.c
 */
#include <jni.h>

/* Calls the stand-in method; a method without parameters ignores the extra argument. */
static jobject call(JNIEnv *env, const char *name, const char *signature, jobject argument) {
    /* Inside a native method FindClass uses the loader of the class that declares it. */
    jclass natives = (*env)->FindClass(env, "com/torlanex/corelibs/proxy/ProxyUtilsNatives");
    jmethodID method = natives == NULL ? NULL : (*env)->GetStaticMethodID(env, natives, name, signature);
    if (method == NULL) {
        return NULL;
    }
    return (*env)->CallStaticObjectMethod(env, natives, method, argument);
}

JNIEXPORT jobject JNICALL
Java_com_torlanex_corelibs_proxy_ProxyUtils_getDefaultFilteringSettings0(JNIEnv *env, jclass cls) {
    return call(env, "getDefaultFilteringSettings0", "()Lcom/torlanex/corelibs/proxy/DefaultFilteringSettings;", NULL);
}

JNIEXPORT jobjectArray JNICALL
Java_com_torlanex_corelibs_proxy_ProxyUtils_generateCACertKeyPair(JNIEnv *env, jclass cls, jstring name) {
    return call(env, "generateCACertKeyPair", "(Ljava/lang/String;)[[B", name);
}

JNIEXPORT jstring JNICALL
Java_com_torlanex_corelibs_proxy_ProxyUtils_certKeyPairToPEM(JNIEnv *env, jclass cls, jobjectArray certKeyPair) {
    return call(env, "certKeyPairToPEM", "([[B)Ljava/lang/String;", certKeyPair);
}

JNIEXPORT jobjectArray JNICALL
Java_com_torlanex_corelibs_proxy_ProxyUtils_certKeyPairFromPEM(JNIEnv *env, jclass cls, jstring pemString) {
    return call(env, "certKeyPairFromPEM", "(Ljava/lang/String;)[[B", pemString);
}
