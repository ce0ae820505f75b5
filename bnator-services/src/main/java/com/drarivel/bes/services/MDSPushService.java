package com.drarivel.bes.services;

import com.drarivel.bes.materials.MDSPushData;

import java.io.IOException;

/**
 * Pushes browser channels to a device through a BlackBerry MDS server.
 */
public interface MDSPushService {

	/**
	 * Creates or replaces the channel of the push data on the device with the given PIN.
	 *
	 * @param host address of the MDS server
	 * @param port web server listen port of the MDS server
	 */
	public void pushChannel(String host, int port, String pin, MDSPushData data) throws IOException;

	/**
	 * Removes the channel from the device with the given PIN.
	 */
	public void deleteChannel(String host, int port, String pin, String title, String channelId) throws IOException;

}
