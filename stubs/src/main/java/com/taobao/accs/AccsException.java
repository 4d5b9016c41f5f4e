/*
 * Stand-in for ACCS's checked exception (ACCS: Alibaba's persistent push connection).
 */
package com.taobao.accs;

public class AccsException extends Exception {

    public AccsException(String message) {
        super(message);
    }
}
