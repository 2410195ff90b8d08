/*
 * Sends form-encoded POST requests to one of four path prefixes under a base address read from the
 * "shop.server" system property, and GET requests to a full URL, turning a 200 response body into
 * a JSONObject. Post, PostJson, PostJfJson and PostsfgJson run the same steps and differ only in
 * prefix: log the URL and parameters, build the body, open a direct connection, write the body,
 * then read the reply through stremToString. UrlPost repeats these steps without logging, without
 * the empty-value check, through the default proxy and with a longer read timeout. Any status
 * other than 200 yields null, while network, timeout and JSON parse failures propagate as
 * exceptions.
 */
package com.android.hmkj.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {


    /**
     * Prefix is /hmgf/gfappfore/; toPath is appended as given, so toPath "x" becomes base +
     * "/hmgf/gfappfore/x", and a leading slash in toPath produces a double slash.
     */
    public static JSONObject Post(String toPath, Map<String, String> rawParams) throws Exception {
        String path = System.getProperty("shop.server", "https://api.shop.example") + "/hmgf/gfappfore/";
        CLog.e("url",path+toPath);
        // rawParams must be non-null; toString on a null map throws NullPointerException before
        // any request is made.
        CLog.e("rawParams",rawParams.toString());
        StringBuffer params = new StringBuffer();
        // Pairs follow the map's own iteration order; a HashMap gives no fixed order, while a
        // LinkedHashMap keeps insertion order.
        Iterator<String> it = rawParams.keySet().iterator();//参数
        while (it.hasNext()) {
            String key = it.next();
            // A "&" goes before every pair but the first, e.g. {a="x y", b=""} becomes "a=x+y&b=".
            if (params.length() != 0) {
                params.append("&");
            }
            // Values this check treats as empty are sent as a bare "key=" without passing through
            // URLEncoder.encode; keys are never encoded, so they must already be form-safe.
            if(Stringutil.isEmptyString(rawParams.get(key))){
                params.append(key).append("=").append("");
            }else{
                params.append(key).append("=").append(URLEncoder.encode(rawParams.get(key),"utf-8"));
            }
        }
        URL url = new URL(path+toPath);
        // Proxy.NO_PROXY connects directly even when the device has a proxy configured.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

        // Connecting may take 50 s but each read only 10 s; exceeding either throws
        // SocketTimeoutException out of the method.
        conn.setConnectTimeout(50000);  //连接超时
        conn.setReadTimeout(10000);     //读取超时
        conn.setDoInput(true);          //允许输入
        conn.setDoOutput(true);         //允许输出
        conn.setRequestMethod("POST");  //选择POST方式
        //请求头设置
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Content-Length counts characters, which equals the bytes written below only while keys
        // are plain ASCII, since encoded values are ASCII already.
        conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
        //向服务器传输内容
        conn.getOutputStream().write(params.toString().getBytes());

        // getResponseCode sends the request and blocks for the status; only exactly 200 is parsed,
        // so 201 or 204 also return null.
        if (conn.getResponseCode() == 200) {
            InputStream inptStream = conn.getInputStream();
            String rc = stremToString(inptStream);  //将流解析成String
            inptStream.close();
            CLog.e("----httprepose:", rc);
            // Throws JSONException when the body is not a JSON object, such as an array or an HTML
            // error page.
            return new JSONObject(rc);
        } else {
            return null;
        }
    }

    /**
     * Same steps and rules as Post, under the /hmgf/xygFore/ prefix.
     */
    public static JSONObject PostJson(String toPath, Map<String, String> rawParams) throws Exception {
        String Httpxy = System.getProperty("shop.server", "https://api.shop.example") + "/hmgf/xygFore/";
        CLog.e("url",Httpxy+toPath);
        CLog.e("rawParams",rawParams.toString());
        StringBuffer params = new StringBuffer();
        Iterator<String> it = rawParams.keySet().iterator();//参数
        while (it.hasNext()) {
            String key = it.next();
            if (params.length() != 0) {
                params.append("&");
            }
            if(Stringutil.isEmptyString(rawParams.get(key))){
                params.append(key).append("=").append("");
            }else{
                params.append(key).append("=").append(URLEncoder.encode(rawParams.get(key),"utf-8"));
            }
        }
        URL url = new URL(Httpxy+toPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

        conn.setConnectTimeout(50000);  //连接超时
        conn.setReadTimeout(10000);     //读取超时
        conn.setDoInput(true);          //允许输入
        conn.setDoOutput(true);         //允许输出
        conn.setRequestMethod("POST");  //选择POST方式
        //请求头设置
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
        //向服务器传输内容
        conn.getOutputStream().write(params.toString().getBytes());

        if (conn.getResponseCode() == 200) {
            InputStream inptStream = conn.getInputStream();
            String rc = stremToString(inptStream);  //将流解析成String
            inptStream.close();
            CLog.e("----httprepose:", rc);
            return new JSONObject(rc);
        } else {
            return null;
        }
    }

    /**
     * Same steps and rules as Post, under the /hmgf/bfjf/ prefix.
     */
    public static JSONObject PostJfJson(String toPath, Map<String, String> rawParams) throws Exception {
        String path = System.getProperty("shop.server", "https://api.shop.example") + "/hmgf/bfjf/";
        CLog.e("url",path+toPath);
        CLog.e("rawParams",rawParams.toString());
        StringBuffer params = new StringBuffer();
        Iterator<String> it = rawParams.keySet().iterator();//参数
        while (it.hasNext()) {
            String key = it.next();
            if (params.length() != 0) {
                params.append("&");
            }
            if(Stringutil.isEmptyString(rawParams.get(key))){
                params.append(key).append("=").append("");
            }else{
                params.append(key).append("=").append(URLEncoder.encode(rawParams.get(key),"utf-8"));
            }
        }
        URL url = new URL(path+toPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

        conn.setConnectTimeout(50000);  //连接超时
        conn.setReadTimeout(10000);     //读取超时
        conn.setDoInput(true);          //允许输入
        conn.setDoOutput(true);         //允许输出
        conn.setRequestMethod("POST");  //选择POST方式
        //请求头设置
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
        //向服务器传输内容
        conn.getOutputStream().write(params.toString().getBytes());

        if (conn.getResponseCode() == 200) {
            InputStream inptStream = conn.getInputStream();
            String rc = stremToString(inptStream);  //将流解析成String
            inptStream.close();
            CLog.e("----httprepose:", rc);
            return new JSONObject(rc);
        } else {
            return null;
        }
    }


    /**
     * Same steps and rules as Post, under the /hmgf/sfgFore/ prefix.
     */
    public static JSONObject PostsfgJson(String toPath, Map<String, String> rawParams) throws Exception {
        String Httpsfg = System.getProperty("shop.server", "https://api.shop.example") + "/hmgf/sfgFore/";
        CLog.e("url",Httpsfg+toPath);
        CLog.e("rawParams",rawParams.toString());
        StringBuffer params = new StringBuffer();
        Iterator<String> it = rawParams.keySet().iterator();//参数
        while (it.hasNext()) {
            String key = it.next();
            if (params.length() != 0) {
                params.append("&");
            }
            if(Stringutil.isEmptyString(rawParams.get(key))){
                params.append(key).append("=").append("");
            }else{
                params.append(key).append("=").append(URLEncoder.encode(rawParams.get(key),"utf-8"));
            }
        }
        URL url = new URL(Httpsfg+toPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

        conn.setConnectTimeout(50000);  //连接超时
        conn.setReadTimeout(10000);     //读取超时
        conn.setDoInput(true);          //允许输入
        conn.setDoOutput(true);         //允许输出
        conn.setRequestMethod("POST");  //选择POST方式
        //请求头设置
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
        //向服务器传输内容
        conn.getOutputStream().write(params.toString().getBytes());

        if (conn.getResponseCode() == 200) {
            InputStream inptStream = conn.getInputStream();
            String rc = stremToString(inptStream);  //将流解析成String
            inptStream.close();
            CLog.e("----httprepose:", rc);
            return new JSONObject(rc);
        } else {
            return null;
        }
    }


    /**
     * Posts under /hmgf/gfappfore/ like Post, but without logging, with a 50 s read timeout, and
     * disconnecting when the status is not 200.
     */
    public static JSONObject UrlPost(String toPath, Map<String, String> rawParams) throws Exception {
        String path = System.getProperty("shop.server", "https://api.shop.example") + "/hmgf/gfappfore/";
        StringBuffer params = new StringBuffer();
        Iterator<String> it = rawParams.keySet().iterator();//参数
        while (it.hasNext()) {
            String key = it.next();
            if (params.length() != 0) {
                params.append("&");
            }
            // Every value goes through URLEncoder.encode, so a null value throws
            // NullPointerException here, and an empty one is sent as "key=".
            params.append(key).append("=").append(URLEncoder.encode(rawParams.get(key),"utf-8"));
        }

        URL url = new URL(path+toPath);
        // Without a Proxy argument the connection follows the system's proxy selection.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setConnectTimeout(50000);  //连接超时
        conn.setReadTimeout(50000);     //读取超时
        conn.setDoInput(true);          //允许输入
        conn.setDoOutput(true);         //允许输出
        conn.setRequestMethod("POST");  //选择POST方式
        //请求头设置
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
        //向服务器传输内容
        conn.getOutputStream().write(params.toString().getBytes());

        if (conn.getResponseCode() == 200) {
            InputStream inptStream = conn.getInputStream();
            String rc = stremToString(inptStream);  //将流解析成String
            inptStream.close();
            return new JSONObject(rc);
        } else {
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }

    /**
     * 从流中取出字符串
     *
     * @param inputStream 输入流
     */
    private static String stremToString(InputStream inputStream) throws IOException {
        // A null stream yields this empty string instead of an exception.
        String stream = "";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (inputStream != null) {
            byte[] buf = new byte[1024];
            int num;
            // Copies up to 1024 bytes at a time until read returns -1 at end of stream.
            while ((num = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, num);
            }
            // Decodes with the platform default charset, not any charset the server names in its
            // headers.
            return byteArrayOutputStream.toString();
        }
        return stream;
    }

    /**
     * requestUrl is used whole, with no base address or prefix added; a status other than 200
     * disconnects and returns null.
     */
    public static JSONObject getRequest(String requestUrl) throws Exception {
        URL url = new URL(requestUrl);
        Log.e("httpgetRequest", requestUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(50000);  //连接超时
        conn.setReadTimeout(50000);     //读取超时
        if (conn.getResponseCode() == 200) {
            InputStream inptStream = conn.getInputStream();
            BufferedReader reader = null;
            // Reads as UTF-8; readLine drops line breaks, so a multi-line JSON body is joined into
            // one line before parsing, which JSON syntax allows.
            reader = new BufferedReader(new InputStreamReader(inptStream, "UTF-8"));
            StringBuffer response = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            inptStream.close();
            Log.e("httpgetRequest", response.toString());
            // The reader and stream are closed before disconnecting, so the connection is released
            // on success as well as on failure.
            if (conn != null) {
                conn.disconnect();
            }
            return new JSONObject(response.toString());
        } else {
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }

}
