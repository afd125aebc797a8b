package com.milevo.mobill.unity;

import com.pridalio.android.iap.InAppPurchases;

import org.json.JSONObject;

/**
 * <p>
 * {@link InAppPurchases}를 참고한 유니티 처리용 클래스
 * <p/>
 *
 */
public class InAppPurchasePlugin extends UnityCommon implements UnityMessageReceiver {

    private static final String REQUEST_ITEM_ID = "itemId";

    /**
     * {@link InAppPurchasePlugin} Instance 반환
     *
     * @return instance
     */
    public static InAppPurchasePlugin getInstance() {
        return InAppPurchasePluginHolder.instance;
    }

    /**
     * InAppPurchase 모듈의 디버그 모드를 설정한다.
     *
     * @param debuggable 디버그용 여부
     */
    public void setDebugMode(boolean debuggable) {
        InAppPurchases.InAppPurchase.setDebugMode(debuggable);
    }

    /**
     * 상품 구매시 사용할 사용자의 유저 아이디를 설정한다.
     *
     * @param userId 유저의 고유 ID
     * @return 항상 true
     */
    public boolean registerUserId(String userId) {
        InAppPurchases.InAppPurchase.registerUserId(userId);

        return true;
    }

    /**
     * {@code InAppPurchases.InAppPurchase.requestPurchase} 호출
     *
     * @param eventId Unity SDK 연동 요청 ID
     * @param itemId  요청할 아이템 고유 ID
     */
    private void requestPurchase(final int eventId, final long itemId) {
        // The purchase is started on the main thread, since it uses the Activity. The result comes
        // back to Unity through UnityPurchaseCallback tagged with eventId.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InAppPurchases.InAppPurchase.requestPurchase(getActivity(), itemId, new UnityPurchaseCallback(eventId, IAPEvent.REQUEST_PURCHASE));
            }
        });
    }

    /**
     * {@code InAppPurchases.InAppPurchase.queryPurchases} 호출
     *
     * @param eventId Unity SDK 연동 요청 ID
     */
    private void queryPurchases(final int eventId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InAppPurchases.InAppPurchase.queryPurchases(getActivity(), new UnityPurchaseListCallback(eventId, IAPEvent.QUERY_PURCHASES));
            }
        });
    }

    /**
     * {@code InAppPurchases.InAppPurchase.queryItems} 호출
     *
     * @param eventId Unity SDK 연동 요청 ID
     */
    private void queryItems(final int eventId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InAppPurchases.InAppPurchase.queryItems(getActivity(), new UnityItemsListCallback(eventId, IAPEvent.QUERY_ITEMS));
            }
        });
    }

    /**
     * {@code InAppPurchases.InAppPurchase.processesIncompletePurchases} 호출
     *
     * @param eventId Unity SDK 연동 요청 ID
     */
    private void processesIncompletePurchases(final int eventId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InAppPurchases.InAppPurchase.processesIncompletePurchases(getActivity(), new UnityIncompletePurchasesCallback(eventId, IAPEvent.PROCESSES_INCOMPLETE_PURCHASES));
            }
        });
    }

    @Override
    public void receiveUnityMessage(int eventId, IAPEvent event, JSONObject params) {
        // Events that match no branch are ignored with no reply to Unity. A new IAPEvent needs its
        // own branch here.
        if (event.equals(IAPEvent.REQUEST_PURCHASE)) {
            // A missing or non-numeric itemId becomes 0 and is still passed on to requestPurchase.
            requestPurchase(eventId, params.optLong(REQUEST_ITEM_ID));
        } else if (event.equals(IAPEvent.QUERY_PURCHASES)) {
            queryPurchases(eventId);
        } else if (event.equals(IAPEvent.QUERY_ITEMS)) {
            queryItems(eventId);
        } else if (event.equals(IAPEvent.PROCESSES_INCOMPLETE_PURCHASES)) {
            processesIncompletePurchases(eventId);
        }
    }

    private static final class InAppPurchasePluginHolder {

        public static final InAppPurchasePlugin instance = new InAppPurchasePlugin();
    }
}
