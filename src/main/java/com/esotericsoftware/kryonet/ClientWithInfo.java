package com.esotericsoftware.kryonet;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A Client whose host discovery also returns the text each host answers with (see ServerWithInfo).
 */
public class ClientWithInfo extends Client {

	public static class HostInfo {
		public InetAddress address;
		public String info;
	}

	/**
	 * Blocks for timeoutMillis and returns one HostInfo per reply, so a host that is reached on
	 * several addresses is listed several times.
	 */
	public List<HostInfo> discoverNameHosts(int udpPort, int timeoutMillis) {
		final List<HostInfo> hosts = new ArrayList<HostInfo>();
		setDiscoveryHandler(new ClientDiscoveryHandler() {
			@Override
			public DatagramPacket onRequestNewDatagramPacket() {
				// 512 bytes, the same size ServerWithInfo serializes its reply into, so a full
				// reply fits.
				return new DatagramPacket(new byte[512], 512);
			}

			@Override
			public void onDiscoveredHost(DatagramPacket packet, Kryo kryo) {
				HostInfo host = new HostInfo();
				host.address = packet.getAddress();
				// The reply is read as Kryo class and object, so a reply that is not a String
				// throws ClassCastException here.
				host.info = (String) kryo.readClassAndObject(new Input(packet.getData(), packet.getOffset(), packet.getLength()));
				hosts.add(host);
			}

			@Override
			public void onFinally() {
			}
		});
		discoverHosts(udpPort, timeoutMillis);
		// The list is filled by the handler while discoverHosts blocks.
		return hosts;
	}
}
