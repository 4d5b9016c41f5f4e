/*
 * Stand-in for the plug-ins AliHa can start (Alibaba's crash and remote-log SDK).
 */
package com.alibaba.ha.adapter;

public enum Plugin {
    tlog,
    crashreporter
}
