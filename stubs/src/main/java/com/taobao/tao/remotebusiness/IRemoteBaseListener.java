/*
 * Stand-in for the mtop SDK's business listener: success, business error, system error.
 */
package com.taobao.tao.remotebusiness;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public interface IRemoteBaseListener {

    void onSuccess(int requestType, MtopResponse response, BaseOutDo outDo, Object reqContext);

    void onError(int requestType, MtopResponse response, Object reqContext);

    void onSystemError(int requestType, MtopResponse response, Object reqContext);
}
