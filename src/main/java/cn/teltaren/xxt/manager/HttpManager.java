/*
 * Sends the app's HTTP requests through one lazily built, shared HttpClient, plus a separate
 * HttpURLConnection path for the contacts call. Every URL first passes through toServer, which can
 * swap a fixed host prefix for the one in the xxt.server system property. httpPost merges app
 * info, the command and caller parameters into a Gson body, sends the session cookie, requires
 * status 200 and gunzips the reply, while httpGet puts parameters in the query string via makeURL.
 * jsonParse maps a reply onto a BaseResponse subclass and raises AppException unless its result
 * state is a success.
 */
package cn.teltaren.xxt.manager;

import android.content.Context;
import android.util.Log;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.utils.GzipUtil;
import cn.teltaren.xxt.utils.LogUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HttpManager.java
 * 类说明: 网络请求编程类，负责协议请求统一规范实现，请求封装等
 */
public class HttpManager {
    /**
     * 重试次数
     */
    public static final int RETRY_TIME = 0;
    private static final String TAG = "HttpManager";
    /**
     * 是否有网络
     */
    public static boolean isNetAvailable = true;
    /**
     * 缓存
     */
    private static final int BUFFER = 1024;
    private static Context mContext;
    /**
     * Built on first use by getHttpClient and shared by doPost, httpPost, httpGet and uploadFile,
     * so they all draw from one connection pool; shutDownHttpClient sets it back to null.
     */
    private static HttpClient httpClient;
    /**
     * 默认连接超时
     */
    public static final int TIMEOUT_CONNECTION = 20000;
    /**
     * 默认socket超时
     */
    public final static int TIMEOUT_SOCKET = 20000;
    /**
     * 从HttpClient获取connection超时
     */
    public final static int TIMEOUT_GET_CONNECTION = 20000;
    /**
     * url的encode编码
     */
    public final static String URL_ENCODED = "UTF-8";
    /**
     * The server setting: a system property such as "http://127.0.0.1:8080". When it is set, a
     * request to one of the fixed hosts that the code names (203.0.113.x, the push host
     * 192.168.4.229, *.example) goes to that scheme, host and port instead; unset, the code's own
     * addresses stay.
     */
    public final static String SERVER_PROPERTY = "xxt.server";
    /**
     * Matches only at the start of the URL: scheme, one of the fixed hosts, and an optional port,
     * so m.end() falls just before the path.
     */
    private final static java.util.regex.Pattern FIXED_HOST =
            java.util.regex.Pattern.compile("^https?://(203\\.0\\.113\\.\\d+|192\\.168\\.4\\.229|[^/:]+\\.example)(:\\d+)?");

    /**
     * Every request passes through here (HttpManager's requests and HttpUtil's downloads).
     */
    public static String toServer(String url) {
        // With the property unset or empty, or a null URL, the URL is returned unchanged.
        String server = System.getProperty(SERVER_PROPERTY);
        if (StringUtil.isEmpty(server) || url == null) return url;
        java.util.regex.Matcher m = FIXED_HOST.matcher(url);
        return m.find() ? server + url.substring(m.end()) : url;
    }

    /**
     * 获取HttpClient对象
     *
     * @return httpClient
     */
    public static HttpClient getHttpClient() {
        // The client is built only when none exists yet, including after shutDownHttpClient
        // cleared it.
        if (httpClient == null) {
            httpClient = createHttpClient();
        }
        return httpClient;
    }

