/*
 * Base for HTTP tasks whose responses are typed as CommInterfaceRsp. buildURL composes query
 * strings, and buildRequest turns the inherited url and arguments into a GET or a POST, depending
 * on the method field. Subclasses can supply their own POST body by overriding getPostEntry.
 */
package com.tencent.qqpicshow.task;

import android.text.TextUtils;

import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.snslib.connectivity.http.HttpTask;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.UnHandledException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class CGITask extends HttpTask<CommInterfaceRsp> {
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;
	public int method = HTTP_GET;

	/**
	 * Appends the pairs to url joined by "&", each as name=value, with the value URL-encoded and a
	 * null value sent as empty. A pair with an empty name yields an empty string. For example,
	 * "/cgi?x=1" with y="a b" gives "/cgi?x=1&y=a+b", because an existing "?" switches the
	 * separator to "&".
	 */
	public static String buildURL(String url, List<NameValuePair> aPrmList) {
		StringBuilder result = new StringBuilder();
		
		String prmStr = ArrayUtil.join(aPrmList, "&", new ArrayUtil.StringValue<NameValuePair>() {

			@Override
			public String toString(NameValuePair obj) {
			    String src = "";
			    if (TextUtils.isEmpty(obj.getName())) {
			        return src;
			    } else {
			        src = obj.getValue() == null ? "" : obj.getValue();
			        src = obj.getName() + "=" + URLEncoder.encode(src);
			        return src;
			    }
			}
		});
		result.append(url).append(url.indexOf("?") == -1 ? "?" : "&").append(prmStr);

		return result.toString();
	}

	public CGITask(String url, int method) {
		this.method = method;
		this.url = url;
	}

	/**
	 * Returning null makes buildRequest fall back to a form-encoded body built from arguments.
	 */
	protected HttpEntity getPostEntry(){
	    return null;
	}

	@Override
	protected HttpUriRequest buildRequest() {
		HttpUriRequest request;
		// Any method value other than HTTP_GET is sent as POST, while GET sends the url unchanged
		// without adding arguments.
		if (method == HTTP_GET) {
			request = new HttpGet(url);
		} else {
			HttpPost httpPost = new HttpPost(url);
			try {
			    HttpEntity entity = getPostEntry();
			    if(entity == null){
			        entity = new UrlEncodedFormEntity(arguments);
			    }
				httpPost.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				new UnHandledException(e);
			}
			request = httpPost;
		}
		return request;
	}

}
