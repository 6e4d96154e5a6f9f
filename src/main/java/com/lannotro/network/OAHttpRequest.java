/*
 * Sends HTTP GET, form POST and multipart POST requests and turns the replies into JSON objects,
 * input streams or bitmaps. Each request gets a new DefaultHttpClient from timedOutHttpClient,
 * built from the two static timeouts, so setHttpTimeoutParams affects every later call. entityGet
 * and entityPost fetch the raw entity, and entityToJSON reads it to a string, logs it and parses
 * it, giving null when the body is not JSON. The non-deprecated JSON methods pass that null on to
 * the caller, while the deprecated ones turn it into a JSONException or, through oldEntityToJSON,
 * map a "code" field to exceptions.
 */
package com.lannotro.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.io.OAFlushedInputStream;
import com.lannotro.network.helper.OAHttpPost;
import com.lannotro.rendering.OABitmapHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Timeouts default to 20000 ms. A zero timeout makes every request fail.
 * To change them, use the static method setHttpTimeoutParams in the main application activity:
 * ie. OAHttpRequest.setHttpTimeoutParams(7500, 7500)
 */
public class OAHttpRequest {

	private final static String TAG			    = "com.zenralin.askedia.HttpRequest";
	
	public final static String USERAGENT_ANDROID_DEVICE = "android-device";
	
	/**
	 * Connection and socket timeouts in milliseconds, shared by all requests; both start at 20000,
	 * and only setHttpTimeoutParams changes them.
	 */
	private static int TIMEOUT_CONNECTION = 20000;
	private static int TIMEOUT_SOCKET = 20000;
	
	/** Logs the raw response and parses it; returns null if it is not valid JSON */
	private static JSONObject entityToJSON(HttpEntity entity) throws IOException {
	    // Reads the whole body as text, which consumes the entity, so a streamed entity cannot be
	    // read a second time.
	    String response = EntityUtils.toString(entity);
	    OALog.i(TAG, response);
	    JSONObject results_json = null;
	    try {
    	    results_json  = new JSONObject(response);
	    } catch(JSONException e) {
	    	OALog.e(TAG, "entityToJSON", e);
	    }
	    return results_json;
	}
	
	@Deprecated
	public static JSONObject JSONPost(String url, List<NameValuePair> list) throws IOException, JSONException {
	    OALog.i(TAG, "JSONGet", OALog.delimit(url, ""));
	    HttpEntity entity = entityPost(url, list);
	    JSONObject results_json = entityToJSON(entity);
	    // This deprecated variant never returns null: a body that cannot be parsed becomes a
	    // JSONException.
	    if (results_json == null) throw new JSONException("Response is not JSON");
	    OALog.i(TAG, "JSONGet", results_json.toString(4));
	    return results_json;
	}
	
	public static JSONObject JSONPost(String url, OAHttpParams params) throws IOException {
        // buildPost hands over the list held by params itself, so the pairs that get logged are
        // exactly the ones sent.
        List<NameValuePair> post_params = params.buildPost();
        OALog.i(TAG, "JSONPost", OALog.delimit(url + post_params.toString(), ""));
        HttpEntity entity = entityPost(url, post_params);
        JSONObject results_json = entityToJSON(entity);
        // toString(4) pretty-prints with four-space indents and declares JSONException; that
        // exception is only logged here, so the parsed object is still returned.
        if( results_json != null ) {
            try {
                OALog.i(TAG, "JSONPost", results_json.toString(4));
            } catch (JSONException e) {
        		OALog.e(TAG, "JSONPost", e);
            }
        }
        return results_json;
    }
	
	public static HttpEntity entityPost(String url, List<NameValuePair> list) throws IOException {
	    // OAHttpPost.build makes the POST from the url and the pairs, the user-agent header is
	    // then set on it, and the reply entity is returned unread, so the caller has to consume
	    // it.
	    HttpPost request = OAHttpPost.build(url, list);
	    request.setHeader(HTTP.USER_AGENT, USERAGENT_ANDROID_DEVICE);
	    HttpResponse response = timedOutHttpClient().execute(request);
	    return response.getEntity();
	}
	
