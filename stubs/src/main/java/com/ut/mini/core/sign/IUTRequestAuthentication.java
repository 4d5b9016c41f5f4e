/*
 * Stand-in for UT's request signing.
 */
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
}
