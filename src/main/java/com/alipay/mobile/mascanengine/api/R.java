package com.alipay.mobile.mascanengine.api;

public final class R {
}
