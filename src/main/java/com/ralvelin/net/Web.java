package com.ralvelin.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Web 
{
	/**
	 * Returns only the first line of the response body, or null when the body is empty. Any
	 * network or protocol failure comes back as "error " plus the exception message rather than
	 * being thrown.
	 */
	public static String postData(String url,List<NameValuePair> params)//Posts Data on server and returns result
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);//create http post object
		String sResult;
		try 
		{
			// The form entity constructor can throw UnsupportedEncodingException. That is an
			// IOException, so it lands in the second catch.
			httppost.setEntity(new UrlEncodedFormEntity(params));//set post values
			HttpResponse response=httpclient.execute(httppost);	//execute http post request	
			// The body is always decoded as UTF-8, whatever charset the server declares.
			BufferedReader result= new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));//read response of http post
			sResult=result.readLine();//read first line of the response
		} 
		catch (ClientProtocolException e) 
		{
			sResult="error "+e.getMessage();//if any exception occured than return exception message to user
		} 
		catch (IOException e) 
		{
			sResult="error "+e.getMessage();//if any exception occured than return exception message to user
		}
		return sResult;
	}
	//if post return some string of response then use this method
	public static String postDataResponse(String url,List<NameValuePair> params)
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);//create http post object
		String sResult;
		try 
		{
			httppost.setEntity(new UrlEncodedFormEntity(params));//set post values
			HttpResponse response=httpclient.execute(httppost);	//execute http post request	
			BufferedReader result= new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));//read response of http post
			StringBuffer buffer = new StringBuffer();
			int ch;
			while((ch=result.read())!=-1) 
			{
				buffer.append((char)ch);
			}
			sResult=buffer.toString();
		} 
		catch (ClientProtocolException e) 
		{
			sResult="error "+e.getMessage();//if any exception occured than return exception message to user
		} 
		catch (IOException e) 
		{
			sResult="error "+e.getMessage();//if any exception occured than return exception message to user
		}
		return sResult;
	}
}
