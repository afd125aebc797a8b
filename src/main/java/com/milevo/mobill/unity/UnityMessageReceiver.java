package com.milevo.mobill.unity;

import org.json.JSONObject;

/**
 * Unity Message Invoker
 */
public interface UnityMessageReceiver {

    /**
     * Unity3D 연동 구현 처리를 위한 인터페이스
     *
     * @param eventId Unity SDK 연동 요청 ID
     * @param event   호출할 Event
     * @param params  파리미터들
     */
    void receiveUnityMessage(int eventId, IAPEvent event, JSONObject params);
}