    /**
     * Posts the raw string as a UTF-8 body and returns the reply text; any failure is logged with
     * URL and body and then rethrown to the caller unchanged.
     */
    public static String doPost(String URL,String value) throws IOException{

        HttpClient httpClient = getHttpClient();
        HttpPost request = new HttpPost(toServer(URL));
        String response ="";
        StringEntity paramEntity= new StringEntity(value,"UTF-8");
        try {
            request.setEntity(paramEntity);
            Log.d("PostUrl", URL);
            if (value != null && !value.equals("")) {
                // StringEntity content can be read repeatedly, so logging the first line of the
                // body here does not empty what execute later sends.
                Log.d("PostParameter", 
                		new BufferedReader(new InputStreamReader(request.getEntity().getContent())).readLine());
            }
            Log.d("Post-Connect", "Connecting...");
            // BasicResponseHandler returns the body as a string and throws HttpResponseException
            // for a status of 300 or above.
            response = httpClient.execute(request, new BasicResponseHandler());
            // Turning the string back into ISO-8859-1 bytes recovers the raw bytes when the
            // handler decoded them as ISO-8859-1, and those bytes are then read as UTF-8.
            response = new String(response.getBytes("ISO-8859-1"),"utf-8");
            Log.d("Post-Connect", "Connect done...");
            Log.d("PostResponse", response);
        } catch (SocketTimeoutException e) {
            Log.d("Post-Faild", "Connect faild...\n"+
            		"URL:"+URL+"\n"+
                    "Parameter:"+new BufferedReader(new InputStreamReader(request.getEntity().getContent())).readLine());
            throw e;
        } catch (HttpHostConnectException e) {
            // Unlike the other catches, a refused host connection is rethrown without logging.
            throw e;
        }catch (HttpResponseException e){
            Log.d("Post-Faild", "Connect faild...\n"+
            		"URL:"+URL+"\n"+
                    "Parameter:"+new BufferedReader(new InputStreamReader(request.getEntity().getContent())).readLine());
            throw e;
        }catch (UnsupportedEncodingException e){
            Log.d("Post-Faild", "Connect faild...\n"+
            		"URL:"+URL+"\n"+
                    "Parameter:"+new BufferedReader(new InputStreamReader(request.getEntity().getContent())).readLine());
            throw e;
        }catch (ClientProtocolException e){
            Log.d("Post-Faild", "Connect faild...\n"+
            		"URL:"+URL+"\n"+
                    "Parameter:"+new BufferedReader(new InputStreamReader(request.getEntity().getContent())).readLine());
            throw e;
        }catch (IllegalStateException e){
            Log.d("Post-Faild", "Connect faild...\n"+
            		"URL:"+URL+"\n"+
                    "Parameter:"+new BufferedReader(new InputStreamReader(request.getEntity().getContent())).readLine());
            throw e;
        }catch (ConnectTimeoutException e){
            Log.d("Post-Faild", "Connect faild...\n"+
            		"URL:"+URL+"\n"+
                    "Parameter:"+new BufferedReader(new InputStreamReader(request.getEntity().getContent())).readLine());
            throw e;
        }
        return response;
    }
    
