package com.dortelor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: sends the JSON object in -Dparams to the back end at -Durl and prints the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceExample {

	@Test
	public void run() throws Exception {
		WebService webService = new WebService(System.getProperty("url"));
		JSONObject params = new JSONObject(System.getProperty("params", "{}"));
		System.out.println(webService.get(params));
	}

}
