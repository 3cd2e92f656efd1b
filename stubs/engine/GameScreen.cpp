// Stand-in for the game part of the engine (the cocos2d-x game scene of libengine.so), which is not
// rebuilt here: it keeps the game's state and renders nothing. Starting it through the renderer
// creates the game instance and reports applicationInitialized() then contentLoaded() through
// GameCallbackHandler's static methods, as the engine does once its contents are loaded.
#include <jni.h>

namespace gamescreen {

struct Game {
    bool exists;
    bool paused;
    int width;
    int height;
    int powerUpsUsed;
};

static Game sGame = { false, false, 0, 0, 0 };

static void report(JNIEnv *env, const char *callback) {
    jclass handler = env->FindClass("com/selnozo/falldown/nativehelper/GameCallbackHandler");
    jmethodID method = env->GetStaticMethodID(handler, callback, "()V");
    env->CallStaticVoidMethod(handler, method);
    env->DeleteLocalRef(handler);
}

}

using gamescreen::sGame;

extern "C" {

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeInit(JNIEnv *env, jclass, jint width, jint height) {
    sGame.exists = true;
    sGame.paused = false;
    sGame.width = width;
    sGame.height = height;
    sGame.powerUpsUsed = 0;
    gamescreen::report(env, "applicationInitialized");
    if (!env->ExceptionCheck()) {
        gamescreen::report(env, "contentLoaded");
    }
}

JNIEXPORT jboolean JNICALL Java_com_selnozo_falldown_nativehelper_GameScreen_hasInstance(JNIEnv *, jclass) {
    return sGame.exists ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_selnozo_falldown_nativehelper_GameScreen_pause(JNIEnv *, jclass, jboolean pause) {
    sGame.paused = pause == JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_selnozo_falldown_nativehelper_GameScreen_resume(JNIEnv *, jclass) {
    sGame.paused = false;
}

JNIEXPORT void JNICALL Java_com_selnozo_falldown_nativehelper_GameScreen_restart(JNIEnv *, jclass) {
    sGame.paused = false;
    sGame.powerUpsUsed = 0;
}

JNIEXPORT void JNICALL Java_com_selnozo_falldown_nativehelper_GameScreen_releaseInstance(JNIEnv *, jclass) {
    sGame.exists = false;
    sGame.paused = false;
}

JNIEXPORT void JNICALL Java_com_selnozo_falldown_nativehelper_GameScreen_usePowerUp(JNIEnv *, jclass) {
    sGame.powerUpsUsed++;
}

}
