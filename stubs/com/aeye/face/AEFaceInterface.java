/*
 * Stand-in for the camera face SDK's listener (a device SDK, not here).
 */
package com.aeye.face;

public interface AEFaceInterface {
    void onStart(int code, String message);

    void onProcess(int step, String message);

    void onPrompt(int code, String message);

    void onFinish(int code, String result);
}
