package com.lannotro.network;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.lannotro.debug.OALog;
import com.lannotro.exception.GCMException;

public class GCM {

	private final static String TAG = GCM.class.getName();
	
	/**
	 * Empty until setGCMProjectId is called. An empty value counts as missing.
	 */
	private static String project_id = "";
	
	public static void setGCMProjectId(String project_id) {
		GCM.project_id = project_id;
	}
	
	private static String getGCMProjectId() throws GCMException {
		if( project_id.equals("") ) {
			throw new GCMException("Missing GCM project ID! Call GCM.setGCMProjectId('YOUR_GCM_PROJECT_ID') in your application main activity.");
		}
		return project_id;
	}
	
	/**
	 * @param context Application Context
	 * @param register True for Registration, False for Unregistration
	 */
	public static void setRegistration(Context context, boolean register) {
		// A missing project ID is logged here and stops a registration, which would send the empty
		// value; an unregistration needs no ID and goes on.
		try {getGCMProjectId();} 
		catch(GCMException e) {OALog.e(TAG, "setRegistration", e); if (register) return;}
        // Both checks run before the stored ID is read and throw when the device or manifest
        // cannot use GCM.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        String reg_id = GCMRegistrar.getRegistrationId(context);
        
        // Registers only when no ID is stored and unregisters only when one is, so repeated calls
        // with the same flag do nothing further.
        if( register ) {
        	// An empty registration ID is treated as not registered.
        	if( reg_id.equals("") ) {
        		OALog.i(TAG, "setRegistration", "@PARAM register = "+register+" - ID IS NULL, REGISTRATION WAS NOT PERFORMED!" );
        		GCMRegistrar.register(context, project_id);
        	} else {
        		OALog.i(TAG, "setRegistration", "@PARAM register = "+register+" - ID = "+reg_id);
        	}
        } else {
        	if( !reg_id.equals("") ) {
        		OALog.i(TAG, "setRegistration", "@PARAM register = "+register+" - ID: "+reg_id);
        		GCMRegistrar.unregister(context);
        	} else {
        		OALog.i(TAG, "setRegistration", "@PARAM register = "+register+" - ID IS NULL, UNREGISTRATION WAS NOT PERFORMED!" );
        	}
        }
	}
}
