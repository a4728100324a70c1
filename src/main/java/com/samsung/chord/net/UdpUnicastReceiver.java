/*
 * A thread that takes each UDP datagram arriving on local port 7200 and resends it to port 9006 at
 * a fixed address, holding a full wake lock while it runs. The constructor opens both sockets. run
 * then acquires the lock and repeats receive-then-send until any exception, after which it closes
 * both sockets and releases the lock. Calling closeSockets from another thread closes the socket
 * blocked in receive, which throws and ends the loop.
 */
package com.samsung.chord.net;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UdpUnicastReceiver extends Thread {

	private String hostAddress = "10.0.2.255";
	private Context context = null;
	private PowerManager.WakeLock wakeLock = null;	
	
    private DatagramSocket clientSocket = null;
    private DatagramSocket serverSocket = null;
    
    public UdpUnicastReceiver(Context context)
    {
    	this.context = context;

        try {
	    	// The socket is created unbound so that address reuse can be enabled before bind,
	    	// which is when it takes effect.
	    	serverSocket = new DatagramSocket(null);
	        serverSocket.setReuseAddress(true);
	        serverSocket.bind(new InetSocketAddress(7200));
	        
	        clientSocket = new DatagramSocket();
	        clientSocket.setReuseAddress(true);
	        // Sending to a broadcast address needs this option, or send throws.
	        clientSocket.setBroadcast(true);
        } catch (SocketException e) {
        	// On failure the sockets are closed and dropped, so run fails on its first receive
        	// and goes to cleanup.
        	System.out.println("Exception in UDPUnicastReceiver():" + e.getMessage());
        	closeSockets();
        }
    }

    private void acquireWakeLock() {
    	if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Chord Wake Lock");
			Log.d("UDPUnicastReceiver","acqureWakeLock : new");
		}
		// A lock that is already held is released first, so only one acquire is outstanding after
		// this method.
		if (wakeLock.isHeld()) {
			Log.w("UDPUnicastReceiver","acqureWakeLock : already acquire");
			wakeLock.release();
		}

        Log.d("UDPUnicastReceiver","acqureWakeLock : acquire");
		wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
    		if ( wakeLock.isHeld() ) {
    			Log.d("UDPUnicastReceiver","releaseWakeLock");
    			wakeLock.release();
    		}
    	}
    }

    public void closeSockets(){
    	Log.d("UDPUnicastReceiver","stopThread for UnicastReceiver");
		 try{
			if(null!=clientSocket)
			{	
				clientSocket.close();
				clientSocket = null;
			}
			if(null!=serverSocket)
			{	
				serverSocket.close();
				serverSocket = null;
			}
			Log.d("UDPUnicastReceiver","UDPUnicastReceiver ::mServerSocket and Client Socket  closed");
		 }catch(Exception e){
			 Log.d("UDPUnicastReceiver","Exception while closing UDP mServerSocket and Client Socket ");
		 }
	}
	
    // Relays packets received on port 7200 as broadcasts to port 9006 of the emulator network.
    @Override
    public void run() {
    	acquireWakeLock();
    	byte[] receiveData = new byte[1500];
        // The single buffer and packet are reused for every datagram, and datagrams longer than
        // 1500 bytes are cut to that length.
        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
        try {
            InetAddress broadcastAddress = InetAddress.getByName(hostAddress);
            Log.i("UDPUnicastReceiver", "started UDP server to listen discovery packets from HOST_RELAY_SERVER");
            while(true) {
                serverSocket.receive(receivePacket);

                // The received packet is sent as it is, keeping its data and length and changing
                // only its destination.
                receivePacket.setAddress(broadcastAddress);
                receivePacket.setPort(9006);
                Log.i("UDPUnicastReceiver", "Broadcast discovery packet inside AVD network at port: 9006");
                clientSocket.send(receivePacket);
                
                // The buffer is zeroed so no bytes from this datagram remain for the next receive.
                Arrays.fill(receiveData, (byte)0);
                Arrays.fill(receivePacket.getData(), (byte)0);
            }
        } catch(Exception e) {
        	// An exception is the only way out of the loop. It comes from closeSockets, from a
        	// send or receive failure, or from a null socket after the constructor failed.
        	Log.e("-----------------EXCEPTION--------------","Exception"+e.getMessage());
        } finally{
        
		Log.d("UDPUnicastReceiver","UDPUnicastREceiver::socket closer & clenaup for UDP Server and Client port");
		try{
			if(null!=clientSocket){
			 
			clientSocket.close();
			clientSocket = null ;
			}
			 
			if(null!=serverSocket){
			serverSocket.close();
			serverSocket = null ;
			}
		 }catch(Exception e){
			 Log.d("UDPUnicastReceiver","UDPUnicastREceiver::Exception while closing socket for or UDP Server and Client port"+e.getMessage());
		 	}
		 	releaseWakeLock();
			// Dropping the reference makes a later acquireWakeLock create a new lock.
			wakeLock = null ;
		}
    }
}
