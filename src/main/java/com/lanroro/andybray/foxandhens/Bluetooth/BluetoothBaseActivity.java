package com.lanroro.andybray.foxandhens.Bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.lanroro.andybray.foxandhens.LocaleManager;
import com.lanroro.andybray.foxandhens.R;
import com.lanroro.andybray.foxandhens.Utils;

import java.util.ArrayList;

public abstract class BluetoothBaseActivity extends Activity {

    /**
     * Request codes that tell the two results apart in onActivityResult; they must stay distinct
     * from each other and from any code a subclass passes to startActivityForResult.
     */
    protected static final int REQUEST_ENABLE_BT = 1011;
    protected static final int REQUEST_DISCOVER_BT = 1012;

    // Variáveis de controle do Bluetooth
    protected BluetoothAdapter mDefaultBluetoothAdapter;

    //Duração para a descoberta do dispositivo bluetooth entre os demais
    protected final static int DISCOVERABLE_DURATION = 4 * 60; //4 minutos

    //Construtor da classe
    public BluetoothBaseActivity(){
        // getDefaultAdapter returns null on hardware without Bluetooth, so every later use of the
        // adapter can see null.
        super();
        //Obtém o BluetoothAdapter do dispositivo (BluetoothAdapter representa o adaptador de Bluetooth do dispositivo)
        mDefaultBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in this activity, including the feedback strings, goes through the
        // context returned by LocaleManager.setLocale.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Método para obter todos os device bluetooth pareados
     */
    protected ArrayList<BluetoothDevice> getBondedBluetoothDevices(){
        //Verifica se o adaptador bluetooth está disponível e ativo
        if(mDefaultBluetoothAdapter == null || !mDefaultBluetoothAdapter.isEnabled()){
            // Null means no adapter or adapter off. This differs from an empty list, which means
            // it is on but nothing is paired.
            return null;
        }

        //Pega um conjunto de devices pareados
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        // Copies the bonded set into a new list the caller may modify.
        devices.addAll(mDefaultBluetoothAdapter.getBondedDevices());
        return devices;

    }

    protected void discoveryBluetoothDevices(){
        mDefaultBluetoothAdapter.startDiscovery();
    }

    /**
     * Método para requisitar a ativação do bluetooth para ser visível a outros dispositivos
     */
    protected void requestBluetoothDiscoverable(){
        //Solicita que o dispositivo fique visível
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks for 240 seconds of visibility.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_DURATION);
        startActivityForResult(discoverableIntent, REQUEST_DISCOVER_BT);
    }

    protected boolean isBluetoothDiscoverable(){
        // Only connectable plus discoverable counts; a connectable-only scan mode returns false.
        return this.mDefaultBluetoothAdapter.getScanMode()==BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }


    /**
     * Método para solicitar ao usuário a ativação da conexão com o bluetooth
     */
    protected void requestEnableBluetooth(){
        //Verifica se o bluetooth está disponível
        if(mDefaultBluetoothAdapter == null){
            return;
        }

        //Verifica se o bluetooth está ativo. Se não estiver, solicita a sua ativação
        if(!mDefaultBluetoothAdapter.isEnabled()){
            //Habilita o bluetooth
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

        }
    }

    protected boolean isBluetoothEnabled(){
        return mDefaultBluetoothAdapter != null && mDefaultBluetoothAdapter.isEnabled();
    }

    protected String getLocalBluetoothName(){
        if(mDefaultBluetoothAdapter == null){
            //Obtém o BluetoothAdapter do dispositivo (BluetoothAdapter representa o adaptador de Bluetooth do dispositivo)
            mDefaultBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Get the device name
        String name = mDefaultBluetoothAdapter.getName();
        // Falls back to the adapter address when no name is available.
        if(name==null){
            // Get the BLuetooth MAC address
            name = mDefaultBluetoothAdapter.getAddress();
        }

        return name;
    }

    /**
     * Método que é chamado quando uma atividade iniciada através do método
     * startActivityForResult() retorna
     * @param requestCode -> Código de referência da tarefa para fins de identificação
     * @param resultCode -> Código do resultado obtido na tarefa
     * @param data -> Dados retornados para a atividade
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers feedback and the hook; a refusal is ignored silently.
        if (requestCode == REQUEST_ENABLE_BT) {
            // Quando a ativação do bluetooth é solicitada
            if (resultCode == RESULT_OK) {
                // Bluetooth foi ativado pelo usuário, continua a tarefa da atividade
                onShowFeedback(getResources().getString(R.string.bt_enable_ok));
                //Invoca o método onBluetoothEnable()
                onBluetoothEnabled();
            }
        }
        // For this request the result code is the number of seconds granted, so the hook runs only
        // when exactly 240 is returned.
        if (requestCode == REQUEST_DISCOVER_BT) {
            // O resultado da solicitação de visibilidade é a duração aceita
            if (resultCode == DISCOVERABLE_DURATION) {
                //Invoca o metodo onBluetoothEnable()
                onBluetoothEnabled();
            }
        }
    }

    /**
     * Método que é chamado para informar que o bluetooth foi ativado no dispositivo.
     * Subclasses devem reescrever este método para implementar a lógica de controle e transmissão de dados.
     */
    protected void onBluetoothEnabled(){
        //Subclasses reescrevem este método
    }

    /**
     * Método para exibir uma mensagem em Toast
     * @param msg -> Mensagem a ser exibida em um Toast
     */
    protected void onShowFeedback(String msg){
        // Subclasses may override this to route feedback elsewhere; by default it shows a long
        // toast.
        showToast(msg);
    }

    /**
     * Método para exibir uma mensagem em Toast
     * @param msg -> Mensagem a ser exibida em um Toast
     */
    public void showToast(String msg){
        Utils.showToastLong(this, msg);
    }
}
