package com.milevo.mobill.net;

/**
 * HTTP Request Method
 */
public enum HttpMethod {

    /**
     * name() is sent as the HTTP verb, so constant names must match.
     */
    GET,

    POST
}
