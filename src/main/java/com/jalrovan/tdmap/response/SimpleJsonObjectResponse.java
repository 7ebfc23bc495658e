/*
 * Concrete, final form of BaseJsonObjectResponse that adds nothing to its parsing.
 */
package com.jalrovan.tdmap.response;

public final class SimpleJsonObjectResponse extends BaseJsonObjectResponse {

}
