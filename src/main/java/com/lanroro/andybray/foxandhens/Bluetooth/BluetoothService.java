package com.lanroro.andybray.foxandhens.Bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * One RFCOMM connection to the other phone. A single background thread first accepts (host) or
 * connects (join), then reads until the connection ends. Listener calls come from that thread.
 */
public class BluetoothService {

    //Status informados ao listener (5, conexão cancelada, é informado pelo próprio BluetoothHelper)
    public static final int STATUS_CONNECTED = 3;
    public static final int STATUS_CONNECTION_LOST = 4;
    public static final int STATUS_CONNECTION_FAILED = 6;

    // Host and joiner must use the same UUID, or the joiner finds no service to connect to.
    private static final UUID SERVICE_UUID = UUID.fromString("c4990ce6-40eb-4e97-9536-0ad91ffcaed2");

    //Variáveis de controle
    private final String mServiceName;
    private volatile OnBluetoothListener mListener;
    private BluetoothServerSocket mServerSocket;
    private volatile BluetoothSocket mSocket;
    // Only the current thread reports; stop() clears it, so a stop is never reported as a failure.
    private Thread mThread;

    private BluetoothService(Activity activity) {
        // The service record is named after the app's package.
        mServiceName = activity.getPackageName();
    }

    public static BluetoothService create(Activity activity) {
        return new BluetoothService(activity);
    }

    public void setOnBluetoothListener(OnBluetoothListener listener) {
        mListener = listener;
    }

    /**
     * Método para aguardar a conexão de um cliente (modo servidor)
     */
    public synchronized void acceptClient() {
        stop();
        try {
            mServerSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(mServiceName, SERVICE_UUID);
        } catch (IOException | RuntimeException e) {
            // mServerSocket stays null, so the thread reports a failed connection
        }
        start(mServerSocket, null);
    }

    /**
     * Método para conectar ao servidor (modo cliente)
     */
    public synchronized void connectToServer(BluetoothDevice device) {
        stop();
        start(null, device);
    }

    /**
     * Método para enviar dados ao dispositivo conectado. A lost connection is reported by the
     * reading thread, not here.
     */
    public void write(byte[] data) {
        BluetoothSocket socket = mSocket;
        if (socket != null) {
            try {
                socket.getOutputStream().write(data);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Closes the sockets and ends the thread without reporting anything. Closing releases blocking
     * calls on a real phone; the interrupt also releases them under Robolectric's shadows.
     */
    public synchronized void stop() {
        Thread thread = mThread;
        mThread = null;
        close(mServerSocket);
        close(mSocket);
        mServerSocket = null;
        mSocket = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void start(final BluetoothServerSocket server, final BluetoothDevice device) {
        mThread = new Thread("BluetoothService") {
            @Override
            public void run() {
                BluetoothSocket socket;
                try {
                    socket = device == null ? server.accept() : device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                    if (!keep(socket)) return;
                    if (device != null) {
                        // Discovery slows a connection down
                        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                        socket.connect();
                    }
                } catch (Exception e) {
                    // Also a missing listen socket (null), a missing permission or an interrupt
                    report(STATUS_CONNECTION_FAILED);
                    return;
                }
                report(STATUS_CONNECTED);

                //Lê os dados recebidos até a conexão terminar
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = socket.getInputStream();
                    int length;
                    while ((length = in.read(buffer)) >= 0) {
                        OnBluetoothListener listener = mListener;
                        if (length > 0 && listener != null && isCurrent()) {
                            listener.onBluetoothDataReceived(buffer, length);
                        }
                    }
                } catch (IOException e) {
                }
                report(STATUS_CONNECTION_LOST);
            }
        };
        mThread.setDaemon(true);
        mThread.start();
    }

    // Keeps the socket for write() and stop() and ends listening (one client); closes it after stop().
    private synchronized boolean keep(BluetoothSocket socket) {
        if (!isCurrent()) {
            close(socket);
            return false;
        }
        close(mServerSocket);
        mServerSocket = null;
        mSocket = socket;
        return true;
    }

    private synchronized boolean isCurrent() {
        return mThread == Thread.currentThread();
    }

    private void report(int status) {
        OnBluetoothListener listener = mListener;
        if (listener != null && isCurrent()) {
            listener.onBluetoothStatusChanged(status);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public interface OnBluetoothListener {
        // data is reused by the next read: only its first length bytes count, copy them at once.
        void onBluetoothDataReceived(byte[] data, int length);
        void onBluetoothStatusChanged(int status);
    }

    // Register it for ACTION_FOUND and ACTION_DISCOVERY_FINISHED.
    public abstract static class BluetoothFoundBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onBluetoothDeviceFound(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                onBluetoothDiscoveryFinished();
            }
        }

        protected abstract void onBluetoothDeviceFound(BluetoothDevice device);

        protected abstract void onBluetoothDiscoveryFinished();
    }
}
