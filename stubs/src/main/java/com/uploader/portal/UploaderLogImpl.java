/*
 * Stand-in for the uploader SDK's log switch.
 */
package com.uploader.portal;

public class UploaderLogImpl {

    private boolean mEnableTLog = true;

    public void setEnableTLog(boolean enable) {
        mEnableTLog = enable;
    }
}
