/*
 * Checked exception that HttpTaskClient's execute methods throw once the client is flagged
 * released.
 */
package com.jalrovan.tdmap.httpBase;

public final class ClientReleasedException extends Exception {

	public ClientReleasedException() {
		super("HttpTaskClient aldready Released");
	}

}
