/*
 * Callback that receives only the OAConnection outcome of a load.
 */
package com.lannotro.listener;

import com.lannotro.network.OAEnums;

public interface OALoadListener {

    public void onLoadComplete(OAEnums.OAConnection con);
    
}
