package com.alipay.mobile.bqcscanservice.kernel;

public final class R {
}
