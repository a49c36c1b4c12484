// Stand-in for the newim server at http://chat.example/IMserver/IMserver (newim.Protocol.serverUrl).
// Keeps users, sessions, friend lists, friend requests and queued messages in memory and answers
// the packets newim sends (login 1000, register 1020, search 1380, add 1340, answer 1360,
// message 1882, details 1620, delete 1321, poll 1) in the wire format the client reads.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ImServer implements HttpHandler {
    // the client polls at least once a minute, so a user silent longer than this is offline
    static final long ONLINE_MS = 90000;

    static class User {
        long id, lastSeen;
        String nick, password;
        int gender, age;
        List<Long> friends = new ArrayList<>();
        Set<Long> requestsFrom = new HashSet<>();
        List<byte[]> queue = new ArrayList<>();
        Map<Long, Integer> shown = new HashMap<>(); // friend -> group last sent to the client
    }

    static class Buf extends ByteArrayOutputStream {
        Buf b(int v) { write(v); return this; }
        Buf i(long v) { for (int s = 24; s >= 0; s -= 8) write((int) (v >> s)); return this; }
        Buf s(String t) { byte[] x = t.getBytes(StandardCharsets.UTF_16LE); write(x.length); write(x, 0, x.length); return this; }
    }

    static class In {
        byte[] d; int p;
        In(byte[] d, int p) { this.d = d; this.p = p; }
        int b() { return d[p++] & 0xFF; }
        long i() { long v = 0; for (int k = 0; k < 4; k++) v = v << 8 | b(); return v; }
        byte[] raw() { int n = b(); p += n; return Arrays.copyOfRange(d, p - n, p); }
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, User> sessions = new HashMap<>();
    final Random random = new Random();
    long nextId = 10001;
    int seq = 0;

    public ImServer() {
    }

    public void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        try {
            byte[] req = Servers.body(ex);
            synchronized (this) { reply = answer(req); }
        } catch (RuntimeException e) {
            reply = null;
        }
        ex.sendResponseHeaders(reply == null ? 400 : 200, reply == null || reply.length == 0 ? -1 : reply.length);
        if (reply != null && reply.length > 0) ex.getResponseBody().write(reply);
        ex.close();
    }

    byte[] packet(long toUser, int type, Buf body) {
        Buf p = new Buf();
        int n = 18 + body.size();
        p.b(n >> 8).b(n).b(1).b(0).i(++seq).i(0).i(toUser).b(type >> 8).b(type);
        p.write(body.toByteArray(), 0, body.size());
        return p.toByteArray();
    }

    boolean online(User u) {
        return System.currentTimeMillis() - u.lastSeen < ONLINE_MS;
    }

    // 1310 with the friends whose group differs from what the client was last sent (all when full)
    byte[] friendList(User u, boolean full) {
        Buf body = new Buf();
        int count = 0;
        for (Long f : u.friends) {
            User g = users.get(f);
            int group = online(g) ? 1 : 0;
            if (full || !Integer.valueOf(group).equals(u.shown.get(f))) {
                body.i(f).s(g.nick).b(group);
                u.shown.put(f, group);
                count++;
            }
        }
        if (count == 0 && !full) return new byte[0];
        Buf all = new Buf().b(count);
        all.write(body.toByteArray(), 0, body.size());
        return packet(u.id, 1310, all);
    }

    static byte[] join(byte[]... parts) {
        Buf b = new Buf();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }

    byte[] answer(byte[] p) {
        int type = (p[16] & 0xFF) << 8 | (p[17] & 0xFF);
        In in = new In(p, 18);
        long to = new In(p, 12).i();
        if (type == 1020) { // register: nick, password, phone, gender, age
            User u = new User();
            u.nick = new String(in.raw(), StandardCharsets.UTF_16LE);
            u.password = new String(in.raw(), StandardCharsets.UTF_8);
            in.raw();
            u.gender = in.b();
            u.age = in.b();
            if (u.nick.isEmpty() || u.password.isEmpty()) return packet(0, 70, new Buf().b(1));
            u.id = nextId++;
            users.put(u.id, u);
            return packet(0, 70, new Buf().b(0).i(u.id));
        }
        if (type == 1000) { // login: toUser is the SE number
            User u = users.get(to);
            String pw = new String(in.raw(), StandardCharsets.UTF_8);
            if (u == null) return packet(0, 90, new Buf().b(1));
            if (!u.password.equals(pw)) return packet(0, 90, new Buf().b(2));
            long s;
            do s = random.nextInt(0x7fffffff) + 1L; while (sessions.containsKey(s));
            sessions.put(s, u);
            u.lastSeen = System.currentTimeMillis();
            u.shown.clear();
            return join(packet(s, 90, new Buf().b(0)), friendList(u, true));
        }
        User me = sessions.get(to);
        if (me == null) return null;
        me.lastSeen = System.currentTimeMillis();
        if (type == 1) { // poll: friend state changes, then everything queued
            byte[] r = friendList(me, false);
            for (byte[] q : me.queue) r = join(r, q);
            me.queue.clear();
            return r;
        }
        if (type == 1380) { // search: gender (100 any), min age, max age, SE number (0 any)
            int g = in.b(), min = in.b(), max = in.b();
            long se = in.i();
            for (User u : users.values()) {
                if (u != me && (se == 0 || u.id == se) && u.age >= min && u.age <= max && (g == 100 || u.gender == g))
                    return packet(to, 1390, new Buf().b(0).i(u.id).s(u.nick).b(u.gender).b(u.age));
            }
            return packet(to, 1390, new Buf().b(1));
        }
        if (type == 1340) { // add friend: target, reason
            User t = users.get(in.i());
            String reason = new String(in.raw(), StandardCharsets.UTF_16LE);
            if (t == null || t == me) return packet(to, 1341, new Buf().b(1));
            t.requestsFrom.add(me.id);
            t.queue.add(packet(t.id, 1350, new Buf().i(me.id).s(reason)));
            return packet(to, 1341, new Buf().b(0));
        }
        if (type == 1360) { // answer a request: asker, 0 agree / 1 refuse, text
            User a = users.get(in.i());
            int refuse = in.b();
            String text = new String(in.raw(), StandardCharsets.UTF_16LE);
            if (a == null || !me.requestsFrom.remove(a.id)) return packet(to, 1361, new Buf().b(1));
            if (refuse == 0) {
                if (!me.friends.contains(a.id)) me.friends.add(a.id);
                if (!a.friends.contains(me.id)) a.friends.add(me.id);
            }
            a.queue.add(packet(a.id, 1370, new Buf().i(me.id).b(refuse).s(text)));
            return join(friendList(me, false), packet(to, 1361, new Buf().b(0)));
        }
        if (type == 1882) { // message: receiver, 0, text
            User t = users.get(in.i());
            in.b();
            String text = new String(in.raw(), StandardCharsets.UTF_16LE);
            if (t == null) return packet(to, 1892, new Buf().b(1));
            Calendar c = Calendar.getInstance();
            int y = c.get(Calendar.YEAR);
            t.queue.add(packet(t.id, 220, new Buf().i(me.id).b(y >> 8).b(y).b(c.get(Calendar.MONTH) + 1)
                    .b(c.get(Calendar.DAY_OF_MONTH)).b(c.get(Calendar.HOUR_OF_DAY)).b(c.get(Calendar.MINUTE)).b(0).s(text)));
            return packet(to, 1892, new Buf().b(0));
        }
        if (type == 1620) { // details of a user
            User t = users.get(in.i());
            return t == null ? null : packet(to, 1630, new Buf().s(t.nick).b(t.gender).b(t.age));
        }
        if (type == 1321) { // delete a friend from my list
            long id = in.i();
            me.shown.remove(id);
            return packet(to, 1322, new Buf().b(me.friends.remove(Long.valueOf(id)) ? 0 : 1));
        }
        return null;
    }
}
