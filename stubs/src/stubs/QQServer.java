// Stand-in for the chat server of QQ.cpMIDlet.KQQMIDlet at http://chat.example:21001 (KQQMIDlet.serverUrl),
// reached through the proxy setting. Keeps the users of stubs/qqserver.txt in memory (password, nickname,
// face, friend and stranger lists, status, online state) and answers the POSTed "VER=1.2&CMD=..&SEQ=..&UIN=.."
// requests in the key=value&... form the client parses. LC (the licence code) is not looked at.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class QQServer implements HttpHandler {
    static class User {
        long uin;
        String pw, nick;
        int face, age, sex, pv;
        int status = 20; // 10 online, 20 offline, 30 away, 40 invisible
        boolean online;
        Vector<Long> friends = new Vector<>(), strangers = new Vector<>();
        Vector<String> queue = new Vector<>(); // messages waiting for GetMsgEx
    }

    final Map<Long, User> users = new TreeMap<>();

    public QQServer() {
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("qqserver.data", "stubs/qqserver.txt")), StandardCharsets.UTF_8)) {
                String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty() || words[0].startsWith("#")) continue;
                Map<String, String> kv = new HashMap<>();
                for (int i = 1; i < words.length; i++) kv.put(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
                User u = new User();
                u.uin = Long.parseLong(words[0]);
                u.pw = kv.getOrDefault("pw", "");
                u.nick = kv.getOrDefault("nick", "");
                u.face = Integer.parseInt(kv.getOrDefault("face", "0"));
                u.age = Integer.parseInt(kv.getOrDefault("age", "20"));
                u.sex = Integer.parseInt(kv.getOrDefault("sex", "0"));
                u.pv = Integer.parseInt(kv.getOrDefault("pv", "0"));
                u.status = Integer.parseInt(kv.getOrDefault("st", "20"));
                u.online = u.status != 20;
                for (String f : kv.getOrDefault("friends", "").split(",")) if (!f.isEmpty()) u.friends.add(Long.parseLong(f));
                for (String f : kv.getOrDefault("strangers", "").split(",")) if (!f.isEmpty()) u.strangers.add(Long.parseLong(f));
                users.put(u.uin, u);
            }
        } catch (IOException e) {
            System.out.println("QQServer: no user file: " + e);
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        String body = new String(Servers.body(ex), StandardCharsets.UTF_8);
        String reply;
        synchronized (this) {
            reply = answer(body);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    String answer(String body) {
        Map<String, String> req = new HashMap<>();
        int mg = body.indexOf("&MG="); // MG is last and may hold '&'
        if (mg >= 0) {
            req.put("MG", body.substring(mg + 4));
            body = body.substring(0, mg);
        }
        for (String p : body.split("&")) if (p.indexOf('=') > 0) req.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        String cmd = get(req, "CMD");
        User me = user(get(req, "UIN"));
        if (!cmd.equals("Login") && (me == null || !me.online)) return "CMD=" + cmd + "&RES=1";
        return answer(cmd, req, me);
    }

    // one case a command; me is the user named by UIN (logged in, except for Login)
    String answer(String cmd, Map<String, String> req, User me) {
        switch (cmd) {
            case "Login": return login(req, me);
            case "List": return list(req, me);
            case "Query_Stat": return queryStat(req, me);
            case "Logout": return logout(req, me);
            // qqmsg commands
            case "GetMsgEx": return getMsg(req, me);
            case "CLTMSG": return sendMsg(req, me);
            case "GetInfo": return getInfo(req, me);
            case "AddToList": return addToList(req, me);
            case "Ack_AddToList": return ackAddToList(req, me);
            case "DelFromList": return delFromList(req, me);
            case "Finger": return finger(req, me);
            case "Change_Stat": return changeStat(req, me);
            default: return "CMD=" + cmd + "&RES=1";
        }
    }

    String login(Map<String, String> req, User me) {
        if (!get(req, "M5").equals("1")) return "CMD=Login&RES=1";
        if (me == null) return "CMD=Login&RES=5";
        if (!md5(me.pw).equalsIgnoreCase(get(req, "PS"))) return "CMD=Login&RES=0&RS=1&RA=密码错误";
        me.online = true;
        me.status = 10;
        return "CMD=Login&RES=0&RS=0&UIN=" + me.uin + "&NK=" + me.nick + "&FC=" + me.face + "&ST=10";
    }

    // TN entries from index UN of the friends, then the strangers
    String list(Map<String, String> req, User me) {
        Vector<Long> all = new Vector<>(me.friends);
        all.addAll(me.strangers);
        StringBuilder un = new StringBuilder(), nk = new StringBuilder(), fc = new StringBuilder(), st = new StringBuilder(), tp = new StringBuilder();
        int n = 0, start = number(get(req, "UN")), max = number(get(req, "TN"));
        for (int i = start; i < all.size() && n < max; i++) {
            User u = users.get(all.get(i));
            if (u == null) continue;
            String sep = n++ == 0 ? "" : ",";
            un.append(sep).append(u.uin);
            nk.append(sep).append(u.nick);
            fc.append(sep).append(u.face);
            st.append(sep).append(seen(u));
            tp.append(sep).append(i < me.friends.size() ? 1 : 2);
        }
        return "CMD=List&RES=0&CN=" + n + "&UN=" + un + "&NK=" + nk + "&FC=" + fc + "&ST=" + st + "&TP=" + tp;
    }

    // the friends and strangers not seen as offline, at most TN
    String queryStat(Map<String, String> req, User me) {
        Vector<Long> all = new Vector<>(me.friends);
        all.addAll(me.strangers);
        StringBuilder un = new StringBuilder(), st = new StringBuilder();
        int n = 0, max = number(get(req, "TN"));
        for (Long uin : all) {
            User u = users.get(uin);
            if (u == null || seen(u) == 20 || n >= max) continue;
            String sep = n++ == 0 ? "" : ",";
            un.append(sep).append(u.uin);
            st.append(sep).append(seen(u));
        }
        return "CMD=Query_Stat&RES=0&CN=" + n + "&UN=" + un + "&ST=" + st;
    }

    String logout(Map<String, String> req, User me) {
        me.online = false;
        me.status = 20;
        return "CMD=Logout&RES=0";
    }

    // friend requests waiting for Ack_AddToList: code -> "asker>target"
    final Map<String, String> requests = new HashMap<>();
    int nextCode = 1;

    // the oldest queued message ("MT=..&UN=..&CD=..&MG=.."), CN counts it and those behind it
    String getMsg(Map<String, String> req, User me) {
        int n = me.queue.size();
        return "CMD=GetMsgEx&RES=0&CN=" + n + (n == 0 ? "" : "&" + me.queue.remove(0));
    }

    // MT 0 chat text, 1 friend request (CD its code), 2 request accepted, 3 request rejected
    static void post(User to, int type, long from, String code, String text) {
        to.queue.add("MT=" + type + "&UN=" + from + "&CD=" + code + "&MG=" + text);
    }

    String sendMsg(Map<String, String> req, User me) {
        User to = user(get(req, "UN"));
        if (to == null) return "CMD=CLTMSG&RES=1";
        // a sender in neither of to's lists becomes one of its strangers
        if (!to.friends.contains(me.uin) && !to.strangers.contains(me.uin)) to.strangers.add(me.uin);
        post(to, 0, me.uin, "0", get(req, "MG"));
        return "CMD=CLTMSG&RES=0";
    }

    String getInfo(Map<String, String> req, User me) {
        User u = user(get(req, "UN"));
        if (u == null) return "CMD=GetInfo&RES=1";
        return "CMD=GetInfo&RES=0&UN=" + u.uin + "&NK=" + u.nick + "&AG=" + u.age + "&SX=" + u.sex + "&PV=" + u.pv;
    }

    // RS 0: the request is queued for UN; RS 2: UN is already a friend
    String addToList(Map<String, String> req, User me) {
        User to = user(get(req, "UN"));
        if (to == null || to == me) return "CMD=AddToList&RES=1";
        if (me.friends.contains(to.uin)) return "CMD=AddToList&RES=0&RS=2";
        String code = "" + nextCode++;
        requests.put(code, me.uin + ">" + to.uin);
        post(to, 1, me.uin, code, "");
        return "CMD=AddToList&RES=0&RS=0";
    }

    // me answers the request CD of UN: RS 0 agree (both lists gain the other), 1 reject
    String ackAddToList(Map<String, String> req, User me) {
        User asker = user(get(req, "UN"));
        String rs = get(req, "RS");
        if (asker == null || !(asker.uin + ">" + me.uin).equals(requests.remove(get(req, "CD")))) return "CMD=Ack_AddToList&RES=1";
        if (rs.equals("0")) {
            befriend(asker, me.uin);
            befriend(me, asker.uin);
        }
        post(asker, rs.equals("0") ? 2 : 3, me.uin, get(req, "CD"), "");
        return "CMD=Ack_AddToList&RES=0&RS=" + rs;
    }

    static void befriend(User u, long uin) {
        u.strangers.remove(uin);
        if (!u.friends.contains(uin)) u.friends.add(uin);
    }

    String delFromList(Map<String, String> req, User me) {
        Long uin = (long) number(get(req, "UN"));
        me.friends.remove(uin);
        me.strangers.remove(uin);
        return "CMD=DelFromList&SEQ=" + get(req, "SEQ") + "&RES=0";
    }

    // AG age range (0 under 20, 1 20-29, 2 30-39, 3 40 up), SX sex, PV province; at most 10, not me
    String finger(Map<String, String> req, User me) {
        StringBuilder found = new StringBuilder();
        int n = 0;
        for (User u : users.values()) {
            int range = u.age < 20 ? 0 : u.age < 40 ? u.age / 10 - 1 : 3;
            if (u == me || n == 10 || range != number(get(req, "AG")) || u.sex != number(get(req, "SX")) || u.pv != number(get(req, "PV"))) continue;
            found.append("&UN" + n + "=" + u.uin + "&NK" + n + "=" + u.nick);
            n++;
        }
        return "CMD=Finger&RES=0&CN=" + n + found;
    }

    String changeStat(Map<String, String> req, User me) {
        me.status = number(get(req, "ST"));
        return "CMD=Change_Stat&RES=0&ST=" + me.status;
    }

    // status as the others see it: invisible and offline users show as offline
    int seen(User u) {
        return !u.online || u.status == 40 ? 20 : u.status;
    }

    User user(String uin) {
        try {
            return users.get(Long.parseLong(uin));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String get(Map<String, String> req, String key) {
        return req.getOrDefault(key, "");
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
