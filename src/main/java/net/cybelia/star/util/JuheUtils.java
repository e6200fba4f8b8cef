/*
 * Wraps several remote JSON endpoints as static blocking calls: jokes, character conversion, QQ
 * number evaluation, dream interpretation, and events on this day in history. Each method puts its
 * service's app key and its arguments into a parameter map, sends a GET through HttpUtils to the
 * address returned by url(), and parses a non-empty body with JsonUtils into its data class.
 * Network and parse failures are printed and surface as a null return, so callers must null-check.
 * Android forbids network access on the main thread, so calls must run elsewhere.
 */
package net.cybelia.star.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ConvertData;
import net.cybelia.star.data.DreamDetail;
import net.cybelia.star.data.DreamList;
import net.cybelia.star.data.HistoryEventDetail;
import net.cybelia.star.data.HistoryEventList;
import net.cybelia.star.data.JokeList;
import net.cybelia.star.data.QQData;

public class JuheUtils{
    /**
     * Each key is sent as the key parameter of its service's requests; the dream key and the
     * history key are each shared by two endpoints.
     */
    private static final String APPKEY_QQ = "YOUR_JUHE_QQ_APPKEY";
    private static final String APPKEY_JOKES = "YOUR_JUHE_JOKES_APPKEY";
    private static final String APPKEY_TRANSLATE = "YOUR_JUHE_TRANSLATE_APPKEY";
    private static final String APPKEY_DREAM = "YOUR_JUHE_DREAM_APPKEY";
    private static final String APPKEY_HISTORY_TODAY = "YOUR_JUHE_HISTORY_TODAY_APPKEY";
    /**
     * System property naming the server that stands in for the Juhe hosts, e.g. http://127.0.0.1:8765.
     */
    public static final String SERVER_PROPERTY = "juhe.server";

    /**
     * The Juhe URL, or the same path on the stand-in server when SERVER_PROPERTY is set.
     */
    static String url(String url){
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? url : url.replaceFirst("^http://[^/]+", server);
    }

    public static JokeList queryJokes(int page){
        return queryJokes("http://japi.juhe.cn/joke/content/text.from", page);
    }

    public static JokeList queryJokesWithImage(int page){
        return queryJokes("http://japi.juhe.cn/joke/img/text.from", page);
    }

    /**
     * page is zero-based for callers, and the request sends page + 1, so page 0 asks the service
     * for page 1; the page size comes from Constants.PAGE_SIZE.
     */
    private static JokeList queryJokes(String url, int page){
        JokeList jokes = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", APPKEY_JOKES);
        params.put("pagesize", String.valueOf(Constants.PAGE_SIZE));
        params.put("page", String.valueOf(page + 1));
        String result = null;
        try{
            // Passing METHOD_GET makes HttpUtils append the params to the URL as a query string.
            result = HttpUtils.getJson(url(url), params, HttpUtils.METHOD_GET);
        } catch(Exception e){
            e.printStackTrace();
        }
        // isEmpty treats both a null result from a failed request and an empty body as no data.
        if(!TextUtils.isEmpty(result)){
            // A body that Gson cannot map to JokeList gives null from JsonUtils instead of an
            // exception.
            jokes = (JokeList)JsonUtils.getInstance().toObject(result, JokeList.class);
        }
        return jokes;
    }

    public static ConvertData convertData(String text, int type){
        ConvertData convertData = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", APPKEY_TRANSLATE);
        params.put("type", String.valueOf(type));
        // HttpUtils URL-encodes the text as UTF-8, so any characters can be passed; type is sent
        // as its decimal string unchanged.
        params.put("text", text);
        String result = null;
        try{
            result = HttpUtils.getJson(url("http://japi.juhe.cn/charconvert/change.from"), params,
                    HttpUtils.METHOD_GET);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(result)){
            convertData = (ConvertData)JsonUtils.getInstance().toObject(result, ConvertData.class);
        }
        return convertData;
    }

    public static QQData queryQQ(String qqNumber){
        QQData qqData = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", APPKEY_QQ);
        // The number is sent exactly as given; a null value becomes an empty qq parameter through
        // encodeString.
        params.put("qq", qqNumber);
        String result = null;
        try{
            result = HttpUtils.getJson(url("http://japi.juhe.cn/qqevaluate/qq"), params,
                    HttpUtils.METHOD_GET);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(result)){
            qqData = (QQData)JsonUtils.getInstance().toObject(result, QQData.class);
        }
        return qqData;
    }

    public static DreamList queryDream(String dream){
        DreamList dreamList = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", APPKEY_DREAM);
        params.put("q", dream);
        String result = null;
        try{
            result = HttpUtils.getJson(url("http://v.juhe.cn/dream/query"), params,
                    HttpUtils.METHOD_GET);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(result)){
            dreamList = (DreamList)JsonUtils.getInstance().toObject(result, DreamList.class);
        }
        return dreamList;
    }

    public static DreamDetail queryDreamDetail(String id){
        DreamDetail dreamDetail = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", APPKEY_DREAM);
        // Uses the same key as queryDream, with the id sent as given.
        params.put("id", id);
        String result = null;
        try{
            result = HttpUtils.getJson(url("http://v.juhe.cn/dream/queryid"), params,
                    HttpUtils.METHOD_GET);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(result)){
            dreamDetail = (DreamDetail)JsonUtils.getInstance().toObject(result, DreamDetail.class);
        }
        return dreamDetail;
    }

    public static HistoryEventList queryHistoryEvent(String date){
        HistoryEventList list = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", APPKEY_HISTORY_TODAY);
        // The date string is sent unmodified; its format is left to the caller.
        params.put("date", date);
        String result = null;
        try{
            result = HttpUtils.getJson(url("http://v.juhe.cn/todayOnhistory/queryEvent.php"), params,
                    HttpUtils.METHOD_GET);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(result)){
            list = (HistoryEventList)JsonUtils.getInstance().toObject(result, HistoryEventList.class);
        }
        return list;
    }

    public static HistoryEventDetail queryHistoryDetail(String eventId){
        HistoryEventDetail detail = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", APPKEY_HISTORY_TODAY);
        // The event id is sent under the e_id parameter with the same key as queryHistoryEvent.
        params.put("e_id", eventId);
        String result = null;
        try{
            result = HttpUtils.getJson(url("http://v.juhe.cn/todayOnhistory/queryDetail.php"), params,
                    HttpUtils.METHOD_GET);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(result)){
            detail = (HistoryEventDetail)JsonUtils.getInstance().toObject(result,
                    HistoryEventDetail.class);
        }
        return detail;
    }
}
