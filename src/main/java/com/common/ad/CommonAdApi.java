/*
 * Declares an empty public interface with no methods or constants.
 */
package com.common.ad;

public interface CommonAdApi {
}
