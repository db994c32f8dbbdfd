/*
 * Sends HTTP requests to the server with Apache HttpClient and returns the response body. The
 * three POST methods share one path: wrap the target with UrlBuilderUtil.toServerUrl, create a new
 * DefaultHttpClient, set the user agent, Accept-Language and caller headers, attach form or
 * multipart parameters, execute, and return the body as a String or as the raw HttpEntity. Any
 * exception yields null. getUserAgent builds the agent string the POST methods take, and connect
 * issues a GET and reads its body through convertStreamToString.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import calvizo.core.util.UrlBuilderUtil;

public class ApiManager {
	
	/**
    * HTTP POSTメソッドリクエストを実行します。
    * 
    * @param targetUrl HTTPリクエストURL
	 * @param headers ヘッダーデータ
	 * @param requestParams HTTPリクエストパラメータ
    * @param userAgent UA：null指定なし
    * @return 取得HTMLデータ(文字列)
    */
	public static String httpPostRequest(final String targetUrl, final Map<String,String> headers, final Map<String,String> requestParams, final String userAgent) {
		// Stays null when anything in the try block throws, including a null headers or
		// requestParams map, so callers must treat null as failure.
		String result = null;
			try {
				HttpPost httppost = new HttpPost(UrlBuilderUtil.toServerUrl(targetUrl));
				
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.useragent", userAgent);
				
				// Language
				httppost.setHeader("Accept-Language", CommonUtils.getLocaleCd());
				
				// すべてのヘッダー情報をつける。
				for(Map.Entry<String, String> entry : headers.entrySet()){
					// Uses addHeader rather than setHeader, so a caller-supplied Accept-Language
					// is sent in addition to the one set above instead of replacing it.
					httppost.addHeader(entry.getKey(), entry.getValue());
				}
				
				// パラメータをつける。
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for(Map.Entry<String, String> entry : requestParams.entrySet()){
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				// Parameters go as an application/x-www-form-urlencoded body encoded in UTF-8; an
				// empty map sends an empty body.
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
				// リクエストを実行し、結果を受け取る。
				HttpResponse response = httpClient.execute(httppost);
				// The body is decoded with the charset named in the response's Content-Type, and
				// reading it consumes the entity.
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
			} 
        return result;
    }
	
	/**
    * HTTP POSTメソッドリクエストを実行します。
    * 
    * @param targetUrl HTTPリクエストURL
	 * @param headers ヘッダーデータ
	 * @param requestParams HTTPリクエストパラメータ
    * @param userAgent UA：null指定なし
    * @return 取得HTMLデータ(HttpEntity)
    */
	public static HttpEntity httpPostRequestEntity(final String targetUrl, final Map<String,String> headers, final Map<String,String> requestParams, final String userAgent) {
		HttpEntity entity = null;
			try {
				HttpPost httppost = new HttpPost(UrlBuilderUtil.toServerUrl(targetUrl));
				
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.useragent", userAgent);
				
				// Language
				httppost.setHeader("Accept-Language", CommonUtils.getLocaleCd());
				
				// すべてのヘッダー情報をつける。
				for(Map.Entry<String, String> entry : headers.entrySet()){
					httppost.addHeader(entry.getKey(), entry.getValue());
				}
				
				// パラメータをつける。
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for(Map.Entry<String, String> entry : requestParams.entrySet()){
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
				// リクエストを実行し、結果を受け取る。
				HttpResponse response = httpClient.execute(httppost);
				// The entity is returned unread, so the caller must consume its content stream;
				// null means the request failed.
				entity = response.getEntity();
			} catch (Exception e) {
			} 
        return entity;
    }
	
	/**
     * HTTP POSTメソッドリクエストを実行します。
     * 
     * @param targetUrl HTTPリクエストURL
	 * @param headers ヘッダーデータ
	 * @param requestParams HTTPリクエストパラメータ
	 * @param fileParams HTTPリクエストファイルパラメータ
     * @param userAgent UA：null指定なし
     * @return 取得HTMLデータ(文字列)
     */
	public static String httpPostRequest(final String targetUrl, final Map<String,String> headers, final Map<String,String> requestParams, final Map<String,File> fileParams, final String userAgent) {
		String result = null;
			try {
				HttpPost httppost = new HttpPost(UrlBuilderUtil.toServerUrl(targetUrl));
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParam = httpClient.getParams();
				httpParam.setParameter("http.useragent", userAgent);
				
				// Language
				httppost.setHeader("Accept-Language", CommonUtils.getLocaleCd());
				
				// すべてのヘッダー情報をつける。
				for(Map.Entry<String, String> entry : headers.entrySet()){
					httppost.addHeader(entry.getKey(), entry.getValue());
				}
				
				// パラメータをつける。
				MultipartEntity entity = new MultipartEntity();
				for(Map.Entry<String, String> entry : requestParams.entrySet()){
					entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				}
				for (Map.Entry<String, File> entry : fileParams.entrySet()) {
					// Every file is sent as application/octet-stream whatever its type; a null
					// fileParams map throws inside the try, and the method then returns null.
					FileBody fileBody = new FileBody(entry.getValue(), "application/octet-stream");
				    entity.addPart(entry.getKey(), fileBody);
				}
				httppost.setEntity(entity);
				
				// リクエストを実行し、結果を受け取る。
				HttpResponse response = httpClient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
			} 
        return result;
    }
	
	/**
	 * Builds prefix + versionName(versionCode) + " (BRAND DEVICE; RELEASE)". For example,
	 * versionName 2.0, versionCode 20, brand b, device d and release 4.4 give ".../2.0(20) (b d;
	 * 4.4)".
	 */
	public static String getUserAgent(Context context) {
		StringBuffer buf = new StringBuffer();
		buf.append("CameranAlbum for Android/");
		try {
			// If the package info is not found, the version part is skipped and the device part
			// follows the slash directly.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			buf.append(pInfo.versionName);
			buf.append("("+pInfo.versionCode+")");
		} catch (PackageManager.NameNotFoundException e) {			
		}
		buf.append(" (");
		buf.append(Build.BRAND);
		buf.append(" ");
		buf.append(Build.DEVICE);
		buf.append("; ");
		buf.append(Build.VERSION.RELEASE);
		buf.append(")");
		String userAgent = buf.toString();
		return userAgent;
	}
	
	/**
	 * Reads the stream line by line with the platform default charset and appends "\n" after every
	 * line. Any line break therefore becomes "\n", a trailing one is always present, and an empty
	 * stream gives an empty string.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        // An IOException mid-read ends the loop, and the lines read so far are still returned.
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	        }
	    }
	    return sb.toString();
	}
	
	public static String connect(String url) {		
	    HttpClient httpclient = new DefaultHttpClient();	 
	    // The request is built before the try block, so an exception from the URL or request
	    // constructor reaches the caller instead of producing null.
	    HttpGet request = new HttpGet(UrlBuilderUtil.toServerUrl(url));
	    HttpResponse response;
	    try {
	        response = httpclient.execute(request);	 
	        HttpEntity entity = response.getEntity();
	        // A response without an entity, or a protocol or I/O error, leads to the null return
	        // below.
	        if (entity != null) {
	            InputStream instream = entity.getContent();
	            String result = convertStreamToString(instream);
	            instream.close();
	            return result;
	        }
	    } catch (ClientProtocolException e) {} catch (IOException e) {}
		return null;
	}
}
