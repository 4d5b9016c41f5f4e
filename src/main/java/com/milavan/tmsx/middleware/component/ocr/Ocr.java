/*
 * Contract for one OCR job: call init first, then doOcr, then isOcrOk.
 */
package com.milavan.tmsx.middleware.component.ocr;

public interface Ocr {

    void init(String imagePath, String appcode);

    boolean doOcr();

    boolean isOcrOk();

}
