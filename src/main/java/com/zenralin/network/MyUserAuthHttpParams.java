/*
 * HTTP parameters that carry the current user's id and token as read at construction time.
 */
package com.zenralin.network;

import com.lannotro.network.OAHttpParams;
import com.zenralin.askedia.models.QuizdleUser;

public class MyUserAuthHttpParams
						extends OAHttpParams
{
	public MyUserAuthHttpParams()
	{
		this.add("my_id", QuizdleUser.getInstance().getId());
		this.add("token", QuizdleUser.getInstance().getToken());
	}

}
