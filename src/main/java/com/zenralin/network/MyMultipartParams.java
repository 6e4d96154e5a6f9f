/*
 * Multipart request parameters that can append the current user's id and token from the
 * QuizdleUser singleton.
 */
package com.zenralin.network;

import com.lannotro.network.OAMultipartParams;
import com.zenralin.askedia.models.QuizdleUser;

import java.io.UnsupportedEncodingException;

public class MyMultipartParams
						extends OAMultipartParams
{
	public MyMultipartParams addMyUserAuthentication() throws UnsupportedEncodingException
	{
		this.add("my_id", QuizdleUser.getInstance().getId());
		this.add("token", QuizdleUser.getInstance().getToken());
		
		// Returns itself for chaining.
		return this;
	}

}
