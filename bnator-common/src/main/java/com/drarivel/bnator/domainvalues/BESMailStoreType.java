/*
 * Integer codes 1 to 3 naming the supported kinds of mail store.
 */
package com.drarivel.bnator.domainvalues;

public final class BESMailStoreType {
	public static final int TYPE_EXCHANGE = 1;
	public static final int TYPE_DOMINO = 2;
	public static final int TYPE_GROUPWISE = 3;
}
