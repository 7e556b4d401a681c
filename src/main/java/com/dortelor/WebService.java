/*
 * Sends JSON parameter objects to the single endpoint in apiUrl and returns replies parsed as
 * JSON. Get and delete append the parameters to apiUrl as an encoded query string, while post and
 * put send them as a body. Each request builds a new client from the current timeout fields, so
 * changing those fields affects only later calls. Failures are caught and logged: get and post
 * then return an empty object, and put and delete return nothing. Creating an instance also
 * replaces the StrictMode policies.
 */
package com.dortelor;

import android.content.Context;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client for apiUrl; get and delete send the parameters as the query, post and put as a JSON
 * body.
 */
public class WebService implements WebServiceInterface {

	private Context _context;
	public String apiUrl;
	/**
	 * Milliseconds allowed to open a connection; it is read each time a client is built, so a new
	 * value applies from the next request.
	 */
	public int timeoutConnection = 5000;
	/**
	 * Milliseconds a read may wait for data before it throws SocketTimeoutException, which becomes
	 * an empty result in get.
	 */
	public int timeoutSocket = 3000;

	public WebService(String apiUrl) {

		this.apiUrl = apiUrl;
		_setStrictModePolicies();

	}

	public WebService(Context context, String apiUrl) {

		_context = context;
		this.apiUrl = apiUrl;
		_setStrictModePolicies();

	}

	public void _setStrictModePolicies() {

		// Replaces the calling thread's policy, so disk reads, disk writes and network use on that
		// thread are only logged.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// Applies to the whole process: a leaked SQLite object is logged and then the process is
		// killed.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
	}

	// Set connection timeout and socket timeout
	private DefaultHttpClient _getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		return new DefaultHttpClient(httpParameters);
	}

	// Wraps the parameters as a UTF-8 JSON body
	private StringEntity _getJsonEntity(JSONObject paramObject)
			throws UnsupportedEncodingException {
		StringEntity entity = new StringEntity(paramObject.toString(), "UTF-8");
		entity.setContentType("application/json; charset=UTF-8");
		return entity;
	}

	// Builds a query string of the form "?k1=v1&k2=v2" from the object's properties
	public String _covertGetRequestString(JSONObject paramObject)
			throws JSONException {

		// Each pair is prefixed with "&", so the first "&" can later be turned into "?"; keys
		// follow the iteration order of keys().
		String requestUrl = "";
		Iterator keys = paramObject.keys();
		while (keys.hasNext()) {
			// Keys and values are URL-encoded, so reserved characters stay in their parameter.
			String k = (String) keys.next();
			String v = paramObject.getString(k);
			requestUrl += "&" + Uri.encode(k) + "=" + Uri.encode(v);
		}
		// Encoding turns any "&" inside a key or value into %26, so the first "&" is always the
		// leading separator: {"a":"x y","b":"1"} gives "&a=x%20y&b=1", then "?a=x%20y&b=1"; an
		// empty object gives "".
		requestUrl = requestUrl.replaceFirst("&", "?");
		return requestUrl;

	}

	@Override
	public JSONObject get(JSONObject paramObject) throws JSONException {

		try {
			String requestUrl = this.apiUrl + _covertGetRequestString(paramObject);
			HttpGet httpget = new HttpGet(requestUrl);
			HttpResponse response = _getHttpClient().execute(httpget);
			// The body is decoded as UTF-8; if the text is not a JSON object, the constructor
			// throws and the general catch returns {}.
			String jsonString = EntityUtils.toString(response.getEntity(), "UTF-8");
			return new JSONObject(jsonString);

		} catch (ConnectTimeoutException err) {
			Log.e("WebService.get", err.getMessage());
			return new JSONObject("{}");
		} catch (SocketTimeoutException err) {
			Log.e("WebService.get", err.getMessage());
			return new JSONObject("{}");
		} catch (ConnectException err) {

			Log.e("WebService.get", err.getMessage());
			return new JSONObject("{}");
		} catch (SocketException err) {

			Log.e("WebService.get", err.getMessage());
			return new JSONObject("{}");
		} catch (Exception err) {
			Log.e("WebService.get", String.valueOf(err.getMessage()));
			return new JSONObject("{}");
		}

	}

	@Override
	public JSONObject post(JSONObject paramObject) throws JSONException {

		try {
			HttpPost httppost = new HttpPost(this.apiUrl);
			httppost.setEntity(_getJsonEntity(paramObject));
			HttpResponse response = _getHttpClient().execute(httppost);
			// A reply that cannot be parsed lands in the catch below and gives {}.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception err) {
			Log.e("WebService.post", String.valueOf(err.getMessage()));
			return new JSONObject("{}");
		}
	}

	@Override
	public void delete(JSONObject paramObject) {

		try {
			HttpDelete httpdelete = new HttpDelete(this.apiUrl + _covertGetRequestString(paramObject));
			// The reply is not inspected; only failures to build or send the request are logged.
			_getHttpClient().execute(httpdelete);
		} catch (Exception err) {
			Log.e("WebService.delete", String.valueOf(err.getMessage()));
		}
	}

	@Override
	public void put(JSONObject paramObject) {

		try {
			HttpPut httpput = new HttpPut(this.apiUrl);
			httpput.setEntity(_getJsonEntity(paramObject));
			// The reply is ignored, as in delete.
			_getHttpClient().execute(httpput);
		} catch (Exception err) {
			Log.e("WebService.put", String.valueOf(err.getMessage()));
		}
	}

}
