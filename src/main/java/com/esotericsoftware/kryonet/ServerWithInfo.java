package com.esotericsoftware.kryonet;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * A Server that answers host discovery with a text, read by ClientWithInfo.discoverNameHosts.
 * It lives in KryoNet's package because UdpConnection.datagramChannel is package-private.
 */
public class ServerWithInfo extends Server {

	/**
	 * Volatile so a text set from another thread is seen by the thread that answers discovery.
	 */
	private volatile String hostInfo;

	public ServerWithInfo() {
		setDiscoveryHandler(new ServerDiscoveryHandler() {
			@Override
			public boolean onDiscoverHost(UdpConnection udp, InetSocketAddress fromAddress, Serialization serialization) throws IOException {
				// 512 bytes to match ClientWithInfo's receive buffer; a longer text does not fit.
				ByteBuffer buffer = ByteBuffer.allocate(512);
				serialization.write(null, buffer, hostInfo);
				// Flip so send covers only the bytes just written.
				buffer.flip();
				udp.datagramChannel.send(buffer, fromAddress);
				// True tells KryoNet the reply was already sent.
				return true;
			}
		});
	}

	public void setHostInfo(String hostInfo) {
		this.hostInfo = hostInfo;
	}
}
