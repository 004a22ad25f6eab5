/*
 * Wraps Apache HttpClient for one GET or POST request. Call open first, then optionally
 * setRequestHeader, setCharset and setFileInfo, then send once. A GET either keeps the response
 * body as a UTF-8 string or, when a file path is set, streams it into that file. A POST sends a
 * multipart form built from the "&"-separated content string plus an optional file part, then
 * URL-decodes the reply with the charset. send returns 0 on success and -1 on any exception, and
 * always shuts the client down, so another request needs a fresh open.
 */
package com.jalviro.bby;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

	/**
	 * Connection timeout of 9 s and socket read timeout of 8 s, both in milliseconds, applied in
	 * open.
	 */
	private final int    CONN_TIMEOUT = 9000;
	private final int    SO_TIMEOUT   = 8000;
	/**
	 * Buffer size in bytes for copying a downloaded body to a file.
	 */
	private final int    cache        = 4096;
	private final String Tag          = "httpError";

	private HttpClient httpClient = null;
	private HttpGet    httpGet    = null;
	private HttpPost   httpPost   = null;

	private String httpMode          = null;
	private String httpUrl           = null;
	private String httpCharset       = "UTF-8";
	private String httpFileInfo      = null;
	private String httpError         = null;
	private String httpResponseBody  = null;

	/**
	 * Creates a new client on every call; a mode other than GET or POST, after upper-casing,
	 * builds no request, and send then does nothing and returns 0.
	 */
	public void open(String mode, String url) {
		this.httpMode = mode.toUpperCase();
		this.httpUrl = url;

		this.httpClient = new DefaultHttpClient();

		if(this.httpMode.equals("GET")) {
			this.httpGet = new HttpGet(this.httpUrl);
		} else if (this.httpMode.equals("POST")) {
			this.httpPost = new HttpPost(this.httpUrl);
		}

		HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(), CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(this.httpClient.getParams(), SO_TIMEOUT);
	}

	/**
	 * Must follow open, since it writes to the request object open created.
	 */
	public void setRequestHeader(String name, String value) {
		if(this.httpMode.equals("GET")) {
			this.httpGet.setHeader(name, value);
		} else if (this.httpMode.equals("POST")) {
			this.httpPost.setHeader(name, value);
		}
	}

	public void setCharset(String Charset) {
  Log.e("setCharset", "setCharset");
		this.httpCharset = Charset;
	}

	/**
	 * Returns "" instead of null when no body was read, e.g. after a failed send or a GET saved to
	 * a file.
	 */
	public String getResponseBody() {
		if (this.httpResponseBody == null) {
			this.httpResponseBody = "";
		}
		return this.httpResponseBody;
	}

	public String getError() {
		if (this.httpError == null) {
			this.httpError = "";
		}
		return this.httpError;
	}

	/**
	 * Serves two roles: for GET it is the local path the body is written to, for POST it names the
	 * file to upload.
	 */
	public void setFileInfo(String file_name) {
		this.httpFileInfo = file_name;
	}

	/**
	 * Copies the stream into the file in 4096-byte chunks until read returns -1; any existing file
	 * at that path is overwritten.
	 */
	int writefile(String file_Name, InputStream in) throws IOException {
		File file;
		FileOutputStream fileout = null;
		byte buffer[];
		int ch;
		int ret = 0;

		try {
			file = new File(file_Name);
			fileout = new FileOutputStream(file);
			buffer = new byte[cache];
			while ((ch = in.read(buffer)) != -1) {
				fileout.write(buffer, 0, ch);
			}
		} finally {
			in.close();
			fileout.flush();
			fileout.close();
		}
		return ret;
	}

	int get() throws ClientProtocolException, IOException {
		HttpResponse res;
		HttpEntity Entity;
		int ret = 0;

		res = this.httpClient.execute(this.httpGet);
		Entity = res.getEntity();
		if (this.httpFileInfo != null) {
			InputStream in = Entity.getContent();

			ret = writefile(this.httpFileInfo, in);
		} else {
			// The body is decoded as UTF-8 whatever setCharset was given.
			this.httpResponseBody = EntityUtils.toString(Entity, "UTF-8");
		}

		return ret;
	}

	int post(String content) throws ParseException, IOException {
		HttpResponse res;
  MultipartEntity Entity;
  Entity = new MultipartEntity();
		int ret = 0;
  if (this.httpFileInfo != null) {
  	// file info is either "path" or "fieldname:path"
  	if (this.httpFileInfo.indexOf(":") == -1) {
   File file = new File(this.httpFileInfo);
   FileBody body = new FileBody(file);
   Entity.addPart("file", body);
  } else {
  	// The limit of 2 splits only at the first colon, so "photo:/a:b.jpg" gives field "photo" and
  	// path "/a:b.jpg"; without a colon the field name is "file".
  	String[] uploadfile = this.httpFileInfo.split("[:]", 2);
   File file = new File(uploadfile[1]);
   FileBody body = new FileBody(file);
   Entity.addPart(uploadfile[0], body);
	  }
		}

		// Parses content as form pairs: "a=1&b=x=y" yields a="1" and b="x=y", because the limit of
		// 2 keeps later '=' in the value, while a piece with no '=' is skipped.
		String arr[] = content.split("[&]");
  for (int i = 0; i < arr.length; i++) {
  	String value[] = arr[i].split("[=]", 2);
  	if (value.length == 2) {
			// Each value is URL-encoded with the charset before it becomes a part, e.g. a space
			// becomes "+".
			Entity.addPart(value[0], new StringBody(URLEncoder.encode(value[1], this.httpCharset)));
		}
	}
  	this.httpPost.setEntity(Entity);
  	res = this.httpClient.execute(this.httpPost);
  	this.httpResponseBody = EntityUtils.toString(res.getEntity(), "UTF-8");
  	if (this.httpCharset != null) {
		 	// The reply is URL-decoded with the same charset, so "+" and %-escapes in the body
		 	// become plain text.
		 	this.httpResponseBody = URLDecoder.decode(this.httpResponseBody, this.httpCharset);
  	}
  	return ret;
	}

	/**
	 * Any exception from either path is caught: the result becomes -1 and the message is kept for
	 * getError.
	 */
	public int send(String content) {
		int ret = 0;

		try {
			if (this.httpMode.equals("GET")) {
				ret = get();
			} else if (this.httpMode.equals("POST")) {
				ret = post(content);
			}
		} catch(Exception e) {
			ret = -1;
			Log.e(Tag, "httpError:" + e.getMessage());
			this.httpError = e.getMessage();
		} finally {
			// Shutting the connection manager closes the client's connections, so this instance
			// cannot send again until open builds a new client.
			if (this.httpClient != null) {
				this.httpClient.getConnectionManager().shutdown();
			}
			if (this.httpError != null) {
				Log.e(Tag, "httpError:" + this.httpError);
			}
		}

		return ret;
	}
}
