/*
 * Callback through which a new link is handed to a running floating view service.
 */
package com.telvetec.test.service;

public interface TopAdded {
    void topAdd(String link) ;
}
