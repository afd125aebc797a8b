package com.milevo.mobill.unity;

import com.milevo.mobill.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity3D Plugin 처리 클래스
 */
public class IAPUnityPlugin {

    /**
     * Logging Tag
     */
    private static final String TAG = "IAPUnityPlugin";

    /**
     * {@link IAPUnityPlugin} Instance 반환
     *
     * @return instance
     */
    public static IAPUnityPlugin getInstance() {
        return IAPUnityPluginHolder.instance;
    }

    /**
     * Unity3D에서 호출되는 메소드
     *
     * @param params 이벤트의 유니티 SDK 측 고유ID, 이벤트 메소드명
     * @throws JSONException params 가 올바른 JSON 이 아닐 때
     */
    public void onUnityEvent(String params) throws JSONException {
        // eventId defaults to 0 and event to "" if absent. valueOf throws IllegalArgumentException
        // for an unknown or empty name, so bad input fails before dispatch.
        JSONObject obj = new JSONObject(params);
        int eventId = obj.optInt(UnityCommon.EVENT_ID_KEY);
        IAPEvent event = IAPEvent.valueOf(obj.optString(UnityCommon.EVENT_KEY));

        // Every event goes to the single InAppPurchasePlugin instance. The incoming log line is
        // written only after dispatch returns.
        InAppPurchasePlugin.getInstance().receiveUnityMessage(eventId, event, obj);

        Logger.d("IAPUnityPlugin, onUnityEvent = %s", params);
    }

    /**
     * Holder idiom: the instance is created on first getInstance call, with thread safety from
     * class initialization.
     */
    private static final class IAPUnityPluginHolder {

        public static final IAPUnityPlugin instance = new IAPUnityPlugin();
    }

    /**
     * Unity와 통신하기 위한 Interface
     */
    public interface AbstractUnityController {

        /**
         * 유니티 SDK 에 이벤트 결과를 전달하기 위한 메소드
         *
         * @param method  Unity IAPManager.Cs 에 정의된 이벤트 결과 처리 메서드 명
         * @param message 전달하고자 하는 결과 메세지 ( JSON String )
         */
        void sendMessage(String method, String message);
    }

}
