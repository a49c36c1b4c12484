/*
 * Stand-in for the TomQQ (无限情缘) server that com.telmerex.TomQQ posts its packets to (its SERVERURL
 * setting, e.g. http://127.0.0.1:PORT/tom). Speaks the client's framing and keeps members, sessions,
 * friendships, blacklists, queued messages, chat history, photos (PNGs drawn here), products and texts
 * in memory, starting from the data file stubs/tomserver.txt (system property tomserver.data).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class TomServer implements HttpHandler {
    static final int PAGE = 4, HISTORY_PAGE = 5;
    static final String[] SEX = {"未填", "男", "女"};
    static final String[] PROVINCE = {"未选", "北京", "天津", "上海", "重庆", "河北", "河南", "黑龙江", "吉林", "辽宁", "山东", "内蒙古", "江苏", "安徽", "山西", "陕西", "甘肃", "浙江", "江西", "湖北", "湖南", "贵州", "四川", "云南", "新疆", "宁夏", "青海", "西藏", "广西", "广东", "福建", "海南", "台湾", "香港", "澳门", "美国", "加拿大", "澳大利亚", "欧洲", "其它国家"};
    static final String[] GOAL = {"都可以", "趣味相投", "学习互助", "同乡会", "纯友谊", "玩伴", "找笔友", "爱情"};
    static final String[] SHAPE = {"未选", "匀称", "苗条", "丰满", "偏胖", "精瘦", "健壮", "魁梧"};

    public static class Member {
        public int id, sex, height, shape, province, city, goal, secStatus;
        public String account, password, nick, birth, intro;
        public boolean online;
        public List<Integer> friends = new ArrayList<>(), black = new ArrayList<>();
        public List<Msg> queue = new ArrayList<>();
    }

    public static class Msg {
        public int type, from, to;
        public String time, text;

        Msg(int type, int from, int to, String time, String text) {
            this.type = type; this.from = from; this.to = to; this.time = time; this.text = text;
        }
    }

    static class Photo {
        int id, owner, rgb;
        String title;
    }

    static class Product {
        int major, minor, rgb = -1;
        String title, number, smsText, unit, detail;
    }

    public final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<Integer, Photo> photos = new LinkedHashMap<>();
    final List<Product> products = new ArrayList<>();
    final Map<Integer, String> texts = new HashMap<>();
    final List<Msg> history = new ArrayList<>();
    final Set<Integer> sessions = new HashSet<>();
    final Random random = new Random();

    /** Writes the reply fields: bytes, big-endian numbers, strings as [short byte count][UTF-16LE]. */
    public static class Out extends ByteArrayOutputStream {
        public Out b(int v) { write(v); return this; }
        public Out s(int v) { write(v >> 8); write(v); return this; }
        public Out i(int v) { s(v >> 16); return s(v); }
        public Out raw(byte[] v) { write(v, 0, v.length); return this; }
        public Out str(String v) { byte[] t = v.getBytes(StandardCharsets.UTF_16LE); s(t.length); return raw(t); }
        Out head(Member m) { return i(m.id).b(m.sex); }
        Out user(Member m) { return head(m).b(1).i(m.id).s(0).i(0); }
        Out entry(Member m) { return user(m).str(m.nick); }
        Out message(Msg m) { return i(m.from).raw(m.time.getBytes(StandardCharsets.US_ASCII)).str(m.text); }
    }

    /** Reads the request body the way the client's builders wrote it. */
    public static class In extends DataInputStream {
        In(byte[] body) { super(new ByteArrayInputStream(body)); }
        public int b() throws IOException { return readByte(); }
        public int s() throws IOException { return readShort(); }
        public int i() throws IOException { return readInt(); }
        public String str() throws IOException { byte[] t = new byte[readShort()]; readFully(t); return new String(t, StandardCharsets.UTF_16LE); }
        public String date8() throws IOException { byte[] t = new byte[8]; readFully(t); return new String(t, StandardCharsets.US_ASCII); }
    }

    public TomServer() {
        String file = System.getProperty("tomserver.data", "stubs/tomserver.txt");
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.replace("\\n", "\n").split("\\|", -1);
                switch (f[0]) {
                    case "member": {
                        Member m = new Member();
                        m.id = n(f[1]); m.account = f[2]; m.password = f[3]; m.nick = f[4]; m.sex = n(f[5]);
                        m.birth = f[6]; m.height = n(f[7]); m.shape = n(f[8]); m.province = n(f[9]); m.city = n(f[10]);
                        m.goal = n(f[11]); m.online = f[12].equals("1"); m.secStatus = n(f[13]); m.intro = f[14];
                        members.put(m.id, m);
                        break;
                    }
                    case "friend": members.get(n(f[1])).friends.add(n(f[2])); break;
                    case "black": members.get(n(f[1])).black.add(n(f[2])); break;
                    case "photo": {
                        Photo p = new Photo();
                        p.id = n(f[1]); p.owner = n(f[2]); p.title = f[3]; p.rgb = Integer.parseInt(f[4], 16);
                        photos.put(p.id, p);
                        break;
                    }
                    case "msg": push(members.get(n(f[2])), 24, n(f[1]), f[4], f[3]); break;
                    case "hist": history.add(new Msg(24, n(f[1]), n(f[2]), f[3], f[4])); break;
                    case "sys": push(members.get(n(f[1])), 98, 0, f[3], f[2]); break;
                    case "product": {
                        Product p = new Product();
                        p.major = n(f[1]); p.minor = n(f[2]); p.title = f[3]; p.number = f[4]; p.smsText = f[5];
                        p.unit = f[6]; p.detail = f[7];
                        if (!f[8].isEmpty()) p.rgb = Integer.parseInt(f[8], 16);
                        products.add(p);
                        break;
                    }
                    case "text": texts.put(n(f[1]), f[2]); break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("TomServer: cannot read " + file, e);
        }
    }

    static int n(String s) { return Integer.parseInt(s.trim()); }

    static String now() { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); }

    int age(Member m) { return Calendar.getInstance().get(Calendar.YEAR) - n(m.birth.substring(0, 4)); }

    Photo photoOf(Member m) {
        for (Photo p : photos.values()) if (p.owner == m.id) return p;
        return null;
    }

    /** Queues a push for the member's poll: 24 a member's message (also kept for the history), 98 a system message. */
    public void push(Member to, int type, int from, String text) { push(to, type, from, text, now()); }

    void push(Member to, int type, int from, String text, String time) {
        if (to == null) return;
        boolean friend = to.friends.contains(from);
        if (type == 24 && (to.black.contains(from) || to.secStatus == 2 || to.secStatus == 1 && !friend)) return;
        Msg m = new Msg(type, from, to.id, time, text);
        to.queue.add(m);
        if (type == 24) history.add(m);
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        byte[] req = Servers.body(ex);
        byte[] r;
        try {
            r = answer(req);
        } catch (Exception e) {
            e.printStackTrace();
            r = null;
        }
        if (r == null) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        Out o = new Out().s(0xFDFD).i(r.length).raw(r);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, o.size());
        OutputStream os = ex.getResponseBody();
        os.write(o.toByteArray());
        os.close();
    }

    /** R: the request's header from offset 6, the reply type, [short body length + 1], the body, 0xFD. */
    public static byte[] reply(byte[] req, int type, Out body) {
        Out r = new Out();
        r.write(req, 6, 22);
        byte[] b = body.toByteArray();
        return r.b(type).s(b.length + 1).raw(b).b(0xFD).toByteArray();
    }

    static Out ok() { return new Out().b(0).str(""); }

    static Out fail(int code, String msg) { return new Out().b(code).str(msg); }

    byte[] answer(byte[] req) throws IOException {
        if (req.length < 32 || (req[0] & 0xFF) != 0xFD || (req[1] & 0xFF) != 0xFD) return null;
        int cmd = req[28] & 0xFF;
        int session = (req[26] & 0xFF) << 8 | req[27] & 0xFF;
        byte[] body = new byte[req.length - 32];
        System.arraycopy(req, 31, body, 0, body.length);
        In in = new In(body);
        if (cmd == 0 && body[0] == 2) {
            in.b();
            Member me = members.get(in.i());
            if (sessions.contains(session) && me != null && !me.queue.isEmpty()) {
                Msg m = me.queue.remove(0);
                if (m.type == 24) {
                    Out o = new Out().i(m.from).i(m.to).b(me.friends.contains(m.from) ? 1 : 0);
                    return reply(req, 24, o.raw(m.time.getBytes(StandardCharsets.US_ASCII)).str(m.text));
                }
                return reply(req, 98, ok().b(1).message(m));
            }
        }
        if (cmd == 0 && body[0] == 1 || cmd != 3 && !sessions.contains(session)) {
            int s;
            do s = 1 + random.nextInt(0x7FFE); while (sessions.contains(s));
            sessions.add(s);
            return reply(req, 0, new Out().b(1).s(1).s(s));
        }
        if (cmd == 0) return reply(req, 0, new Out().b(3));
        if (cmd == 2) {
            in.i();
            String account = in.str(), password = in.str();
            if (account.equals("0")) return reply(req, 2, ok().i(0).s(0).b(0).b(0));
            for (Member m : members.values()) {
                if (m.account.equals(account)) {
                    if (!m.password.equals(password)) return reply(req, 2, fail(1, "密码错误，请重新登录。"));
                    m.online = true;
                    return reply(req, 2, ok().i(m.id).s(0).b(0).b(0));
                }
            }
            return reply(req, 2, fail(2, "该帐号不存在。"));
        }
        Member me = members.get(in.i());
        return answer(cmd, in, me, req);
    }

    /** One case per command; in is past the leading user id, me is null for a guest. */
    public byte[] answer(int cmd, In in, Member me, byte[] req) throws IOException {
        switch (cmd) {
            case 0x03:
                if (me != null) me.online = false;
                return reply(req, 0, new Out().b(3));
            case 0x09: {
                List<Msg> waiting = new ArrayList<>();
                for (Msg m : me.queue) if (m.type == 24) waiting.add(m);
                me.queue.removeAll(waiting);
                Out o = ok().b(waiting.size());
                for (Msg m : waiting) o.message(m);
                return reply(req, 9, o);
            }
            case 0x0F: {
                Out o = ok().s(me.friends.size());
                for (int f : me.friends) o.entry(members.get(f));
                return reply(req, 15, o);
            }
            case 0x10: {
                int t = in.i();
                me.friends.remove((Integer) t);
                if (!me.black.contains(t)) me.black.add(t);
                return reply(req, 16, fail(0, "已将" + members.get(t).nick + "加入黑名单。"));
            }
            case 0x11: {
                int t = in.i();
                me.friends.remove((Integer) t);
                return reply(req, 17, fail(0, "已将" + members.get(t).nick + "从好友列表中删除。"));
            }
            case 0x12: {
                Member t = members.get(in.i());
                if (t == me) return reply(req, 18, fail(1, "不能加自己为好友。"));
                if (me.friends.contains(t.id)) return reply(req, 18, fail(2, t.nick + "已经是您的好友。"));
                me.friends.add(t.id);
                me.black.remove((Integer) t.id);
                push(t, 98, 0, me.nick + "(" + me.id + ")加您为好友了。");
                return reply(req, 18, ok().entry(t));
            }
            case 0x18: {
                Member to = members.get(in.i());
                in.b();
                push(to, 24, me.id, in.str());
                return reply(req, 0, new Out().b(3));
            }
            case 0x21:
            case 0x22:
            case 0x37: {
                int type = in.b(), page = Math.max(1, in.s());
                List<Member> found = new ArrayList<>();
                Map<Integer, Object> cond = cmd == 0x22 ? new HashMap<>() : conditions(in);
                for (Member m : members.values()) {
                    if (m != me && (cmd != 0x22 || recommended(type, me, m)) && matches(m, cond)) found.add(m);
                }
                if (cmd == 0x22 && type >= 2) java.util.Collections.reverse(found);
                if (cmd == 0x37) return photoPage(req, found, page);
                if (found.isEmpty()) return reply(req, cmd, fail(1, "没有找到符合条件的会员。"));
                int total = (found.size() + PAGE - 1) / PAGE;
                page = Math.min(page, total);
                List<Member> shown = found.subList((page - 1) * PAGE, Math.min(found.size(), page * PAGE));
                Out o = ok().s(total).s(page).b(shown.size());
                for (Member m : shown) {
                    o.head(m).str(m.nick).str(SEX[m.sex] + " " + age(m) + "岁 " + PROVINCE[m.province]);
                }
                return reply(req, cmd, o);
            }
            case 0x24: {
                int other = in.i(), page = Math.max(1, in.s());
                List<Msg> talk = new ArrayList<>();
                for (Msg m : history) {
                    if (m.from == me.id && m.to == other || m.from == other && m.to == me.id) talk.add(0, m);
                }
                if (talk.isEmpty()) return reply(req, 36, fail(1, "没有聊天纪录。"));
                int total = (talk.size() + HISTORY_PAGE - 1) / HISTORY_PAGE;
                page = Math.min(page, total);
                List<Msg> shown = talk.subList((page - 1) * HISTORY_PAGE, Math.min(talk.size(), page * HISTORY_PAGE));
                Out o = ok().s(total).s(page).b(shown.size());
                for (Msg m : shown) o.message(m);
                return reply(req, 36, o);
            }
            case 0x31:
                return reply(req, 49, ok().b(me.sex).raw(me.birth.getBytes(StandardCharsets.US_ASCII)).b(me.height)
                        .b(me.shape).b(me.province).b(me.city).b(me.goal).str(me.nick).str(me.intro));
            case 0x33:
                return reply(req, 51, ok().b(me.secStatus));
            case 0x32: {
                // Profile save: [byte count] then [byte code][value], codes in the order of reply 49.
                int count = in.b();
                for (int k = 0; k < count; k++) {
                    switch (in.b()) {
                        case 0: me.sex = in.b(); break;
                        case 1: me.birth = in.date8(); break;
                        case 2: me.height = in.b() & 0xFF; break;
                        case 3: me.shape = in.b(); break;
                        case 4: me.province = in.b(); break;
                        case 5: me.city = in.b(); break;
                        case 6: me.goal = in.b(); break;
                        case 7: me.nick = in.str(); break;
                        case 8: me.intro = in.str(); break;
                    }
                }
                return reply(req, 50, fail(0, "个人资料已保存。"));
            }
            case 0x34:
                // Message setting: [byte 0][byte value], 0 all, 1 friends only, 2 none (push() applies it).
                in.b();
                me.secStatus = in.b();
                return reply(req, 52, fail(0, "短信设置已保存：" + new String[] {"全部接受", "接受好友", "拒收所有"}[me.secStatus] + "。"));
            case 0x35: {
                Member t = members.get(in.i());
                if (t == null) return reply(req, 53, fail(1, "该会员不存在。"));
                Photo p = photoOf(t);
                String[] lines = {"情缘ID: " + t.id, "昵称: " + t.nick, "性别: " + SEX[t.sex], "年龄: " + age(t) + "岁",
                    "所在地: " + PROVINCE[t.province], "体型: " + SHAPE[t.shape], "交友目的: " + GOAL[t.goal],
                    "状态: " + (t.online ? "在线" : "离线"), "自我介绍: " + t.intro};
                Out o = ok().user(t).i(p == null ? 0 : p.id).b(lines.length);
                for (String l : lines) o.str(l);
                return reply(req, 53, o);
            }
            case 0x36: {
                Photo p = photos.get(in.i());
                if (p == null) return reply(req, 54, fail(1, "该会员没有照片"));
                byte[] png = png(p.rgb, p.title.hashCode());
                return reply(req, 54, ok().s(png.length).raw(png));
            }
            case 0x64: {
                String text = texts.get(in.b());
                if (text == null) return reply(req, 100, fail(1, "暂无内容。"));
                return reply(req, 100, ok().str(text));
            }
            case 0x68: {
                Out o = ok().b(products.size());
                for (Product p : products) {
                    o.b(p.major).b(p.minor).str(p.title).str(p.number).str(p.smsText).str(p.unit);
                }
                return reply(req, 104, o);
            }
            case 0x69: {
                int major = in.b();
                for (Product p : products) {
                    if (p.major == major) {
                        byte[] png = p.rgb < 0 ? new byte[0] : png(p.rgb, p.major);
                        return reply(req, 105, ok().s(png.length).raw(png).str(p.detail));
                    }
                }
                return reply(req, 105, fail(1, "该产品不存在。"));
            }
        }
        return reply(req, 0, new Out().b(3));
    }

    /** The search conditions [byte code][value]: 8 an int, 9 a string, all others a byte. */
    static Map<Integer, Object> conditions(In in) throws IOException {
        Map<Integer, Object> cond = new HashMap<>();
        int count = in.available() > 0 ? in.b() : 0;
        for (int k = 0; k < count; k++) {
            int code = in.b();
            cond.put(code, code == 8 ? (Object) in.i() : code == 9 ? in.str() : (Object) in.b());
        }
        return cond;
    }

    boolean matches(Member m, Map<Integer, Object> cond) {
        for (Map.Entry<Integer, Object> c : cond.entrySet()) {
            Object v = c.getValue();
            int x = v instanceof Integer ? (Integer) v : 0;
            switch (c.getKey()) {
                case 0: if (x != 0 && m.sex != x) return false; break;
                case 1: if (age(m) < x) return false; break;
                case 2: if (age(m) > x) return false; break;
                case 3: if (x != 0 && m.province != x) return false; break;
                case 4: if (x != 0 && m.goal != x) return false; break;
                case 5: if (x != 0 && m.shape != x) return false; break;
                case 6: if (x == 1 && photoOf(m) == null) return false; break;
                case 7: if (!m.online) return false; break;
                case 8: if (m.id != x) return false; break;
                case 9: if (!m.nick.contains((String) v)) return false; break;
            }
        }
        return true;
    }

    /** 0 同城速配, 1 同生情缘, 2 最新上传照片, 3 最新加入会员. */
    boolean recommended(int type, Member me, Member m) {
        switch (type) {
            case 0: return me != null && m.province == me.province;
            case 1: return me != null && m.birth.substring(0, 4).equals(me.birth.substring(0, 4));
            case 2: return photoOf(m) != null;
            default: return true;
        }
    }

    byte[] photoPage(byte[] req, List<Member> owners, int page) {
        List<Photo> found = new ArrayList<>();
        for (Photo p : photos.values()) if (owners.contains(members.get(p.owner))) found.add(p);
        if (found.isEmpty()) return reply(req, 55, fail(1, "没有找到符合条件的照片。"));
        int total = (found.size() + PAGE - 1) / PAGE;
        page = Math.min(page, total);
        List<Photo> shown = found.subList((page - 1) * PAGE, Math.min(found.size(), page * PAGE));
        Out o = ok().s(total).s(page).b(shown.size());
        for (Photo p : shown) o.i(p.id).i(p.owner).str(members.get(p.owner).nick + ": " + p.title);
        return reply(req, 55, o);
    }

    /** A small picture: a head and shoulders on a flat background. */
    static byte[] png(int rgb, int seed) throws IOException {
        BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 96, 72);
        g.setColor(new Color(0xFFFFFF ^ rgb ^ (seed & 0x3F3F3F)));
        g.fillOval(33, 10, 30, 30);
        g.fillRoundRect(20, 44, 56, 40, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
