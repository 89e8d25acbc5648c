/*
 * Stand-in for the softphone engine, the native library libsoftphone.so that the app loads and
 * that is not to be had here. It does only what the app's native methods need: it keeps the
 * configuration, wipes the provisioning on a requested reset, answers reprovisioning from the
 * stored provisioning (no provisioning server is reached), and its purchase verifier answers
 * unpaid (no billing server is reached).
 */
#include <jni.h>
#include <stdint.h>

static jobject configuration;
static int resetRequested;

static jobject provisioningFile(JNIEnv *env, jobject app) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, app), "getProvisioningFile", "()Ljava/io/File;");
    return (*env)->CallObjectMethod(env, app, method);
}

static jboolean callBoolean(JNIEnv *env, jobject object, const char *name) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, object), name, "()Z");
    return (*env)->CallBooleanMethod(env, object, method);
}

JNIEXPORT void JNICALL Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_createContext(JNIEnv *env, jobject app, jobject config) {
    if (configuration) {
        (*env)->DeleteGlobalRef(env, configuration);
    }
    configuration = config ? (*env)->NewGlobalRef(env, config) : NULL;
}

JNIEXPORT void JNICALL Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_requestReset(JNIEnv *env, jobject app) {
    resetRequested = 1;
}

JNIEXPORT void JNICALL Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_resetIfRequested(JNIEnv *env, jobject app) {
    if (!resetRequested) {
        return;
    }
    resetRequested = 0;
    jmethodID onReset = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, app), "onReset", "()V");
    (*env)->CallVoidMethod(env, app, onReset);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    callBoolean(env, provisioningFile(env, app), "delete");
}

JNIEXPORT void JNICALL Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_reprovision(JNIEnv *env, jobject app) {
    jboolean success = callBoolean(env, provisioningFile(env, app), "exists");
    jmethodID onResult = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, app), "onReprovisioningResult", "(Z)V");
    (*env)->CallVoidMethod(env, app, onResult, success);
}

JNIEXPORT void JNICALL Java_cz_dorvezo_iab_verifier_PurchaseVerifier_construct(JNIEnv *env, jobject verifier) {
    jfieldID pointer = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, verifier), "mPointer", "J");
    (*env)->SetLongField(env, verifier, pointer, (jlong) (intptr_t) &resetRequested);
}

JNIEXPORT void JNICALL Java_cz_dorvezo_iab_verifier_PurchaseVerifier_verifyPurchase(JNIEnv *env, jobject verifier, jstring data, jboolean sandbox, jstring extParams) {
    jclass resultClass = (*env)->FindClass(env, "cz/dorvezo/iab/verifier/VerifierResult");
    jmethodID constructor = (*env)->GetMethodID(env, resultClass, "<init>", "(IZJZ)V");
    jobject result = (*env)->NewObject(env, resultClass, constructor, (jint) 0, JNI_FALSE, (jlong) 0, JNI_FALSE);
    jmethodID onComplete = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, verifier), "onVerificationComplete", "(Lcz/dorvezo/iab/verifier/VerifierResult;)V");
    (*env)->CallVoidMethod(env, verifier, onComplete, result);
}
