/*
 * Performs a blocking HTTP request and returns the whole response body as one string. getJson
 * appends the url-encoded params to the query string for GET or writes them as the body for POST.
 * It then reads the response as UTF-8 line by line and returns null after an IOException.
 * urlEncode and the encode helpers build the key=value& form used in both cases.
 */
package net.cybelia.star.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

public class HttpUtils{

    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    public static final String DEF_CHATSET = "UTF-8";
    public static final int DEF_CONN_TIMEOUT = 30000;
    public static final int DEF_READ_TIMEOUT = 30000;
    public static final String USER_AGENT_KEY = "User-agent";
    public static final String USER_AGENT_VALUE = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.66 Safari/537.36";

    public static String getJson(String url) throws Exception{
        return getJson(url, null, null);
    }

    public static String getJson(String url, Map<String, String> params, String method)
            throws Exception{
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try{
            StringBuffer json = new StringBuffer();
            // A null method counts as GET, so the params go into the URL.
            if(method == null || method.equals(METHOD_GET)){
                if(params != null){
                    url = url + "?" + urlEncode(params);
                }
            }
            URL urlGet = new URL(url);
            conn = (HttpURLConnection)urlGet.openConnection();

            // Any method other than GET, e.g. "PUT", is sent as POST, but the params are written
            // to the body only when the method is exactly "POST".
            if(method != null && !method.equals(METHOD_GET)){
                conn.setRequestMethod(METHOD_POST);
                conn.setDoOutput(true);
            } else{
                conn.setRequestMethod(METHOD_GET);
            }

            conn.setRequestProperty(USER_AGENT_KEY, USER_AGENT_VALUE);
            conn.setUseCaches(false);
            conn.setConnectTimeout(DEF_CONN_TIMEOUT);
            conn.setReadTimeout(DEF_READ_TIMEOUT);
            // Redirects are not followed, so a 3xx response is not chased to its target.
            conn.setInstanceFollowRedirects(false);
            conn.connect();

            if(params != null && METHOD_POST.equals(method)){
                try{
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes(urlEncode(params));
                    dos.close();
                } catch(Exception e){
                    e.printStackTrace();
                    throw e;
                }
            }

            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, DEF_CHATSET));

            String strRead = null;
            while((strRead = reader.readLine()) != null){
                json.append(strRead);
            }

            reader.close();
            return json.toString();
        } catch(IOException e){
            e.printStackTrace();
        } finally{
            if(reader != null){
                reader.close();
            }
            if(conn != null){
                conn.disconnect();
            }
        }

        return null;
    }

    public static String urlEncode(Map<String, String> params){
        StringBuilder sb = new StringBuilder();
        for(Entry<String, String> entry : params.entrySet()){
            // For example, {a=1, b=x y} gives "a=1&b=x+y&" with a trailing ampersand; keys are not
            // encoded, and the order follows the map's iteration.
            sb.append(entry.getKey()).append("=")
                    .append(encodeStringToUTF8(entry.getValue())).append("&");
        }
        return sb.toString();
    }

    public static String encodeStringToUTF8(String string){
        return encodeString(string, DEF_CHATSET);
    }

    public static String encodeString(String str, String charset){
        // A null value becomes the empty string; if the charset is unsupported, the raw string is
        // returned unencoded.
        if(str != null){
            try{
                return URLEncoder.encode(str, charset);
            } catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }
        } else{
            return "";
        }
        return str;
    }
}
