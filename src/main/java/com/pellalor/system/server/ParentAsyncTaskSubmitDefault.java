/*
 * Runs a multipart HTTP POST off the UI thread while a spinner dialog shows each stage of the
 * upload. A subclass hands over a BuilderAsyncTaskSubmit through setRequestBuilder before
 * startTask is called. doInBackground resets that builder, lets it prepare the URL, and only then
 * posts the string fields and JPEG byte arrays it holds. The builder also turns the response body
 * into a HandlerHttpRequest, while thrown exceptions become result codes 1, 2 or 6 with a message
 * for the user. The result, or null when no request was made, goes to the OnAsyncTaskCompleted
 * listener after the dialog is dismissed.
 */
package com.pellalor.system.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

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

public abstract class ParentAsyncTaskSubmitDefault extends AsyncTask<String, Integer, HandlerHttpRequest> {

	private Context mContext;
	private ProgressDialog progressDialog;
	protected OnAsyncTaskCompleted onAsyncTaskCompleted;
	/**
	 * Created in onPreExecute, so requestSubmit depends on onPreExecute having run first on the
	 * same instance.
	 */
	private HandlerChangeDialogMessage handlerChangeDialogMessage;
	/**
	 * Stays null until setRequestBuilder is called; with null, doInBackground skips the network
	 * entirely and returns null.
	 */
	private BuilderAsyncTaskSubmit builderAsyncTask;

	protected ParentAsyncTaskSubmitDefault(Context ctx) {
		this(ctx, null);
	}
	protected ParentAsyncTaskSubmitDefault(Context ctx,OnAsyncTaskCompleted onAsyncTaskCompleted) {
		mContext = ctx;
		this.onAsyncTaskCompleted = onAsyncTaskCompleted;
		handlerChangeDialogMessage = null;
		builderAsyncTask = null;
	}
	protected void setOnRequestCompleted(OnAsyncTaskCompleted onRequestCompleted)
	{
		onAsyncTaskCompleted = onRequestCompleted;
	}

        protected void setRequestBuilder(BuilderAsyncTaskSubmit requestBuilder)

	{
		this.builderAsyncTask = requestBuilder;
	}

	public void startTask()
	{
		// The empty argument is ignored by doInBackground; AsyncTask allows only one execute per
		// instance, so each object can start one upload.
		execute("");
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog = new ProgressDialog(mContext);
		// Not cancelable, so the user cannot close the dialog; it closes only in onPostExecute.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		handlerChangeDialogMessage = new HandlerChangeDialogMessage(progressDialog);
		handlerChangeDialogMessage.updateDialog("Uploading Data to Server", "Collecting Required Data");
	}


	@Override
	protected HandlerHttpRequest doInBackground(String... arrInput)
	{
		// A missing builder, or preBuildURL returning false, yields null, which the listener must
		// accept.
		if (builderAsyncTask != null)
		{
			builderAsyncTask.resetValues();
			if (builderAsyncTask.preBuildURL()) {
				return requestSubmit();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(HandlerHttpRequest handlerHttpRequest) {
		// The dialog is dismissed before the listener runs, so any dialog the listener opens is
		// not hidden behind the spinner.
		progressDialog.dismiss();
		if (this.onAsyncTaskCompleted != null)
			onAsyncTaskCompleted.onRequestCompleted(handlerHttpRequest);
	}

	protected HandlerHttpRequest requestSubmit()
	{
		// This sets a process-wide system property, so it affects every later HTTP connection in
		// the app, not just this request.
		System.setProperty("http.keepAlive", "false");
		HandlerHttpRequest handlerHttpRequest = new HandlerHttpRequest();
		try
		{
			handlerChangeDialogMessage.updateDialog("Building Request");
			HttpClient hc = new DefaultHttpClient();
			HttpParams hp = hc.getParams();
			// 300000 ms is five minutes, applied both to opening the connection and to waiting for
			// data on the socket.
			HttpConnectionParams.setConnectionTimeout(hp, 300000);
			HttpConnectionParams.setSoTimeout(hp, 300000);
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(builderAsyncTask.getDesiredURL());

			MultipartEntity multiPartEntity = new MultipartEntity();

			for (KeyValueString field : builderAsyncTask.arrayListStringValues)
				multiPartEntity.addPart(field.name, new StringBody(field.value));
			int nImagesCount = builderAsyncTask.arrayListByteArrayValues.size();
			// picture_count is sent only when there is at least one image, e.g. three byte arrays
			// give "3"; with none the field is absent.
			if (builderAsyncTask.arrayListByteArrayValues.size() > 0)
			{
				for (KeyValueByteArray templateImage : builderAsyncTask.arrayListByteArrayValues )
				{
					ByteArrayBody byteArrayBody = new ByteArrayBody(templateImage.bsValue, "image/jpeg", templateImage.name + ".jpg");
					// The part name is lowercased with the English locale while the file name
					// keeps the original case, so a name "Front" gives part "front" and file
					// "Front.jpg".
					multiPartEntity.addPart(templateImage.name.toLowerCase(Locale.ENGLISH), byteArrayBody);
				}
				multiPartEntity.addPart("picture_count", new StringBody("" + nImagesCount));
			}
			httpPost.setEntity(multiPartEntity);

			Log.v("hitting", "before");
			handlerChangeDialogMessage.updateDialog("Sending Request to Server");
			HttpResponse httpResponse = hc.execute(httpPost, localContext);

			Log.v("hitting", "after");
			handlerChangeDialogMessage.updateDialog("Processing Server Response");
			HttpEntity httpEntity = httpResponse.getEntity();
			String resultString = EntityUtils.toString(httpEntity);
			try {
				Log.v("server", resultString);
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}

			// This replaces the object made above, so the catch blocks below fill in the fresh
			// default object whenever parsing or anything earlier throws.
			handlerHttpRequest = builderAsyncTask.parseAPIResponse(resultString);


			Log.v("hitting", "now");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// Connectivity is re-checked after a failure: code 2 when a network is reported but
			// the request failed, code 1 when there is no network.
			if (HandlerHttpRequest.isInternetAvailable(mContext)) {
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
			// Any other exception, including a parse failure in the builder, becomes code 6 when
			// online, or code 1 when offline.
			if (HandlerHttpRequest.isInternetAvailable(mContext)) {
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

}
