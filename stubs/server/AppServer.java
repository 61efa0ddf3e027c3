/*
 * Stand-in for the app's server, which can't be had: a small working HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 that answers NetTask's wire form at /api (req_type, p1 ... pN;
 * multipart with a "file" part for the review upload). It holds users, logins, sign-ups, notices,
 * profiles, titles, reviews (their images saved in a temporary folder) and sent password mails in memory;
 * its fixed data (albums, packages, payment, common info, notices, the app version, a demo user) is
 * appserver.json beside it. An answer is HTTP 200 with JSON, or 400 with {"rmsg": why}.
 * Start: mvn -q compile exec:java [-Dexec.args=PORT] (the pom names this class; JSON is android-all's org.json).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer implements HttpHandler {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** All it holds: the data file's content, and the users, titles, reviews and mails requests add. */
    public final JSONObject data;
    private final HttpServer mServer;
    private final File mImageDir;

    public AppServer(int port) throws Exception {
        data = new JSONObject(new String(readAll(AppServer.class.getResourceAsStream("appserver.json")), StandardCharsets.UTF_8));
        mImageDir = Files.createTempDirectory("appserver").toFile();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/api", this);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new AppServer(port).start();
        System.out.println("AppServer on http://127.0.0.1:" + port + "/api");
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A refused request: answered with a non-200 status and its reason as rmsg. */
    static class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) {
        int status = 200;
        String body;
        try {
            Map<String, String> form = new HashMap<>();
            byte[] file = parse(ex, form);
            List<String> p = new ArrayList<>();
            p.add(form.get("req_type"));
            for (int i = 1; form.containsKey("p" + i); i++) {
                p.add(form.get("p" + i));
            }
            body = answer(p, file).toString();
        } catch (Exception e) {
            status = e instanceof Refused ? 400 : 500;
            body = "{\"rmsg\":" + JSONObject.quote(e instanceof Refused ? e.getMessage() : e.toString()) + "}";
        }
        try {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            System.err.println("AppServer: " + e);
        }
    }

    /** Puts the form fields into form; returns the uploaded file's bytes, if any. */
    private static byte[] parse(HttpExchange ex, Map<String, String> form) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String raw = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        byte[] file = null;
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            for (String part : raw.split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (m.find()) {
                    byte[] value = part.substring(head + 4, part.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
                    if (m.group(1).equals("file")) {
                        file = value;
                    } else {
                        form.put(m.group(1), new String(value, StandardCharsets.UTF_8));
                    }
                }
            }
        } else if (raw.length() > 0) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        return file;
    }

    private JSONObject answer(List<String> p, byte[] file) throws Exception {
        String req = String.valueOf(p.get(0));
        switch (req) {
            case "IN_APP_AUTH_INIT_INFO":
                return new JSONObject()
                        .put("list", new JSONObject().put("album", data.get("album"))
                                .put("package", data.get("package")).put("payment", data.get("payment")))
                        .put("info", new JSONObject().put("common", data.get("common")));
            case "APP_VERSION_INFO":
                return info(data.getJSONObject("version"));
            case "AUTH_LOGIN": {
                JSONObject user = find("id", param(p, 1));
                if (user == null || !user.getString("pw").equals(param(p, 2))) {
                    throw new Refused("아이디 또는 비밀번호가 맞지 않습니다.");
                }
                return login(user, param(p, 3), param(p, 9));
            }
            case "INAPP_AUTH_NEW": {
                JSONObject user = find("auth_id", param(p, 2));
                if (user == null || !user.getString("auth_key").equals(param(p, 3))) {
                    throw new Refused("인증 정보가 맞지 않습니다.");
                }
                return login(user, "", param(p, 10));
            }
            case "NEW_AUTH_JOIN_USER": {
                String id = param(p, 1);
                if (id.isEmpty() || param(p, 2).isEmpty()) {
                    throw new Refused("아이디와 비밀번호를 입력해 주세요.");
                }
                if (find("id", id) != null) {
                    throw new Refused("이미 가입된 아이디입니다.");
                }
                JSONArray users = data.getJSONArray("users");
                int idx = 1;
                for (int i = 0; i < users.length(); i++) {
                    idx = Math.max(idx, users.getJSONObject(i).getInt("user_idx") + 1);
                }
                JSONObject user = new JSONObject().put("user_idx", "" + idx).put("id", id).put("pw", param(p, 2))
                        .put("auth_id", "").put("auth_key", "").put("package_idx", "0").put("package_balance_count", "0")
                        .put("device", param(p, 4)).put("push", param(p, 11)).put("referral", param(p, 12))
                        .put("titles", new JSONArray());
                users.put(user);
                return info(new JSONObject().put("user_idx", "" + idx)).put("rmsg", "회원 가입이 완료되었습니다.");
            }
            case "PROFILE_INFO": {
                JSONObject user = user(param(p, 1));
                return info(new JSONObject().put("package_idx", user.getString("package_idx"))
                        .put("package_balance_count", user.getString("package_balance_count")));
            }
            case "BOARD_NOTI_LIST": {
                JSONArray notices = data.getJSONArray("notices");
                JSONArray list = new JSONArray();
                int from = Integer.parseInt(param(p, 1));
                for (int i = from; i < notices.length() && i < from + Integer.parseInt(param(p, 2)); i++) {
                    list.put(notices.get(i));
                }
                return info(new JSONObject().put("total_count", list.length())).put("list", list);
            }
            case "ADD_TITLE":
                user(param(p, 1)).getJSONArray("titles").put(param(p, 2));
                return new JSONObject().put("rmsg", "제목이 등록되었습니다.");
            case "REVIEW_SEND": {
                JSONObject user = user(param(p, 1));
                if (file == null || file.length == 0) {
                    throw new Refused("이미지가 없습니다.");
                }
                JSONArray reviews = data.getJSONArray("reviews");
                File image = new File(mImageDir, "review" + (reviews.length() + 1) + ".jpg");
                try (FileOutputStream out = new FileOutputStream(image)) {
                    out.write(file);
                }
                reviews.put(new JSONObject().put("review_idx", "" + (reviews.length() + 1))
                        .put("user_idx", user.getString("user_idx")).put("order_idx", param(p, 2))
                        .put("album_idx", param(p, 3)).put("text", URLDecoder.decode(param(p, 4), "utf-8"))
                        .put("image", image.getAbsolutePath()));
                return new JSONObject().put("rmsg", "후기가 등록되었습니다.");
            }
            case "AUTH_FIND_PW": {
                JSONObject user = find("id", param(p, 1));
                if (user == null) {
                    throw new Refused("가입되지 않은 아이디입니다.");
                }
                data.getJSONArray("outbox").put(new JSONObject().put("to", user.getString("id"))
                        .put("text", "비밀번호: " + user.getString("pw")));
                return new JSONObject().put("rmsg", user.getString("id") + " 로 비밀번호를 보냈습니다.");
            }
            default:
                throw new Refused("알 수 없는 요청입니다: " + req);
        }
    }

    private JSONObject login(JSONObject user, String device, String push) throws Exception {
        user.put("device", device).put("push", push);
        return info(new JSONObject().put("user_idx", user.getString("user_idx")));
    }

    private static JSONObject info(JSONObject info) throws Exception {
        return new JSONObject().put("info", info);
    }

    private static String param(List<String> p, int i) {
        return i < p.size() && p.get(i) != null ? p.get(i) : "";
    }

    private JSONObject find(String key, String value) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (!value.isEmpty() && users.getJSONObject(i).getString(key).equals(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject user(String idx) throws Exception {
        JSONObject user = find("user_idx", idx);
        if (user == null) {
            throw new Refused("회원 정보가 없습니다.");
        }
        return user;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }
}
