/*
 * The two HTTP methods; Yodo1HttpManage sends a body only with POST.
 */
package com.drateno.nohttp;

public enum RequestMethod {
    GET, POST
}
