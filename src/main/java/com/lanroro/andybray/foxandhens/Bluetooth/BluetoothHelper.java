package com.lanroro.andybray.foxandhens.Bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lanroro.andybray.foxandhens.R;
import com.lanroro.andybray.foxandhens.Utils;

import java.io.UnsupportedEncodingException;

public class BluetoothHelper {

    //Variáveis de controle
    Activity activity;
    protected BluetoothAdapter mDefaultBluetoothAdapter;  //Adaptador do bluetooth
    private BluetoothService mBluetoothService;  //Instancia da classe que fará a gestão da conexão bluetooth
    BluetoothHelperListener mListener = null;

    /**
     * Construtor da classe
     */
    public BluetoothHelper(Activity act){
        // The activity must implement BluetoothHelperListener, or the cast below throws
        // ClassCastException.
        activity = act;

        //A atividade deve implementar BluetoothHelperListener
        mListener = (BluetoothHelperListener)activity;

        //Obtém o BluetoothAdapter do dispositivo (BluetoothAdapter representa o adaptador de Bluetooth do dispositivo)
        mDefaultBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //Cria a instância do serviço de comunicação
        mBluetoothService = BluetoothService.create(activity);

        //Cria o listener cliente
        mBluetoothService.setOnBluetoothListener(new OnBluetoothListener());
    }

    /**
     * Método para aceitar as conexões em modo servidor
     */
    public void accept(){
        //Aguarda as conexões
        mBluetoothService.acceptClient();
    }

    /**
     * Método para conectar ao servidor
     */
    public void connect(BluetoothDevice dev){
        mBluetoothService.connectToServer(dev);
    }

    /**
     * Método para forçar a parada do serviço bluetooth
     */
    public void stop(){
        // After stop, the service and listener are null, so sendData does nothing and queued UI
        // callbacks are dropped.
        if(mBluetoothService!=null){
            this.mBluetoothService.stop();
            this.mBluetoothService = null;
        }

        mListener = null;
    }

    /**
     * Método para enviar dados ao dispositivo conectado
     * @param value -> Texto a ser enviado em UTF-8
     */
    public void sendData(String value){

        if(mBluetoothService!= null){
            try {
                // UTF-8 is a charset every Java platform must support, so the catch is not
                // expected to run.
                mBluetoothService.write(value.getBytes("UTF-8"));
            }catch(UnsupportedEncodingException e){
                Utils.showToastLong(activity, e.getMessage());
            }
        }
    }

    public boolean isBluetoothEnabled(){
        return mDefaultBluetoothAdapter.isEnabled();
    }
    public String getLocalBluetoothName(){
        if(mDefaultBluetoothAdapter == null){
            //Obtém o BluetoothAdapter do dispositivo (BluetoothAdapter representa o adaptador de Bluetooth do dispositivo)
            mDefaultBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Get the device name
        String name = mDefaultBluetoothAdapter.getName();
        if(name==null){
            // Get the BLuetooth MAC address
            name = mDefaultBluetoothAdapter.getAddress();
        }

        return name;
    }

    AlertDialog connectingDialog;
    public void showConnectDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(mBluetoothService!=null)
                    mBluetoothService.stop();
                // The listener receives status 5 after the service is stopped.
                if(mListener != null){
                    //Cancelada conexão
                    mListener.onBluetoothStatusChanged(5);
                }
            }
        });
        // Closes any earlier dialog first, so at most one tracked dialog is on screen.
        dismissConnectDialog();
        connectingDialog=builder.create();
        connectingDialog.show();
    }

    protected void dismissConnectDialog(){
        // The reference is cleared only when the dialog was still showing.
        if(connectingDialog!=null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
            connectingDialog=null;
        }
    }

    private class OnBluetoothListener implements BluetoothService.OnBluetoothListener{

        @Override
        public void onBluetoothDataReceived(final byte[] data, final int length) {
            // Copies just the first length bytes now, so the posted runnable works on its own
            // array whatever later happens to data.
            final byte[] newData = new byte[length];
            System.arraycopy(data, 0, newData, 0, length);
            // Listener callbacks are always delivered on the UI thread.
            BluetoothHelper.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Executa na thread de UI
                    String value = new String(newData);

                    if(mListener != null){
                        mListener.onBluetoothDataReceived(value);
                    }
                }
            });
        }

        @Override
        public void onBluetoothStatusChanged(final int status) {

            BluetoothHelper.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A connection only closes the dialog; a lost or failed one also stops the
                    // service first.
                    if (status == BluetoothService.STATUS_CONNECTED) {
                        dismissConnectDialog();
                    }
                    else if (status == BluetoothService.STATUS_CONNECTION_FAILED) {
                        if(mBluetoothService!=null)
                            mBluetoothService.stop();
                        dismissConnectDialog();
                    }
                    else if (status == BluetoothService.STATUS_CONNECTION_LOST) {
                        if(mBluetoothService!=null)
                            mBluetoothService.stop();
                        dismissConnectDialog();
                    }

                    // Every status, matched above or not, is forwarded after local handling,
                    // unless stop has cleared the listener.
                    if(mListener != null){
                        mListener.onBluetoothStatusChanged(status);
                    }
                }
            });
        }
    }

    public interface BluetoothHelperListener {
        void onBluetoothStatusChanged(int status );
        void onBluetoothDataReceived(String data );
    }
}
