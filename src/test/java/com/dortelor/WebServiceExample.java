package com.dortelor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: sends the JSON object in -Dparams to the back end at -Durl with get and post, printing
 * each reply, then with put and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceExample {

	@Test
	public void run() throws Exception {
		WebService webService = new WebService(System.getProperty("url"));
		// Without -Dparams an empty object is sent; -Durl has no default and is passed to
		// WebService as given.
		JSONObject params = new JSONObject(System.getProperty("params", "{}"));
		System.out.println(webService.get(params));
		System.out.println(webService.post(params));
		webService.put(params);
		webService.delete(params);
	}

}
