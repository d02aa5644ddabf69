/*
 * Uploads one file plus optional text fields as a multipart HTTP POST on a background thread,
 * under a horizontal progress dialog the user cannot dismiss. onPreExecute shows the dialog, and
 * doInBackground builds the entity, measures its length and sends it. A listener turns transferred
 * counts into percentages published to onProgressUpdate, and onPostExecute closes the dialog and
 * broadcasts the server's reply through the given context.
 */
package com.fenvatra.sports.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask<String, Integer, String>{

	private Context context;
	private String url;
	private File file;
	private HashMap<String, StringBody> params;
	private ProgressDialog pd;
	/**
	 * Full entity length, set once all parts are added and read by the progress listener to scale
	 * counts into percent.
	 */
	private long totalSize;
	private String uploadName;
	private static final int REQUEST_TIMEOUT = 2*60*1000;//设置请求超时2分钟
	private static final int SO_TIMEOUT = 60*1000;//设置等待数据超时时间60秒钟
	/**
	 * Broadcast action and extra key used by onPostExecute; a receiver filters on the action and
	 * reads the reply string under UPLOADRESULT.
	 */
	public static final String UPLOADRESULTACTION = "com.fenvatra.sports.util.HttpMultipartPost";
	public static final String UPLOADRESULT = "upload_ok";
	public HttpMultipartPost(Context context, String url,String uploadName,HashMap<String, StringBody> params,File file) {
		this.context = context;
		this.file = file;
		this.url = url;
		this.params = params;
		this.uploadName = uploadName;
	}
	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("Uploading...");
		pd.setCancelable(false);
		pd.show();
	}
	
	

	@Override
	protected String doInBackground(String... params) {
		// Stays null when any step below throws, and that null is what onPostExecute broadcasts.
		String serverResponse = null;
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, REQUEST_TIMEOUT);//设置请求超时2分钟
		HttpConnectionParams.setSoTimeout(basicHttpParams, SO_TIMEOUT);//设置等待数据超时时间60秒钟
		HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		try{
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener(){
				@Override
				public void transferred(long num){
					// Counts are scaled by totalSize, e.g. 512 of 2048 gives 25; the float
					// division keeps small fractions from truncating to 0.
					publishProgress((int)((num/(float)totalSize)*100));
				}
			});
			// Null params means only the file part is sent.
			if (this.params != null) {
				for(String key : this.params.keySet()){
					multipartContent.addPart(key, this.params.get(key));
				}
			}
			multipartContent.addPart(uploadName, new FileBody(file));
			// Measured after every part is added and before execute, because the listener divides
			// by it while the request is sent.
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			HttpResponse httResponse = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(httResponse.getEntity());
		}catch(Exception e){
			e.printStackTrace();
			Log.e("aaaa", String.valueOf(e.getMessage()));
		}finally{
			// Releases the client's connections on both success and failure.
			httpClient.getConnectionManager().shutdown();
		}
		return serverResponse;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress){
		pd.setProgress(progress[0]-1);
	}
	
	@Override
	protected void onPostExecute(String serverResponse){
		pd.dismiss();
		Intent intent = new Intent(UPLOADRESULTACTION);
		intent.putExtra(UPLOADRESULT, serverResponse);
		context.sendBroadcast(intent);
	}
	
	@Override
	protected void onCancelled(){
		System.out.println("cancle");
	}
		
}