	@Deprecated
	public static JSONObject JSONGet(String url) throws IOException, JSONException, URISyntaxException {
		OALog.i(TAG, "JSONGet", OALog.delimit(url, ""));
	    HttpEntity entity = entityGet(url);
	    JSONObject results_json = entityToJSON(entity);
	    if (results_json == null) throw new JSONException("Response is not JSON");
	    OALog.i(TAG, "JSONGet", results_json.toString(4));
	    return results_json;
	}
	
	public static JSONObject JSONGet(String base_url, OAHttpParams params) throws IOException {
        // With params ctrl=user and mthd=get and base_url "api.php", the request goes to
        // "api.php?ctrl=user&mthd=get".
        base_url += "?" + params.buildGet();
        return commonJSONGet(base_url);
    }
    
    public static JSONObject JSONGet(String base_url, OAHttpParams params, String encoding) throws IOException {
        // Works like the two-argument form, except that the values are percent-encoded in the
        // given charset instead of UTF-8.
        base_url += "?" + params.buildGet(encoding);
        return commonJSONGet(base_url);
    }
    
    private static JSONObject commonJSONGet(String url) throws IOException {
        OALog.i(TAG, "JSONGet", OALog.delimit(url, ""));
        JSONObject results_json = entityToJSON( entityGet(url) );
        if( results_json != null ) {
            try {
                OALog.i(TAG, "JSONGet", results_json.toString(4));
            } catch (JSONException e) {
        		OALog.e(TAG, "commonJSONGet", e);
            }
        }
        return results_json;
    }
	
	public static HttpEntity entityGet(String url) throws IOException {
	    // Each call builds a fresh client that carries the current timeouts; a zero timeout throws
	    // IOException here before any request is made.
	    DefaultHttpClient httpClient = timedOutHttpClient();
	    HttpGet request = new HttpGet();
		HttpResponse response = null;
		HttpEntity entity = null;
		// A malformed url is logged and reported as an IOException, like a failed request.
		try {
            // new URI throws URISyntaxException on characters it does not allow, such as the
            // unescaped space in "a b".
            request.setURI(new URI(url));
            request.setHeader(HTTP.USER_AGENT, USERAGENT_ANDROID_DEVICE);
            response = httpClient.execute(request);
            entity = response.getEntity();
        } catch (URISyntaxException e) {
    		OALog.e(TAG, "entityGet", e);
    		throw new IOException(e);
        }
	    
	    return entity;
	}
	
	@Deprecated
    public static JSONObject oldMultipartPost(String url, MultipartEntity params) throws IOException, IdentificationException, JSONException {
        OALog.i(TAG, "multipartPost", OALog.delimit(url, ""));
        DefaultHttpClient httpClient = timedOutHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost post = new HttpPost(url);
        post.setEntity(params);
        HttpResponse response = httpClient.execute(post);
        return oldEntityToJSON(response.getEntity());
    }
	
	public static JSONObject multipartPost(String url, MultipartEntity params) throws IOException {
	    OALog.i(TAG, "multipartPost", OALog.delimit(url, ""));
        DefaultHttpClient httpClient = timedOutHttpClient();
        // The client's protocol version is set to HTTP/1.1 for this upload.
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost request = new HttpPost(url);
        // Unlike oldMultipartPost, this variant also sends the android-device user agent, and it
        // returns null rather than throwing when the body is not JSON.
        request.setHeader(HTTP.USER_AGENT, USERAGENT_ANDROID_DEVICE);
        request.setEntity(params);
        HttpResponse response = httpClient.execute(request);
        JSONObject results_json = entityToJSON(response.getEntity());
        if( results_json != null ) {
            try {
                OALog.i(TAG, "multipartPost", results_json.toString(4));
            } catch (JSONException e) {
        		OALog.e(TAG, "multipartPost", e);
            }
        }
        return results_json;
	}
	
	public static InputStream GetBitmapStream(String url_http_get_params) throws IOException, URISyntaxException {
	    OALog.i(TAG, OALog.delimit(url_http_get_params));
	    HttpEntity entity = entityGet(url_http_get_params);
    	// The stream is read straight from the response entity without buffering, so the caller
    	// reads it from the connection.
    	return entity.getContent();
    }
	
