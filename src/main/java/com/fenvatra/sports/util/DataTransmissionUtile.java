/*
 * Sends account requests to fixed registration endpoints as GETs with URL-encoded query values:
 * email and phone sign-up, SMS code check, and password-reset requests. Every public method builds
 * its URL, then thread() runs the request on a new thread and blocks until it ends, returning the
 * body, or null for a non-200 status. Failures inside the request reach the caller as
 * ExecutionException. The email sign-up sends the password as an MD5 hex digest; the phone methods
 * send values only URL-encoded.
 */
package com.fenvatra.sports.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DataTransmissionUtile {
	/**
	 * One client shared by every request sent through thread().
	 */
	public static HttpClient httpClient = new DefaultHttpClient();
	
		public static String emailUserregiest(String email, String pwd) throws InterruptedException, ExecutionException, NoSuchAlgorithmException {
			// A new digest per call keeps its state out of any other call.
			MessageDigest md = MessageDigest.getInstance("MD5");
			String possword = MD5(pwd, md);
			String mpost = "http://www.regapi.example/export/reg_email.php?email=" + enc(email) + "&pwd=" + possword;
			String Response = thread(mpost);
			return Response;
	}
	public static String phoneUserregiest(String phone,String pwd) throws InterruptedException, ExecutionException{
		// The phone number travels in the email parameter, and the password is sent URL-encoded,
		// not hashed.
		String mpost = "http://www.regapi.example/export/reg_sms.php?email=" + enc(phone) + "&pwd=" + enc(pwd);
		String s = thread(mpost);
		return s;
	}
	public static String smsUserregiest(String phone,String code) throws InterruptedException, ExecutionException{
		String mpost = "http://www.regapi.example/export/reg_sms_valid.php?email=" + enc(phone) + "&pwd=" + enc(code);
		String s = thread(mpost);
		return s;
	}
	
	public static String getCode(String phone) throws InterruptedException, ExecutionException{
		String url = "http://www.regapi.example/export/rpwd_sms.php?phone=" + enc(phone);
		String s = thread(url);
		return s;
	}
//Requests a password reset for the account with the given email address
	public static String rSetPosswordPassEmail(String email) throws InterruptedException, ExecutionException{
		String url = "http://www.regapi.example/export/rpwd_email.php?email=" + enc(email);
		String s = thread(url);
		return s;
	}
/**Hashes the given string with the digest and returns it as lowercase hex*/
	public static String MD5(String strSrc, MessageDigest md) {
		// Hashes the bytes in the platform default charset; digest() also resets md, so it can be
		// reused.
		byte[] bt = strSrc.getBytes();
		md.update(bt);
		String strDes = bytes2Hex(md.digest());
		return strDes;
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so this is not expected to be reached.
			throw new RuntimeException(e);
		}
	}

	private static String bytes2Hex(byte[] bts) {
		StringBuffer des = new StringBuffer();
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF maps a signed byte into 0 to 255, and single digits get a leading
			// zero; e.g. -1 → "ff", 10 → "0a", giving two characters per byte.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des.append("0");
			}
			des.append(tmp);
		}
		return des.toString();
	}
    public static String thread(final String url) throws InterruptedException, ExecutionException{
    	FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				HttpGet get = new HttpGet(url);
				HttpResponse execute = httpClient.execute(get);
				if(execute.getStatusLine().getStatusCode() == 200){
					String s = EntityUtils.toString(execute.getEntity());
					return s;
				}else{
					return null;
				}
			}
		});
		new Thread(future).start();
		// get() waits for the worker thread; an exception thrown in call() comes out here wrapped
		// in ExecutionException.
		String response = future.get();
		return response;
    }
}
