/*
 * Two callbacks for the network becoming available or being lost; DetailsCloudActivity calls them
 * on its fragment from its connectivity receiver.
 */
package com.valrinor.filemanager.ui.cloud;

public interface DetailsCloudConnectionListener {

    void onNetworkConnected();
    void onNetworkDisconnected();

}
