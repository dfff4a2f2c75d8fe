/*
 * Uploads one stored ActivityData record to the server's create-activity endpoint as a multipart
 * POST and turns the JSON reply into a HandlerHttpRequest. requestSubmit performs the network call
 * on the calling thread, so it must be called off the UI thread. It reports its stages through the
 * HandlerChangeDialogMessage given to the constructor. parseAPIResponse maps a readable reply to
 * code 4, 5 or 6; transport failures become code 2 and other exceptions code 6, or code 1 in
 * either case when no network is available. These codes use the same values as
 * ParentAsyncTaskSubmitDefault.
 */
package com.pellalor.system.server;

import android.app.Activity;
import android.util.Log;

import com.pellalor.system.helper.Constants;
import com.pellalor.system.helper.Globals;
import com.pellalor.system.model.ActivityData;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ParentSendOffline
{
	/**
	 * Used here only for its context, in the connectivity checks after a failure.
	 */
	private Globals mGlobals;
	private HandlerChangeDialogMessage handlerChangeDialogMessage = null;

	public ParentSendOffline(HandlerChangeDialogMessage h, Activity activity)
	{
		this.mGlobals = Globals.getUsage(activity);
		handlerChangeDialogMessage = h;
	}

	protected HandlerHttpRequest requestSubmit(ActivityData actDataObj)
	{
		System.setProperty("http.keepAlive", "false");
		HandlerHttpRequest handlerHttpRequest = new HandlerHttpRequest();
		try
		{
			// If the constructor received a null handler, this line throws; the exception is
			// caught below and the request ends as code 6 or 1 without being sent.
			handlerChangeDialogMessage.updateDialog("Building Request");
			HttpClient hc = new DefaultHttpClient();
			HttpParams hp = hc.getParams();
			HttpConnectionParams.setConnectionTimeout(hp, 300000);
			HttpConnectionParams.setSoTimeout(hp, 300000);
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(Constants.getServerURL() + "/ajax/create_activity_from_mobile.js");
			
			MultipartEntity multiPartEntity = new MultipartEntity();
			// The IMEI is read from the shared Globals instance, not from mGlobals.
			multiPartEntity.addPart("imei_number", new StringBody(Globals.getInstance().mIMEINumber));
			multiPartEntity.addPart("app_version", new StringBody(actDataObj.app_version));
			multiPartEntity.addPart("license_status", new StringBody(actDataObj.licenseRegistered));
			multiPartEntity.addPart("license_no", new StringBody(actDataObj.licenseNumber));
			multiPartEntity.addPart("is_standee", new StringBody(actDataObj.is_standee));
			multiPartEntity.addPart("location", new StringBody(actDataObj.location));
			multiPartEntity.addPart("description", new StringBody(actDataObj.comments));
			multiPartEntity.addPart("outlet_type", new StringBody(actDataObj.outlet_type));
			multiPartEntity.addPart("outlet_license_status", new StringBody(actDataObj.outlet_license_status));
			multiPartEntity.addPart("assessment_performa", new StringBody(actDataObj.assessment_performa));
			multiPartEntity.addPart("tag", new StringBody(actDataObj.violations));
			multiPartEntity.addPart("activity_type", new StringBody(actDataObj.actions));
			multiPartEntity.addPart("action_sample", new StringBody(actDataObj.action_sample));
			multiPartEntity.addPart("form_type", new StringBody(actDataObj.form_type));
			multiPartEntity.addPart("form_type_display", new StringBody(actDataObj.form_type_display));
			// Latitude is the text before the first comma of location and longitude the text after
			// it, so "12.5,40.25" gives "12.5" and "40.25". A location without a comma throws an
			// index exception, which is caught below as code 6 or 1.
			multiPartEntity.addPart("lat", new StringBody(actDataObj.location.split(",")[0]));
			multiPartEntity.addPart("picture_timestamp", new StringBody(actDataObj.activityDateTime));
			multiPartEntity.addPart("long", new StringBody(actDataObj.location.split(",")[1]));
			// Exactly one picture is sent, always under part "picture" and file name
			// "Picture.jpg", which is why picture_count is fixed at "1".
			ByteArrayBody byteArrayBody = new ByteArrayBody(actDataObj.picture_taken, "image/jpeg", "Picture.jpg");
			multiPartEntity.addPart("picture", byteArrayBody);
			multiPartEntity.addPart("picture_count", new StringBody("1"));
			
			httpPost.setEntity(multiPartEntity);
			
			Log.v("hitting", "before");
			handlerChangeDialogMessage.updateDialog("Sending Request to Server");
			HttpResponse httpResponse = hc.execute(httpPost, localContext);
			
			Log.v("hitting", "after");
			HttpEntity httpEntity = httpResponse.getEntity();
			// The whole response body is read into memory as a string before it is parsed.
			String resultString = EntityUtils.toString(httpEntity);
			try {
				Log.v("server", resultString);
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}
			
			// Parse errors thrown here skip this assignment, so the catch blocks below fill in the
			// default object created at the top.
			handlerHttpRequest = parseAPIResponse(resultString);
			
			
			Log.v("hitting", "now");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// After an IOException, code 2 means a network is present but the request failed, and
			// code 1 means there is no network.
			if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {
				handlerHttpRequest.resultCode = 2;
				handlerHttpRequest.response = "Please check your Internet settings and try again.";
			}
			else {
				handlerHttpRequest.resultCode = 1;
				handlerHttpRequest.response = "Please connect to the Internet and try again.";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any other exception, for example malformed JSON or a missing key, becomes code 6
			// when online, or code 1 when offline.
			if (HandlerHttpRequest.isInternetAvailable(mGlobals.mContext)) {
				handlerHttpRequest.resultCode = 6;
				handlerHttpRequest.response = "Invalid response from Server. Please try again";
			}
			else {
				handlerHttpRequest.resultCode = 1;
				handlerHttpRequest.response = "Please connect to the Internet and try again.";
			}
		}
		try {
			Log.v("handler", handlerHttpRequest.toString());
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
		return handlerHttpRequest;
	}
	
	
	/*
	  {
	
	   "message":"Message for user",
	
	   "success":"true"
	
	}
	
	 */
	
	protected HandlerHttpRequest parseAPIResponse(String resultString) throws Exception
	{
		// The reply is mapped to a new object, so the caller's default object is used only when
		// this method throws.
		HandlerHttpRequest hhr = new HandlerHttpRequest();
		JSONObject jObject = new JSONObject(resultString);
		// getString throws when "success" is absent, so such a reply reaches the caller's catch as
		// code 6 or 1 rather than the last branch below.
		if(jObject.getString("success").equals("true")){
			hhr.resultCode = 4;
			hhr.response = jObject.getString("message");
		}else if(jObject.has("message")){
			hhr.resultCode = 5;
			hhr.response = jObject.getString("message");
		}else{
			hhr.resultCode = 6;
			hhr.response = "Invalid Response from Server. Activity saved in phone";
		}
		return hhr;
	}


}
