/*
 * Tracks the device's connection kind as a small code (0 none, 1 Wi-Fi, 2 mobile, 3 other) and
 * posts every connectivity broadcast through sfApplication.postEvent as a NetworkChangeEvent that
 * carries the previous and new codes. onReceive prefers the NetworkInfo extra in the broadcast and
 * falls back to the active network when that extra is missing. updateNetworkType applies the same
 * mapping but only writes the shared static code without posting, so calling it first makes the
 * next event report a correct previous value.
 */
package com.zenvidor.hongyan.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zenvidor.hongyan.android.application.sfApplication;

public class ConnectChangeReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance and updateNetworkType share one last-known code; until
     * one of them writes it, the first event reports the previous state as 0, disconnected.
     */
    private static int networkType = 0;
    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts with any other action, or a null intent, are ignored and leave the stored
        // code unchanged.
        if (intent != null &&ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager aConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo aActNetworkInfo = aConnectivityManager.getActiveNetworkInfo();
            Bundle extras = intent.getExtras();
            int newNetworkType = 0;

            if (extras != null && intent.getExtras().get("networkInfo") != null) {
                NetworkInfo aNetwork = (NetworkInfo) intent.getExtras().get("networkInfo");

                // Every state other than CONNECTED, such as connecting or disconnecting, maps to
                // 0.
                if(aNetwork.getState().equals(NetworkInfo.State.CONNECTED)){

                    if(aNetwork.getType()== ConnectivityManager.TYPE_MOBILE){
                        //当前网络状态是移动网络
                        newNetworkType = 2;

                    }else if(aNetwork.getType()==ConnectivityManager.TYPE_WIFI){
                        //当前网络状态是WIFI
                        newNetworkType = 1;
                    }else{
                        // Connected transports that are neither mobile nor Wi-Fi all collapse into
                        // code 3.
                        newNetworkType = 3;
                    }
                }else{
                    //当前处于没有连接的状态
                    newNetworkType = 0;
                }
            } else if (aActNetworkInfo != null && aActNetworkInfo.isConnected()) {
                // Reached only when the broadcast carried no NetworkInfo extra, so the currently
                // active network decides the code instead.
                if (aActNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    newNetworkType = 2;
                } else if (aActNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    //当前网络状态是WIFI
                    newNetworkType = 1;
                }else{
                    newNetworkType = 3;
                }
            } else {
                // Covers both a null active network and one that is not connected.
                newNetworkType = 0;
            }



            // Posted even when nothing changed, for example Wi-Fi to Wi-Fi gives
            // NetworkChangeEvent(1, 1), so subscribers must compare the two codes themselves.
            sfApplication.postEvent(new NetworkChangeEvent(networkType, newNetworkType));
            // Stored only after posting, so the event carries the old code as previousType.
            networkType = newNetworkType;
        }
    }

    /**
     * Same mapping as the fallback branch in onReceive, but it only refreshes the static code and
     * posts no event.
     */
    public static void updateNetworkType(Context context) {
        ConnectivityManager aConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aActNetworkInfo = aConnectivityManager.getActiveNetworkInfo();

        if (aActNetworkInfo != null && aActNetworkInfo.isConnected()) {

            if (aActNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                //当前网络状态是移动网络
                networkType = 2;

            } else if (aActNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                //当前网络状态是WIFI
                networkType = 1;
            }else{
                networkType = 3;
            }
        }else{
            //当前处于没有连接的状态
            networkType = 0;
        }
    }

    /**
     * Immutable pair of codes that describes one transition, using the same 0 to 3 scale as the
     * receiver.
     */
    public static class NetworkChangeEvent {
        private int currentType;
        private int previousType;

        /**
         * previouType 和 currentType 定义:
         * 0 未连接
         * 1 Wifi
         * 2 2G/3G/4G
         * 3. 其他
         */
        public NetworkChangeEvent(int previousType, int currentType) {
            // The constructor takes previous first and current second; onReceive passes them in
            // that order.
            this.currentType = currentType;
            this.previousType = previousType;
        }

        public int getCurrentType() {
            return currentType;
        }

        public int getPreviousType() {
            return previousType;
        }

        /**
         * True for codes 1, 2 and 3, so any connected transport counts, including the "other"
         * code.
         */
        public boolean isConnected() {
            return currentType != 0;
        }
    }

}
