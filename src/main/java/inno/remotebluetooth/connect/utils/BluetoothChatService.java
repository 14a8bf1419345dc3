package inno.remotebluetooth.connect.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth link between the two phones. It listens for a peer on an RFCOMM server socket, or
 * connects to a chosen device, and then carries the command strings of Const, one a line, so that
 * each arrives whole and once however the reads split them. What happens on the link is handed
 * to the handler given at construction: MESSAGE_CONNECTED, MESSAGE_READ with the command as obj,
 * and MESSAGE_LOST when the link drops or cannot be made.
 */
public class BluetoothChatService {
    public static final int MESSAGE_CONNECTED = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_LOST = 3;

    private static final String TAG = "BluetoothChatService";
    private static final String NAME = "RemoteBluetooth";
    public static final UUID MY_UUID = UUID.fromString("e63c6ed9-276c-479e-960b-7511485a767c");

    private final Handler mHandler;
    private BluetoothServerSocket mServerSocket;
    private BluetoothSocket mSocket;
    /**
     * The thread that listens or connects and then reads; null once stopped. A thread that finds
     * itself replaced was stopped on purpose and reports nothing more.
     */
    private Thread mThread;

    public BluetoothChatService(Handler handler) {
        mHandler = handler;
    }

    /**
     * Listens for a peer, unless this side already listens or is linked.
     */
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        try {
            mServerSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
        } catch (IOException e) {
            Log.e(TAG, "listen failed", e);
            return;
        }
        mThread = new LinkThread(mServerSocket, null);
        mThread.start();
    }

    /**
     * Stops listening and connects to the device.
     */
    public synchronized void connect(BluetoothDevice device) {
        stop();
        mThread = new LinkThread(null, device);
        mThread.start();
    }

    /**
     * Sends one command; it is dropped when there is no link.
     */
    public void write(String command) {
        BluetoothSocket socket;
        synchronized (this) {
            socket = mSocket;
        }
        if (socket == null) {
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write((command + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /**
     * Closes the sockets and ends the thread, without reporting the link as lost.
     */
    public synchronized void stop() {
        close(mServerSocket);
        close(mSocket);
        mServerSocket = null;
        mSocket = null;
        if (mThread != null) {
            // Interrupting ends an accept or a read that closing the socket leaves waiting.
            mThread.interrupt();
            mThread = null;
        }
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    private synchronized boolean isCurrent(Thread thread, BluetoothSocket socket) {
        if (mThread != thread) {
            close(socket);
            return false;
        }
        mSocket = socket;
        return true;
    }

    private class LinkThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;
        private final BluetoothDevice mmDevice;

        LinkThread(BluetoothServerSocket serverSocket, BluetoothDevice device) {
            mmServerSocket = serverSocket;
            mmDevice = device;
        }

        @Override
        public void run() {
            BluetoothSocket socket = null;
            try {
                if (mmServerSocket != null) {
                    socket = mmServerSocket.accept();
                    close(mmServerSocket);
                } else {
                    socket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
                    if (!isCurrent(this, socket)) {
                        return;
                    }
                    socket.connect();
                }
                if (!isCurrent(this, socket)) {
                    return;
                }
                mHandler.obtainMessage(MESSAGE_CONNECTED).sendToTarget();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    mHandler.obtainMessage(MESSAGE_READ, line).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "link ended", e);
            }
            synchronized (BluetoothChatService.this) {
                if (mThread != this) {
                    return;
                }
                BluetoothChatService.this.stop();
            }
            mHandler.obtainMessage(MESSAGE_LOST).sendToTarget();
        }
    }
}
