// Stand-in for the Juhe web API (todayOnhistory queryEvent/queryDetail, charconvert) and the
// phone-luck page, served on 127.0.0.1. Point the app at it with the system property juhe.server
// (JuheUtils.SERVER_PROPERTY). Start: java -cp <app classes + android-all> juhe.JuheServer [port]
package juhe;

import android.icu.text.Transliterator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JuheServer implements HttpHandler {
    /**
     * The 81 numerology numbers: 1 lucky, 0 unlucky (index 0 = number 1).
     */
    private static final String LUCKY = "101011110010101111001011100010111010101010001011000100001000101010110000000000001";

    private final List<String[]> mEvents = new ArrayList<String[]>();
    private HttpServer mServer;

    /**
     * Starts on the port (0 = any free port) and returns the base URL.
     */
    public static String start(int port) throws IOException {
        JuheServer handler = new JuheServer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                JuheServer.class.getResourceAsStream("/juhe/history_events.txt"), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains("|")) {
                handler.mEvents.add(line.split("\\|"));
            }
        }
        reader.close();
        handler.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handler.mServer.createContext("/", handler);
        handler.mServer.start();
        return "http://127.0.0.1:" + handler.mServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The key parameter is never read here, while the Juhe API answers a missing or wrong key
        // with an error instead of data.
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String body;
        String type = "application/json";
        if (path.endsWith("/queryEvent.php")) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < mEvents.size(); i++) {
                String[] event = mEvents.get(i);
                if (event[0].equals(query.get("date"))) {
                    items.append(items.length() > 0 ? "," : "").append("{\"day\":").append(json(event[0]))
                            .append(",\"date\":").append(json(event[1])).append(",\"title\":").append(json(event[2]))
                            .append(",\"e_id\":\"").append(i + 1).append("\"}");
                }
            }
            body = reply("[" + items + "]");
        } else if (path.endsWith("/queryDetail.php")) {
            String[] event = null;
            try {
                event = mEvents.get(Integer.parseInt(query.get("e_id")) - 1);
            } catch (RuntimeException ex) {
                // unknown id
            }
            // The reply always has no pictures here (picNo "0", empty picUrl), while the real
            // detail answer can list the event's images.
            body = event == null ? "{\"reason\":\"no data\",\"result\":null,\"error_code\":217701}"
                    : reply("[{\"e_id\":" + json(query.get("e_id")) + ",\"title\":" + json(event[2]) + ",\"content\":"
                    + json(event[1] + "，" + event[3]) + ",\"picNo\":\"0\",\"picUrl\":[]}]");
        } else if (path.endsWith("/charconvert/change.from")) {
            body = "{\"reason\":\"success\",\"outstr\":" + json(convert(query.get("text"), query.get("type")))
                    + ",\"error_code\":0}";
        } else if (path.endsWith("/phone/luck")) {
            type = "text/html";
            body = phoneLuck(query.get("mobile"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * type 0: to simplified, 1: to traditional, 2: "Martian" text (traditional plus leet letters).
     */
    static String convert(String text, String type) {
        if (text == null) {
            return "";
        }
        if ("0".equals(type)) {
            return Transliterator.getInstance("Hant-Hans").transliterate(text);
        }
        String out = Transliterator.getInstance("Hans-Hant").transliterate(text);
        if ("2".equals(type)) {
            String from = "aAeEiIoOsStTbBgG", to = "4433110055778899";
            StringBuilder leet = new StringBuilder();
            for (char c : out.toCharArray()) {
                int i = from.indexOf(c);
                leet.append(i < 0 ? c : to.charAt(i));
            }
            out = leet.toString();
        }
        return out;
    }

    /**
     * The last four digits modulo 80 (0 counts as 80) give one of the 81 numerology numbers.
     */
    static String phoneLuck(String mobile) {
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return "<html><body><p>号码格式错误</p></body></html>";
        }
        int number = Integer.parseInt(mobile.substring(7)) % 80;
        if (number == 0) {
            number = 80;
        }
        boolean lucky = LUCKY.charAt(number - 1) == '1';
        return "<html><body><div class=\"result\"><ul ><li class=\"clear \"><h5>手机号码：</h5>" + mobile
                + "</li><li class=\"clear \"><h5>数理：</h5><label>" + number + "</label>（尾号四位 "
                + mobile.substring(7) + " 除以80的余数）</li><li class=\"clear \"><h5>吉凶：</h5><label>"
                + (lucky ? "吉" : "凶") + "</label></li><li class=\"clear \"><h5>解读：</h5>"
                + (lucky ? "数理吉祥，诸事顺遂，宜积极进取。" : "数理欠佳，凡事宜稳，谨慎行事可化险为夷。")
                + "</li></ul></div></body></html>";
    }

    private static String reply(String result) {
        return "{\"reason\":\"success\",\"result\":" + result + ",\"error_code\":0}";
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
