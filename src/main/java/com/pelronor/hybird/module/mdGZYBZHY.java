/*
 * Bridges pages to the AEFacePack face-detection SDK. initSDK turns AEYE_-prefixed JSON options
 * into a Bundle keyed by the SDK's parameter names, initialises the SDK, applies the Bundle and
 * reports the init return code. startLivenessDetect registers a listener and starts recognition.
 * Because it sets no parameters itself, detection runs with whatever the last initSDK call handed
 * to the SDK.
 */
package com.pelronor.hybird.module;

import android.content.Context;
import android.os.Bundle;

import com.aeye.face.AEFaceInterface;
import com.aeye.face.AEFacePack;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONException;
import org.json.JSONObject;

public class mdGZYBZHY extends MDModule {

    public mdGZYBZHY(Context context, MDWebview webview) {
        super(context, webview);
    }

    /**
     * This holds the parameters built by the latest initSDK call. It is null until then, and each
     * call replaces it with a new Bundle rather than merging into the old one.
     */
    Bundle paras;

    public void initSDK(String jsonStr, String callbackId) {
        JSONObject jsonObject = null;
        try {
            // Input that is not a JSON object throws here and is only printed, so no callback is
            // sent and paras keeps its previous value.
            jsonObject = new JSONObject(jsonStr);

            paras = new Bundle();

            // Each option is read with optInt and a default, so a missing or non-numeric value
            // takes the default instead of throwing. The JSON key and the Bundle key often differ;
            // for example, AEYE_CollectOverTime becomes ModelOverTime and AEYE_BrightnessControl
            // becomes MaxBrightness.
            int AliveMotionNum = jsonObject.optInt("AEYE_AliveMotionNum", 2); //活体动作个数
            paras.putInt("AliveMotionNum", AliveMotionNum);

            int FirstAliveMotion = jsonObject.optInt("AEYE_FirstAliveMotion", 0);//第一个动作活体检测是否生效，开启：1，关闭：0
            paras.putInt("AliveFirstMotion", FirstAliveMotion);

            int isAliveSwitch = jsonObject.optInt("AEYE_AliveSwitch", 1);//设置活体运动开启，开启：1，关闭：0
            paras.putInt("AliveSwitch", isAliveSwitch);

            int isVoiceSwitch = jsonObject.optInt("AEYE_VoiceSwitch", 1);//语音提示开关，开启：1，关闭：0
            paras.putInt("VoiceSwitch",  isVoiceSwitch);

            int ModelOverTime = jsonObject.optInt("AEYE_CollectOverTime", 25);//模型采集超时长
            paras.putInt("ModelOverTime", ModelOverTime);

            int AliveLevel = jsonObject.optInt("AEYE_AliveLevel", 2);//活体检测级别
            paras.putInt("AliveLevel", AliveLevel);

            int SingleAliveMotionTime = jsonObject.optInt("AEYE_SingleAliveMotionTime", 6);//单一姿态超时长
            paras.putInt("SingleAliveMotionTime", SingleAliveMotionTime);

            int QualitySwitch = jsonObject.optInt("AEYE_QualitySwitch", 1);//开启模型质量判定，开启：1，关闭：0
            paras.putInt("QualitySwitch", QualitySwitch);

            int ContinueFailDetectNum = jsonObject.optInt("AEYE_ContinueFailDetectNum", 3);//连续检测失败次数
            paras.putInt("ContinueFailDetectNum", ContinueFailDetectNum);

            int backbtn = jsonObject.optInt("AEYE_showbackbtn",0);//头部控件的返回按钮是否显示
            paras.putInt("ShowBackButton", backbtn);

            // The default is an ARGB colour packed into an int. A value given in JSON must also be
            // a number, since optInt falls back to the default for a text value.
            int topbackground = jsonObject.optInt("AEYE_topbackgroundcolor", 0xFF00F000);//头部控件显示底色
            paras.putInt("ColorTopBarBg",topbackground);

            int forwardAnimate = jsonObject.optInt("AEYE_forwardAnimate", 1);//取反后作为SimpleAnim
            // The value is inverted with 0 mapping to 1 and any other value to 0. So the default 1
            // gives SimpleAnim 0, an input of 0 gives SimpleAnim 1, and a stray value such as 2
            // also gives 0.
            if(forwardAnimate == 0)
                forwardAnimate = 1 ;
            else
                forwardAnimate = 0 ;
            paras.putInt("SimpleAnim", forwardAnimate);

            int cameraIndex = jsonObject.optInt("AEYE_cameraIndex", 0);//取反后作为CameraId
            // The same inversion applies here: the default AEYE_cameraIndex 0 gives CameraId 1,
            // and 1 gives CameraId 0.
            if(cameraIndex == 0)
                cameraIndex = 1 ;
            else
                cameraIndex = 0 ;
            paras.putInt("CameraId", cameraIndex);

            int ShowPrepareSwitch = jsonObject.optInt("AEYE_ShowPrepareSwitch", 0);//是否显示准备界面
            paras.putInt("ShowPrepare", ShowPrepareSwitch);

            int FaceStartTimer = jsonObject.optInt("AEYE_FaceStartTimerSwitch", 0);//是否开启自动开始定时器
            paras.putInt("FaceStartTimer", FaceStartTimer);

            int ShowIntroduce = jsonObject.optInt("AEYE_ShowIntroduce", 0);//是否显示介绍界面
            paras.putInt("ShowIntroduce", ShowIntroduce);

            int StrictMode = jsonObject.optInt("AEYE_StrictMode", 0);//严格模式
            paras.putInt("StrictMode", StrictMode);

            int BrightnessControl = jsonObject.optInt("AEYE_BrightnessControl", 0);//屏幕亮度最大化开启，开启：1，关闭：0
            paras.putInt("MaxBrightness", BrightnessControl);

            // Init runs before the parameters are applied, and its return code is what the page
            // receives. AEYE_SetParameter is called whatever that code is.
            int ret = AEFacePack.getInstance().AEYE_Init(mContext); //初始化sdk
            AEFacePack.getInstance().AEYE_SetParameter(paras);
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("code",ret);
            excuteCallback(callbackId, jsonResult.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startLivenessDetect(String jsonStr ,String callback) {
        // The listener captures this call's callback id, so when the SDK calls onFinish the result
        // goes to the page call that started this run. Start, process and prompt events are
        // dropped.
        AEFacePack.getInstance().AEYE_SetListener(new AEFaceInterface() {
            @Override
            public void onStart(int code, String message) {

            }

            @Override
            public void onProcess(int step, String message) {

            }

            @Override
            public void onPrompt(int code, String message) {

            }

            // Only the finish event is reported: value is the code and data is the result passed in
            // by the SDK.
            @Override
            public void onFinish(int code, String result) {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("value", code);
                    jsonData.put("data",result);
                    excuteCallback(callback, jsonData.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The listener is registered first so that it is in place when recognition begins.
        AEFacePack.getInstance().AEYE_BeginRecog(mContext);
    }
}
