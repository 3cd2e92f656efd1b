// Stand-in for the sound part of the engine (the music and effect players of libengine.so), which
// is not rebuilt here: it keeps whether the music plays and whether the effects are muted, and plays
// nothing.
#include <jni.h>

namespace soundengine {

static bool sMusicPlaying = false;
static bool sEffectsMuted = false;

}

using soundengine::sMusicPlaying;
using soundengine::sEffectsMuted;

extern "C" {

JNIEXPORT void JNICALL Java_com_selnozo_falldown_nativehelper_SimpleSoundEngine_playMusic(JNIEnv *, jclass) {
    sMusicPlaying = true;
}

JNIEXPORT void JNICALL Java_com_selnozo_falldown_nativehelper_SimpleSoundEngine_stopMusic(JNIEnv *, jclass) {
    sMusicPlaying = false;
}

JNIEXPORT void JNICALL Java_com_selnozo_falldown_nativehelper_SimpleSoundEngine_muteEffects(JNIEnv *, jclass) {
    sEffectsMuted = true;
}

JNIEXPORT void JNICALL Java_com_selnozo_falldown_nativehelper_SimpleSoundEngine_unmuteEffects(JNIEnv *, jclass) {
    sEffectsMuted = false;
}

}
