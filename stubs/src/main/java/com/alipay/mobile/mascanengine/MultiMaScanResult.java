/*
 * Stand-in for the Alipay MA engine's frame result: the codes decoded in one frame, with the
 * engine's counters (this stand-in counts frames; it has no binarizer statistics to report).
 */
package com.alipay.mobile.mascanengine;

public class MultiMaScanResult {

    public MaScanResult[] maScanResults;
    public boolean rsBinarized;
    public int rsBinarizedCount;
    public String readerParams;
    public long rsInitTime;
    public int classicFrameCount;
    public int frameCount;
    public boolean candidate;
    public String recognizedPerformance;
}
