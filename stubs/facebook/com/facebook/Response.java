/*
 * Stand-in for com.facebook.Response of the Facebook Android SDK 3.x (sign-in service, no network here).
 * The graph object is null when the request had no answer.
 */
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Unlike the SDK's Response, it has no error and no connection, only the graph object.
 */
public class Response {
	
	private final GraphObject graph_object;
	
	Response(GraphObject graph_object) {
		this.graph_object = graph_object;
	}
	
	public final GraphObject getGraphObject() {
		return graph_object;
	}
}
