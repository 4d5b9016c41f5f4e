package com.alipay.mobile.mascanengine.kernel;

public final class R {
}