	public static Bitmap GetBitmap(String url_http_get_params) throws IOException, URISyntaxException {
		OALog.i(TAG, OALog.delimit(url_http_get_params));
	    HttpEntity entity = entityGet(url_http_get_params);
	    InputStream is = entity.getContent();
	    // This logs the stream object's toString, not the image bytes.
	    OALog.i(TAG, is.toString());
	    // BitmapFactory.decodeStream yields null when the bytes are not an image it can decode.
	    Bitmap bm = BitmapFactory.decodeStream(is);
	    bm = (OABitmapHelper.isValid(bm) ? bm : null); // if bitmap is invalid, return null
	    return bm;
	}
	
	public static Bitmap GetBufferedBitmap(String url_http_get_params) throws IOException, URISyntaxException {
	    OALog.i(TAG, OALog.delimit(url_http_get_params));
	    HttpEntity entity = entityGet(url_http_get_params);
	    // BufferedHttpEntity reads the whole body into memory unless the entity is already
	    // repeatable, so the decoder works from a buffer instead of the live connection.
	    BufferedHttpEntity buffer_entity = new BufferedHttpEntity(entity);
	    InputStream is = buffer_entity.getContent();
        return BitmapFactory.decodeStream(new OAFlushedInputStream(is));
    }
	
	/**
	 * The values are in milliseconds and take effect on the next request, because each request
	 * builds its own client from these fields.
	 */
	public static void setHttpTimeoutParams(int timeout_connection, int timeout_socket) {
	    TIMEOUT_CONNECTION = timeout_connection;
	    TIMEOUT_SOCKET     = timeout_socket;
	}
	
	private static DefaultHttpClient timedOutHttpClient() throws IOException {
	    // In HttpClient a timeout of 0 means waiting with no limit, so zero is refused here with
	    // an IOException.
	    if(TIMEOUT_CONNECTION==0 || TIMEOUT_SOCKET==0) {
	        throw new IOException("Provide http timeout parameters with static method HttpRequest.setHttpTimeoutParams()");
	    }
	    HttpParams http_params = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(http_params, TIMEOUT_CONNECTION);
	    HttpConnectionParams.setSoTimeout(http_params, TIMEOUT_SOCKET);
	    return new DefaultHttpClient(http_params);
	}
	
	@Deprecated
	private static JSONObject oldEntityToJSON(HttpEntity entity) throws IdentificationException, IOException, JSONException {
        String response = EntityUtils.toString(entity);
        OALog.i(TAG, "entityToJSON", response);
        // The body must be JSON with a "code" field that getString can read; otherwise the
        // constructor or getString throws JSONException.
        JSONObject results_json  = new JSONObject(response);
        // Four code values become exceptions: "400" becomes IOException, while "600", "601" and
        // "602" become IdentificationException. Any other code, for example "200", returns the
        // parsed object unchanged.
        if (results_json.getString("code").equals("400")) {
            throw new IOException("IO Exception");  
        } else if (results_json.getString("code").equals("600")) {
            throw new IdentificationException("Token expires exception");
        } else if (results_json.getString("code").equals("601")) {
            throw new IdentificationException("Token expires exception");
        } else if (results_json.getString("code").equals("602")) {
            throw new IdentificationException("Email address does not match");  
        }
        return results_json;
    }
	
	@Deprecated
    public static JSONObject oldJSONPost(String url, List<NameValuePair> list) throws IOException, IdentificationException, JSONException {
        OALog.i(TAG, "JSONPost", OALog.delimit(url, ""));
        // This uses the same entityPost as the current JSONPost but checks the reply through
        // oldEntityToJSON.
        HttpEntity entity = entityPost(url, list);
        return oldEntityToJSON(entity);
    }
	
	@Deprecated
    public static JSONObject oldJSONGet(String url) throws IdentificationException, IOException, JSONException, URISyntaxException {
        OALog.i(TAG, "JSONPost", OALog.delimit(url, ""));
        HttpEntity entity = entityGet(url);
        return oldEntityToJSON(entity);
    }
	
}
