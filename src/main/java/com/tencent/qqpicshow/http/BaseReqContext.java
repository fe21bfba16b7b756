/*
 * Describes one HTTP request for the scheduler: the target url, GET or POST, optional form
 * parameters and cookies, and a callback that subclasses implement to receive the response and the
 * elapsed time.
 */
package com.tencent.qqpicshow.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseReqContext {
    /* 资源地址（可将文件名当地址） */
    public String url;
    /* 请求方式 */
    public int method = GET;

    /**
     * Created lazily by addPostParams and only turned into a request body when method is POST.
     */
    public List<NameValuePair> postParams;
    public List<NameValuePair> cookies;

    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * 当请求的结果返回
     *
     * @param httpResponse 响应，请求失败时为空
     * @param cost 请求耗时（毫秒）
     */
    public abstract void handleResponse(HttpResponse httpResponse, long cost);

    public void addPostParams(String name, String value) {
        if (postParams == null) {
            postParams = new ArrayList<NameValuePair>();
        }
        postParams.add(new BasicNameValuePair(name, value));
    }

    /**
     * Joins the cookies as " name=value;" pieces, so a=1 and b=2 give " a=1; b=2;"; a null or
     * empty list yields null.
     */
    public String genCookieString() {
        String cookie = null;
        if (cookies != null && cookies.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cookies.size(); i++) {
                sb.append(String.format(" %s=%s;", cookies.get(i).getName(), cookies.get(i).getValue()));
            }
            cookie = sb.toString();
        }
        return cookie;

    }
}
