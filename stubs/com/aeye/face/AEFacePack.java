/*
 * Stand-in for the camera face SDK (a device SDK: there is no camera here). It keeps what it is
 * given: BeginRecog reports, through the listener set last, a run of the configured liveness
 * motions and then the result; without Init it finishes at once with an error.
 */
package com.aeye.face;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class AEFacePack {

    public static final int CODE_OK = 0;
    public static final int CODE_NOT_INIT = -1;

    private static final AEFacePack INSTANCE = new AEFacePack();

    private boolean mInited;
    private Bundle mParams = new Bundle();
    private AEFaceInterface mListener;

    public static AEFacePack getInstance() {
        return INSTANCE;
    }

    /** 0 when the SDK is ready; -1 without a context. */
    public int AEYE_Init(Context context) {
        mInited = context != null;
        return mInited ? CODE_OK : CODE_NOT_INIT;
    }

    public void AEYE_SetParameter(Bundle params) {
        mParams = params == null ? new Bundle() : params;
    }

    public void AEYE_SetListener(AEFaceInterface listener) {
        mListener = listener;
    }

    public void AEYE_BeginRecog(Context context) {
        AEFaceInterface listener = mListener;
        if (listener == null) {
            return;
        }
        if (!mInited) {
            listener.onFinish(CODE_NOT_INIT, "SDK未初始化");
            return;
        }
        listener.onStart(CODE_OK, "开始识别");
        boolean alive = mParams.getInt("AliveSwitch", 1) == 1;
        int motions = alive ? mParams.getInt("AliveMotionNum", 2) : 0;
        for (int i = 1; i <= motions; i++) {
            listener.onPrompt(i, "请完成第" + i + "个动作");
            listener.onProcess(i, "动作" + i + "完成");
        }
        JSONObject result = new JSONObject();
        try {
            result.put("alive", alive);
            result.put("motions", motions);
            result.put("cameraId", mParams.getInt("CameraId", 1));
            result.put("aliveLevel", mParams.getInt("AliveLevel", 2));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onFinish(CODE_OK, result.toString());
    }
}
