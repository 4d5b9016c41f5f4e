/*
 * Stand-in for the uploader SDK's log switch, which the stand-in ignores.
 */
package com.uploader.portal;

public class UploaderLogImpl {

    public void setEnableTLog(boolean enable) {
    }
}
