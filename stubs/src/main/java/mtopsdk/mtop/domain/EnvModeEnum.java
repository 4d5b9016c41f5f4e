/*
 * Stand-in for the mtop SDK's gateway environments.
 */
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE,
    PREPARE,
    TEST
}
