/*
 * Stand-in for the mtop SDK's output base: the gateway's JSON answer parsed into a subclass.
 */
package mtopsdk.mtop.domain;

public abstract class BaseOutDo {

    public abstract Object getData();
}
