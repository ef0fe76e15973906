/* Stand-in for the app's native library "Astha", whose source is not in the project: the JNI body
   of MainActivity$AsthaRun.run, which does nothing, so that System.loadLibrary("Astha") succeeds. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_almevan_retrosquare_MainActivity_00024AsthaRun_run(JNIEnv *env, jobject self)
{
}