    /**
     * post请求URL，使用UTF-8编码
     *
     * @param url
     * @param cmd 命令号
     * @param map
     * @return 服务器返回的内容
     * @throws AppException
     */
    public static String httpPost(Context context, String url, String cmd, Map<String, Object> map) throws AppException {
        LogUtil.showLog(TAG, "httpPost: url = " + url, 0);
        mContext = context;
        AppContext ac = (AppContext) context.getApplicationContext();
        StringEntity jsonentity = null;
        String responseBody = null;
        Map<String, Object> params;
        Gson gson = new Gson();
        try {
            // The map from getAppInfo is written into directly; the caller's map goes in last, so
            // its keys, even "cmd", replace same-named app info keys.
            params = ac.getAppInfo();
            params.put("cmd", cmd);
            params.putAll(map);
            Set<String> keys = params.keySet();
            LogUtil.showLog(TAG, "httpPost: params = ", 0);
            for (Object key : keys) {
                LogUtil.showLog(TAG, key + "=" + params.get(key), 0);
            }
            String requestBody = gson.toJson(params);
            LogUtil.showLog(TAG, "requestBody =" + requestBody, 0);
            jsonentity = new StringEntity(requestBody, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException("请求参数封装错误");
        }
        if (!isNetAvailable && !"10021".equals(cmd)) {
            throw new AppException("\u65e0\u7f51\u7edc\u8fde\u63a5", (byte) 16);
        }
        // With RETRY_TIME at 0 the loop runs exactly once.
        for (int i = 0; i < RETRY_TIME + 1; i++) {
            try {
                HttpClient h = getHttpClient();
                HttpPost post = new HttpPost(toServer(url));
                // 设置登录返回的sessionKey
                String sessionKey = ac.getSessionKey();
                // The session key from AppContext travels as the JSESSIONID cookie on every post.
                post.setHeader("Cookie", "JSESSIONID=" + sessionKey);
                post.setHeader("accept-encoding", "gzip,deflate");
                if (jsonentity != null) post.setEntity(jsonentity);
                HttpResponse response = h.execute(post);
                int errorCode = response.getStatusLine().getStatusCode();
                if (errorCode != 200) {
                    LogUtil.showLog(TAG, "网络请求异常，错误码" + errorCode, 0);
                    // The body of a non-200 reply is consumed so its connection goes back to the
                    // pool before the AppException is thrown.
                    if (response.getEntity() != null) response.getEntity().consumeContent();
                    // The AppException thrown here is caught below and rethrown as is by the
                    // AppException branch.
                    throw AppException.httpException(errorCode);
                }
                HttpEntity entity = response.getEntity();
                
                try {
                	InputStream is= entity.getContent();
                	// The reply is always handed to GzipUtil; if that throws, the server's text is
                	// logged line by line and responseBody keeps its null value.
                	responseBody = GzipUtil.decompress(is);
				} catch (Exception e) {
					BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));// 读取服务器的错误
					String result = br.readLine();
					while (result != null) {
						LogUtil.showLog(TAG, "服务器的报错 " + result, 1);
						result = br.readLine();
					}
				}
                LogUtil.showLog(TAG, "responseBody = " + responseBody, 0);
                LogUtil.showLog(TAG, "-----------------------------------------------------------------------", 0);
                LogUtil.showLog(TAG, "-----------------------------------------------------------------------", 0);
                // A successful reply ends the loop.
                break;
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ConnectTimeoutException || e instanceof SocketException || e instanceof UnknownHostException) {
                    // With RETRY_TIME at 0 this condition is i < -1, so no sleep or retry happens
                    // and the exception is converted straight away.
                    if (i < RETRY_TIME - 1) {// 超时重试
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e1) {
                        }
                        if (i >= 0) continue;
                    }
                    if (e instanceof ConnectTimeoutException) {
                        throw AppException.networkException(e);
                    } else {
                        throw AppException.networkException(e);
                    }
                } else if (e instanceof AppException) {
                    throw (AppException) e;
                } else {
                    throw AppException.networkException(e);
                }
            }
        }
        return responseBody;
    }

    /**
     * Posts to url + "/" + cmd with a hand-built JSON body and a gzip-decoded reply; any exception
     * is printed and an empty string is returned instead of being thrown.
     */
    public static String getContactsRequest(Context context, String url, String cmd, Map<String, Object> map) throws AppException {
    	try{
    		AppContext ac = (AppContext) context.getApplicationContext();
    		// The command becomes the last path segment and is also put into the body.
    		url=url+"/"+cmd;
    		
    		URL realURL = new URL(toServer(url));
    		
    		HttpURLConnection urlconn = (HttpURLConnection) realURL.openConnection();
    		
    		urlconn.setRequestProperty("user-agent",
                    "mozilla/4.7 [en] (win98; i)");
    		urlconn.setRequestProperty("X-Forwarded-For", "127.0.0.1");
    		
    		// These 30-second timeouts apply only to this connection, not to the shared
    		// HttpClient's 20-second settings.
    		urlconn.setConnectTimeout(30000);
    		urlconn.setReadTimeout(30000);
    		
    		
    		urlconn.setRequestMethod("POST");
    		urlconn.setUseCaches(false);
    		urlconn.setDoOutput(true);
    		urlconn.setDoInput(true);
    		
    		Map<String, Object> params;
    		
            // As in httpPost, the caller's map is added after "cmd" and overrides same-named keys
            // in the app info map.
            params = ac.getAppInfo();
            params.put("cmd", cmd);
            params.putAll(map);
            Set<String> keys = params.keySet();
            LogUtil.showLog(TAG, "httpPost: params = ", 0);
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            for (Object key : keys) {
            	// Every value is written between quotes through string concatenation, so numbers
            	// and nulls are sent as quoted text and quotes inside values are not escaped.
            	sb.append("\""+key.toString()+"\"");
            	sb.append(":");
            	sb.append("\""+params.get(key)+"\"");
            	sb.append(",");
                LogUtil.showLog(TAG, key + "=" + params.get(key), 0);
                
            }
            sb.append("}");
    		
    		// getBytes() without an argument encodes with the platform default charset.
    		byte[] bypes = sb.toString().getBytes();
    		urlconn.getOutputStream().write(bypes);
    		// The reply is always read as a gzip stream; a reply that is not gzip throws here and
    		// the method returns "".
    		GZIPInputStream gzipStream = new GZIPInputStream(urlconn.getInputStream());
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
            byte[] buffer = new byte[1024];  
            int len = 0;  
            while((len = gzipStream.read(buffer, 0, 1024)) != -1){  
                outStream.write(buffer, 0, len);    
            }  
            byte[] data=outStream.toByteArray();  
            outStream.close();  
            gzipStream.close();
            
            // The decompressed bytes are decoded with the platform default charset.
            String result = new String(data);
    		urlconn.disconnect();
    		
    		LogUtil.showLog(TAG, "responseBody = " + result, 0);
    		LogUtil.showLog(TAG, "-----------------------------------------------------------------------", 0);
    		LogUtil.showLog(TAG, "-----------------------------------------------------------------------", 0);
    		return result;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return "";
    }
    
	/**
	 * 向指定 URL 发送GET方法的请求
	 * 
	 * @param url
	 *            发送请求的URL
	 * @param map
	 *            请求参数
	 * @return URL 所代表远程资源的响应
	 * @throws AppException
	 */
	public static String httpGet(String url, Map<String, Object> map) throws AppException {
		// Parameters are encoded into the query string before the loop, so a retry would reuse the
		// same URL.
		url = makeURL(url, map);
		LogUtil.showLog(TAG, "httpGet: url = " + url, 0);
		String response = "";
		for (int i = 0; i < RETRY_TIME + 1; i++) {
			try {
				HttpClient client = getHttpClient();
				HttpGet get = new HttpGet(toServer(url));
				// Status handling matches httpPost: a non-200 reply has its body consumed and
				// becomes an HttpException.
				HttpResponse httpResponse = client.execute(get);
				int errorCode = httpResponse.getStatusLine().getStatusCode();
				if (errorCode != 200) {
					LogUtil.showLog(TAG, "网络请求异常，错误码" + errorCode, 0);
					if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
					throw AppException.httpException(errorCode);
				}
				// UTF-8 is used only when the reply does not name its own charset.
				response = EntityUtils.toString(httpResponse.getEntity(), URL_ENCODED);
				break;
			} catch (IOException e) {
				// With RETRY_TIME at 0, i < 0 is never true, so an IOException is converted to a
				// network AppException on the first pass.
				if (i < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					if (i >= 0) continue;
				}
				e.printStackTrace();
				// 发生网络异常
				if (e instanceof SocketException || e instanceof ConnectTimeoutException) throw AppException.networkException(e);
				throw AppException.networkException(e);
			} catch (Exception e) {
				// The non-200 AppException thrown inside the try is rethrown as is here.
				if (e instanceof AppException) {
					throw (AppException) e;
				}
				e.printStackTrace();
				throw AppException.networkException(e);
			}
		}
		return response;
	}
	
	
    /**
     * 组装不同平台服务器接收的url格式
     * @param p_url
     * @param params
     * @return
     */
    private static String makeURL(String p_url, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(p_url);
        if (p_url.indexOf("?") < 0) url.append('?');
        // Names are appended as they are and only values are URL-encoded; parameter order follows
        // the map's key set, and a null value becomes the text "null".
        for (String name : params.keySet()) {
            url.append('&');
            url.append(name);
            url.append('=');
            try {
                url.append(URLEncoder.encode(String.valueOf(params.get(name)), URL_ENCODED));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The leading '&' is dropped only where it directly follows '?'.
        return url.toString().replace("?&", "?");
    }

    /**
     * 关闭HttpClient并且释放内存
     */
    public static void shutDownHttpClient() {
        // Shutting down the connection manager closes its pooled connections; clearing the field
        // makes the next getHttpClient build a fresh client.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * 创建HttpClient
     *
     * @return
     */
    private static HttpClient createHttpClient() {

        HttpParams params = new BasicHttpParams();
        // 设置一些基本参数
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // With expect-continue on, a request with a body first sends an "Expect: 100-continue"
        // header and waits for the server before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (Linux; U;Android 2.2.1;en-us;nexus one Build/FRG83)AppleWebKit/533.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

        // 设置从连接池获取连接的超时
        ConnManagerParams.setTimeout(params, TIMEOUT_GET_CONNECTION);

        // 设置连接超时
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);

        // 设置socket超时
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe pooled manager lets several threads share one client, over plain HTTP on
        // port 80 and TLS on port 443.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        return new DefaultHttpClient(conMgr, params);
    }

    /**
     * 解析json数据
     *
     * @param text
     * @param clazz
     * @return
     * @throws AppException
     */
    public static <T extends BaseResponse> T jsonParse(String text, Class<T> clazz) throws AppException {
        // An empty reply gives null rather than an exception, so callers have to check for null.
        if (StringUtil.isEmpty(text)) return null;
        Gson gson = new Gson();
        T resp;
        try {
            resp = gson.fromJson(text, clazz);
        } catch (Exception e) {
            LogUtil.showLog(TAG, "json解析异常:\n" + text, 0);
            e.printStackTrace();
            throw AppException.jsonException(e);
        }
        int code = resp.getResultState();
        // Both SUCCESS and MSG_SUCCESS_BUT_SMS_FAILED count as success; any other state becomes a
        // server AppException carrying the response's state and message.
        if (code != ResultState.SUCCESS && code != ResultState.MSG_SUCCESS_BUT_SMS_FAILED) throw AppException.serverException(resp.getResultState(), resp.getResultMsg());
        return resp;
    }
    /**
     * 上传一个文件
     *
     * @param url
     * @param file
     * @return 服务器返回的内容
     * @throws Exception
     */
    public static String uploadFile(String url, File file) throws Exception {
        LogUtil.showLog(TAG, "httpUpload: url = " + url, 0);
        HttpClient h = getHttpClient();
        HttpPost post = new HttpPost(toServer(url));
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("file", new FileBody(file));
        post.setEntity(entity);
        String responseBody = h.execute(post, new BasicResponseHandler());
        LogUtil.showLog(TAG, "responseBody = " + responseBody, 0);
        LogUtil.showLog(TAG, "-----------------------------------------------------------------------", 0);
        LogUtil.showLog(TAG, "-----------------------------------------------------------------------", 0);
        return responseBody;
    }
}
