/*
 * Groups the OAConnection outcome values that the load listener callbacks receive.
 */
package com.lannotro.network;

public class OAEnums {

    public enum OAConnection {
    	OnEmptyLoad,
        OnIOFail,
        OnSucceed,
        OnAuthentificationFail,
        OnTokenExpires
    };
	
}
