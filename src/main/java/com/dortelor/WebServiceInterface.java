/*
 * Four JSON calls on one endpoint; get and post return replies, put and delete return nothing.
 */
package com.dortelor;

import org.json.JSONException;
import org.json.JSONObject;

public interface WebServiceInterface {
	
	public  JSONObject get(JSONObject paramObject) throws JSONException ;
	public  JSONObject post(JSONObject paramObject) throws JSONException ;
	public  void put(JSONObject paramObject) ;
	public  void delete(JSONObject paramObject) ;

}
