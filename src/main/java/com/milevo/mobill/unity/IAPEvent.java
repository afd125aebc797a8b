package com.milevo.mobill.unity;

/**
 * Unity3D 플랫폼을 위한 이벤트 처리용 Enum 이다.<br/>
 * {@code IAPManager.cs} 에 참조되는 enum 값으로 사용된다.
 *
 */
public enum IAPEvent {

    /**
     * In App Purchase 를 요청하는 이벤트
     */
    REQUEST_PURCHASE,

    /**
     * 정상적으로 결제 완료된 상품을 조회하는 이벤트
     */
    QUERY_PURCHASES,

    /**
     * 등록된 아이템의 정보를 조회하는 이벤트
     */
    QUERY_ITEMS,

    /**
     * 정상적으로 완료되었지만 소비되지 않은 결제내역의 처리를 요청하는 이벤트
     */
    PROCESSES_INCOMPLETE_PURCHASES
}
