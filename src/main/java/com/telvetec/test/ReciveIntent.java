/*
 * Callback through which MyReceiver hands the chosen package name to a listener.
 */
package com.telvetec.test;

public interface ReciveIntent {
    void reciveit(String s);
}
