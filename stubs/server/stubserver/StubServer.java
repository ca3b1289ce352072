// Stand-in for the auth service, the SOAP ERP service and the XML list service (/m/xml_list.php), which cannot be had here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * One HTTP server on 127.0.0.1:80 for every host in stubs/hosts. POST .../xml_list.php is the XML list
 * service, any other POST a SOAP call (dispatched on the local name of the Body's first element);
 * GET .../wb_channel serves the channel page. Data comes from stubs/server/data.xml; what calls store (devices, orders, deleted
 * accounts) lives in memory for the life of the JVM.
 */
public class StubServer {
    static final String FLAG = "stubserver.running";
    static final Object LOCK = new Object();
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("uuuuMMdd");
    static final Map<String, List<Map<String, String>>> DB = new HashMap<>();
    static Map<String, String> CO = new HashMap<>();
    static LocalDate base;

    /** goods_detail fields in the order 제품상세 reads them by position (0, 8, 22, 23 are not shown). */
    static final String[] GD = {"goods_code", "goods_name", "box_type", "box_length", "box_width", "box_height", "m2",
            "goods_amt", "unit", "goods_in", "goods_su", "goods_mok", "part_no", "part_vi", "goods_memo", "sheet_type",
            "gol_type", "sheet_length", "sheet_width", "cut_count", "cut_size", "panel_memo", "pic_path", "sheet_memo",
            "output_memo", "storage_limit"};
    static final String[] STEP = {"sn", "go_date", "cus_name", "go_name", "go_size", "go_cnt", "go_memo", "sheet_print",
            "sheet_amt", "cut_count", "cut_size", "sheet_gol", "return_date"};
    static final Map<String, String> XREQ = Map.of("거래처리스트", "cus_list", "원단리스트", "sheet_list",
            "제품상세", "goods_detail", "상세내역", "day_detail");

    static class Fail extends RuntimeException { Fail(String m) { super(m, null, false, false); } }

    static class R {
        final Map<String, String> f = new LinkedHashMap<>();
        List<Map<String, String>> rows;
        R put(String k, Object v) { f.put(k, String.valueOf(v)); return this; }
    }

    interface H { R run(Map<String, String> p); }

    static final Map<String, H> AUTH = Map.of("mobilelogin", StubServer::login, "mobilelogout", StubServer::logout,
            "mobilemember", StubServer::member);
    static final Map<String, H> ERP = new HashMap<>();
    static {
        ERP.put("cus_list", StubServer::cusList);
        ERP.put("cus_detail", StubServer::cusDetail);
        ERP.put("goods_detail", StubServer::goodsDetail);
        ERP.put("sheet_list", StubServer::sheetList);
        ERP.put("cus_target", StubServer::cusTarget);
        ERP.put("buss_new", StubServer::bussNew);
        ERP.put("report_suju_fromto", StubServer::sujuFromTo);
        ERP.put("suju_detail_fromto", p -> orders(ymd(v(p, "from_date")), ymd(v(p, "to_date")), v(p, "cuscode")));
        ERP.put("report_suju_detail", p -> orders(ymd(v(p, "tdate")), ymd(v(p, "tdate")), v(p, "cuscode")));
        ERP.put("report_flow_detail", StubServer::flowDetail);
        ERP.put("report_day", p -> report(p, "t"));
        ERP.put("report_week", p -> report(p, "w"));
        ERP.put("report_month", p -> report(p, "m"));
        ERP.put("day_detail", StubServer::dayDetail);
    }

    // ---------------------------------------------------------------- start-up

    /** Starts the server once per JVM (also across class loaders); a busy port counts as already running. */
    public static synchronized void start() {
        if (System.getProperty(FLAG) != null) return;
        Throwable[] err = {null};
        // Started from a daemon thread so that the server's own dispatcher thread is a daemon too.
        Thread t = new Thread(() -> { try { boot(); } catch (Throwable e) { err[0] = e; } }, "stubserver-boot");
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        for (Throwable e = err[0]; e != null; e = e.getCause())
            if (e instanceof BindException) { System.setProperty(FLAG, "elsewhere"); return; }
        if (err[0] != null) throw new IllegalStateException("stub server did not start", err[0]);
    }

    public static void main(String[] a) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:" + port() + " (" + System.getProperty(FLAG) + ")");
        new CountDownLatch(1).await();
    }

    static int port() { return Integer.getInteger("stubserver.port", 80); }

    static void boot() throws Exception {
        synchronized (LOCK) { load(); }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 64);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
        s.start();
        System.setProperty(FLAG, "1");
    }

    static void load() throws Exception {
        Path f = Path.of(System.getProperty("stubserver.data", "stubs/server/data.xml"));
        Element root = parse(Files.readAllBytes(f), false).getDocumentElement();
        base = LocalDate.now();
        DB.clear();
        CO = attrs(root);
        walk(root, null);
    }

    static void walk(Element e, Map<String, String> parent) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element c)) continue;
            Map<String, String> m = attrs(c);
            if (parent != null) m.putIfAbsent("flow_no", parent.get("flow_no"));
            all(c.getTagName()).add(m);
            walk(c, m);
        }
    }

    /** Attributes (trimmed) plus "date" for a relative days="N" and "text" for text-only content. */
    static Map<String, String> attrs(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        NamedNodeMap as = e.getAttributes();
        for (int i = 0; i < as.getLength(); i++) m.put(as.item(i).getNodeName().trim(), as.item(i).getNodeValue().trim());
        if (m.containsKey("days") && base != null) m.put("date", day(Integer.parseInt(m.get("days"))));
        boolean leaf = true;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) leaf &= !(n instanceof Element);
        if (leaf && !e.getTextContent().isBlank()) m.put("text", e.getTextContent().replaceAll("\\s", ""));
        return m;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "text/xml; charset=utf-8";
        byte[] out;
        String path = x.getRequestURI().getPath();
        try {
            byte[] in = x.getRequestBody().readAllBytes();
            synchronized (LOCK) {
                if ("GET".equalsIgnoreCase(x.getRequestMethod())) {
                    if (path.endsWith("wb_channel")) { type = "text/html; charset=utf-8"; out = utf8(channel()); }
                    else { code = 404; type = "text/plain; charset=utf-8"; out = utf8("없는 자료입니다: " + path); }
                } else if (path.endsWith("xml_list.php")) out = utf8(xmlList(in));
                else { String s = soap(in); if (s.contains("<soap:Fault>")) code = 500; out = utf8(s); }
            }
        } catch (Exception e) {
            code = 500;
            out = utf8(path.endsWith(".php") ? xerr(String.valueOf(e)) : fault("soap:Server", String.valueOf(e)));
        }
        if (Boolean.getBoolean("stubserver.log")) System.err.println("[stub] " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static String channel() {
        long n = all("order").stream().filter(o -> o.get("date").equals(day(0))).count();
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>채널</title></head><body><h3>" + esc(CO.get("wb_name"))
                + " 채널</h3><p>오늘(" + day(0) + ") 수주 " + n + "건</p></body></html>";
    }

    // ---------------------------------------------------------------- SOAP

    static String soap(byte[] in) throws Exception {
        Element body = null;
        NodeList b = parse(in, true).getElementsByTagNameNS("*", "Body");
        if (b.getLength() > 0) body = child(b.item(0));
        if (body == null) return fault("soap:Client", "no SOAP Body");
        String m = name(body), ns = body.getNamespaceURI() == null ? "" : body.getNamespaceURI();
        Map<String, String> p = new LinkedHashMap<>();
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element c) p.put(name(c), c.getTextContent().trim());
        R r;
        if (AUTH.containsKey(m)) r = AUTH.get(m).run(p);
        else if (ERP.containsKey(m)) r = one("account", "token", v(p, "token")) == null
                ? new R().put("stats", 0).put("desc", "인증키 오류입니다.") : erp(m, p);
        else return fault("soap:Client", "알 수 없는 메소드입니다: " + m);
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><")
                .append(m).append("Response xmlns=\"").append(esc(ns)).append("\"><").append(m).append("Result>");
        fields(s, r.f);
        if (r.rows != null) {
            s.append("<rs_cnt>").append(r.rows.size()).append("</rs_cnt><rs_data>");
            for (Map<String, String> row : r.rows) fields(s.append("<row>"), row).append("</row>");
            s.append("</rs_data>");
        }
        return s.append("</").append(m).append("Result></").append(m).append("Response></soap:Body></soap:Envelope>").toString();
    }

    static StringBuilder fields(StringBuilder s, Map<String, String> f) {
        f.forEach((k, v) -> { if (v == null || v.isEmpty()) s.append('<').append(k).append("/>");
            else s.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'); });
        return s;
    }

    static String fault(String code, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    /** Runs an ERP method: stats 1 and empty desc before its fields, or stats 0 and the reason. */
    static R erp(String m, Map<String, String> p) {
        R r;
        try { r = ERP.get(m).run(p); } catch (Fail e) { return new R().put("stats", 0).put("desc", e.getMessage()); }
        R o = new R().put("stats", 1).put("desc", "");
        o.f.putAll(r.f);
        o.rows = r.rows;
        return o;
    }

    // ---------------------------------------------------------------- XML list service

    static String xmlList(byte[] in) throws Exception {
        Document d = parse(in, false);
        Element u = first(d, "wbuser"), l = first(d, "wblist");
        if (u == null || l == null) return xerr("요청 형식 오류입니다.");
        Map<String, String> a = one("account", "user_id", u.getAttribute("tUserID").trim());
        if (a == null) return xerr("등록되지 않은 사용자ID입니다.");
        String db = "backupDB".equalsIgnoreCase(u.getAttribute("server").trim()) ? "backupdb" : "realdb";
        if (!"Y".equals(a.get(db))) return xerr(("realdb".equals(db) ? "사업장내 실DB" : "데이타센타 백업DB") + "에 접속할 수 없습니다.");
        Map<String, String> p = attrs(l);
        String m = XREQ.getOrDefault(v(p, "req"), v(p, "req"));
        if (!ERP.containsKey(m)) return xerr("알 수 없는 요청입니다: " + v(p, "req"));
        R r;
        try { r = ERP.get(m).run(p); } catch (Fail e) { return xerr(e.getMessage()); }
        List<Map<String, String>> rows = r.rows;
        if (m.equals("goods_detail")) {           // read by position: names sort into GD's order
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < GD.length; i++) row.put(String.format("a%02d_%s", i, GD[i]), r.f.get(GD[i]));
            rows = List.of(row);
        } else if (rows == null) rows = List.of(r.f);
        StringBuilder s = new StringBuilder("<?xml version='1.0' encoding='utf-8'?><xml xmlns:s='uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882'"
                + " xmlns:dt='uuid:C2F41010-65B3-11d1-A29F-00AA00C14882' xmlns:rs='urn:schemas-microsoft-com:rowset' xmlns:z='#RowsetSchema'><rs:data>");
        for (Map<String, String> row : rows) {
            s.append("<z:row");
            row.forEach((k, v) -> { if (v != null) s.append(' ').append(k).append("='").append(esc(v)).append('\''); });   // a NULL column is left out
            s.append("/>");
        }
        return s.append("</rs:data></xml>").toString();
    }

    static String xerr(String desc) { return "<?xml version='1.0' encoding='utf-8'?><error desc='" + esc(desc) + "'/>"; }

    // ---------------------------------------------------------------- auth service

    static R login(Map<String, String> p) {
        Map<String, String> a = one("account", "user_id", v(p, "tUserID"));
        R r = new R();
        if (a == null) return r.put("repstat", "N").put("desc", "등록되지 않은 사용자ID입니다.");
        if (!a.get("password").equals(p.getOrDefault("tPassword", ""))) return r.put("repstat", "N").put("desc", "비밀번호가 일치하지 않습니다.");
        String mc = v(p, "mcID");
        boolean first = all("device").stream().noneMatch(d -> d.get("user_id").equals(a.get("user_id")) && v(d, "mcid").equals(mc));
        if (first) all("device").add(row("user_id", a.get("user_id"), "mcid", mc));
        r.put("repstat", "Y").put("desc", "").put("user_n", a.get("user_n")).put("wb_name", CO.get("wb_name"))
                .put("cert_no", a.get("token")).put("wb_code", CO.get("wb_code")).put("isfirst", first ? "OK" : "NO")
                .put("ver", CO.get("ver")).put("isnew", a.get("isnew")).put("url", CO.get("url")).put("ucloudurl", CO.get("ucloudurl"));
        for (String db : new String[]{"realdb", "backupdb"})
            r.put(db, a.get(db)).put(db + "time", "Y".equals(a.get(db)) ? base.plusDays(Integer.parseInt(v(a, db + "_days"))) + " " + v(a, db + "_time") : "");
        return r;
    }

    static R logout(Map<String, String> p) {
        return one("account", "user_id", v(p, "tUserID")) == null ? new R().put("repstat", "N").put("desc", "등록되지 않은 사용자ID입니다.")
                : new R().put("repstat", "Y").put("desc", "");
    }

    /** Withdrawal: the token must be uid's; the account and its devices are removed. */
    static R member(Map<String, String> p) {
        Map<String, String> a = one("account", "user_id", v(p, "uid"));
        if (a == null) return new R().put("repstat", "N").put("desc", "등록되지 않은 사용자ID입니다.");
        if (!a.get("token").equals(v(p, "token"))) return new R().put("repstat", "N").put("desc", "인증키가 사용자ID와 일치하지 않습니다.");
        all("account").remove(a);
        all("device").removeIf(d -> d.get("user_id").equals(a.get("user_id")));
        return new R().put("repstat", "Y").put("desc", "탈퇴처리되었습니다.");
    }

    // ---------------------------------------------------------------- ERP methods

    static R cusList(Map<String, String> p) {
        R r = new R();
        r.rows = all("customer").stream().map(c -> row("customer_code", c.get("customer_code"), "alias_name", c.get("alias_name"),
                "office_tel", c.get("office_tel"), "cnt1", "" + where("goods", "customer_code", c.get("customer_code")).size(),
                "cnt2", "" + where("sheet", "customer_code", c.get("customer_code")).size())).collect(Collectors.toList());
        return r;
    }

    static R cusDetail(Map<String, String> p) {
        Map<String, String> c = cust(v(p, "cuscode"));
        R r = new R();
        for (String k : new String[]{"customer_code", "alias_name", "office_tel", "address"}) r.put(k, v(c, k));
        r.rows = where("goods", "customer_code", c.get("customer_code")).stream().map(g -> row("goods_code", g.get("goods_code"),
                "goods_name", g.get("goods_name"), "goods_size", size(g), "goods_amt", g.get("goods_amt"))).collect(Collectors.toList());
        return r;
    }

    static R goodsDetail(Map<String, String> p) {
        Map<String, String> g = goods(v(p, "goodscode"));
        R r = new R();
        for (String k : GD) r.put(k, v(g, k));
        Map<String, String> d = one("drawing", "goods_code", g.get("goods_code"));
        if ("1".equals(v(p, "inc_img")) && d != null) r.put("sch_img", d.get("text"));
        return r;
    }

    static R sheetList(Map<String, String> p) {
        String c = v(p, "cuscode");
        if (!c.isEmpty() && !c.equals("ALL")) cust(c);
        R r = new R();
        r.rows = all("sheet").stream().filter(s -> c.isEmpty() || c.equals("ALL") || s.get("customer_code").equals(c))
                .map(s -> row("sheet_code", s.get("sheet_code"), "sheet_name", s.get("sheet_name"), "cost", s.get("cost"),
                        "up_date", s.get("date"))).collect(Collectors.toList());
        return r;
    }

    static R cusTarget(Map<String, String> p) {
        Map<String, String> c = cust(v(p, "cus_code"));
        String gc = v(p, "goods_code");
        Map<String, String> g = gc.isEmpty() ? null : goods(gc);
        R r = new R().put("group_cnt", g == null || v(g, "group").isEmpty() ? 1 : where("goods", "group", g.get("group")).size());
        r.rows = where("target", "customer_code", c.get("customer_code")).stream()
                .map(t -> row("target_code", t.get("target_code"), "target_name", t.get("target_name"))).collect(Collectors.toList());
        return r;
    }

    /** New order(s) dated today, each with a new flow number and only its step 01 (flow_stat 20000). */
    static R bussNew(Map<String, String> p) {
        Map<String, String> c = cust(v(p, "customer_code")), g = goods(v(p, "goods_code"));
        if (!g.get("customer_code").equals(c.get("customer_code"))) throw new Fail("해당 거래처의 제품이 아닙니다.");
        long cnt = positive(v(p, "goods_cnt"), "수량 오류입니다."), amt = positive(v(p, "goods_amt"), "단가 오류입니다.");
        if (on(p, "check3") && (on(p, "check1") || on(p, "check2")))
            throw new Fail("재고출하시는 재고생산과 예상수주을 동시에 선택할 수 없습니다.");
        String tg = v(p, "hand_off_buss"), td = v(p, "target_date");
        Map<String, String> t = all("target").stream().filter(x -> x.get("target_code").equals(tg)
                && x.get("customer_code").equals(c.get("customer_code"))).findFirst().orElse(null);
        if (!tg.isEmpty() && t == null) throw new Fail("등록되지 않은 납품처입니다.");
        if (!td.isEmpty()) try { ymd(td); } catch (Fail e) { throw new Fail("납기일자 오류입니다."); }
        List<String> memo = new ArrayList<>();
        if (!v(p, "order_no").isEmpty()) memo.add("주문번호 " + v(p, "order_no"));
        if (!td.isEmpty()) memo.add("납기 " + td);
        if (t != null) memo.add("납품처 " + t.get("target_name"));
        String[][] flags = {{"hurryup", "긴급"}, {"hurryup2", "특급"}, {"check1", "재고생산"}, {"check2", "예상수주"}, {"check3", "재고출하"}};
        for (String[] f : flags) if (on(p, f[0])) memo.add(f[1]);
        List<Map<String, String>> gs = new ArrayList<>(List.of(g));
        if ("1".equals(v(p, "inc_group")) && !v(g, "group").isEmpty())
            for (Map<String, String> x : where("goods", "group", g.get("group"))) if (x != g) gs.add(x);
        List<String> nos = new ArrayList<>();
        for (Map<String, String> x : gs) {
            String no = "" + (all("order").stream().mapToLong(o -> Long.parseLong(o.get("flow_no"))).max().orElse(300100) + 1);
            Map<String, String> o = row("flow_no", no, "date", day(0), "customer_code", c.get("customer_code"), "goods_code",
                    x.get("goods_code"), "cnt", "" + cnt, "amt", x == g ? "" + amt : x.get("goods_amt"), "memo", String.join(" / ", memo),
                    "target_date", td, "hand_off_buss", tg, "order_no", v(p, "order_no"));
            for (String[] f : flags) o.put(f[0], on(p, f[0]) ? "1" : "0");
            all("order").add(o);
            nos.add(no);
        }
        return new R().put("flow_no", String.join(",", nos)).put("order_cnt", nos.size());
    }

    static R sujuFromTo(Map<String, String> p) {
        LocalDate from = ymd(v(p, "from_date")), to = ymd(v(p, "to_date"));
        Map<String, long[]> sum = new TreeMap<>();
        for (Map<String, String> o : all("order"))
            if (in(o, from, to)) { long[] s = sum.computeIfAbsent(o.get("customer_code"), k -> new long[2]); s[0]++; s[1] += amount(o); }
        R r = new R();
        r.rows = sum.entrySet().stream().map(e -> row("customer_code", e.getKey(), "alias_name", v(cust(e.getKey()), "alias_name"),
                "kind", "t_out", "cnt", "" + e.getValue()[0], "amount", "" + e.getValue()[1])).collect(Collectors.toList());
        return r;
    }

    /** Order rows (flow list) dated from..to of one customer, or of all for "ALL" / empty. */
    static R orders(LocalDate from, LocalDate to, String cus) {
        boolean any = cus.isEmpty() || cus.equals("ALL");
        R r = new R();
        r.rows = all("order").stream().filter(o -> in(o, from, to) && (any || o.get("customer_code").equals(cus)))
                .sorted(Comparator.comparing((Map<String, String> o) -> o.get("date")).thenComparing(o -> o.get("flow_no")))
                .map(o -> { Map<String, String> g = goods(o.get("goods_code"));
                    return row("t_date", o.get("date"), "flow_stat", flowStat(o), "alias_name", v(cust(o.get("customer_code")), "alias_name"),
                            "g_name", g.get("goods_name"), "g_size", size(g), "cnt", o.get("cnt"), "amt", o.get("amt"),
                            "amount", "" + amount(o), "business_no", o.get("flow_no"), "d_code", o.get("goods_code")); })
                .collect(Collectors.toList());
        return r;
    }

    static String flowStat(Map<String, String> o) {
        StringBuilder s = new StringBuilder("2");
        for (String sn : new String[]{"02", "03", "04", "05"})
            s.append(all("step").stream().anyMatch(x -> x.get("flow_no").equals(o.get("flow_no")) && x.get("sn").equals(sn)) ? '2' : '0');
        return s.toString();
    }

    static R flowDetail(Map<String, String> p) {
        Map<String, String> o = one("order", "flow_no", v(p, "flow_no"));
        if (o == null) throw new Fail("등록되지 않은 흐름번호입니다.");
        if (!v(p, "goodscode").isEmpty() && !v(p, "goodscode").equals(o.get("goods_code"))) throw new Fail("흐름번호와 제품코드가 일치하지 않습니다.");
        Map<String, String> g = goods(o.get("goods_code"));
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row("sn", "01", "go_date", o.get("date"), "cus_name", v(cust(o.get("customer_code")), "alias_name"),
                "go_name", g.get("goods_name"), "go_size", size(g), "go_cnt", o.get("cnt"), "go_memo", v(o, "memo"), "sheet_print", "0",
                "sheet_amt", "0", "cut_count", v(g, "cut_count"), "cut_size", v(g, "cut_size"), "sheet_gol", v(g, "gol_type"),
                "return_date", v(o, "target_date")));
        where("step", "flow_no", o.get("flow_no")).stream().sorted(Comparator.comparing(x -> x.get("sn"))).forEach(x -> {
            Map<String, String> row = new LinkedHashMap<>();
            for (String k : STEP) row.put(k, v(x, k));
            row.put("go_date", x.get("date"));
            if (v(x, "go_name").isEmpty()) row.put("go_name", g.get("goods_name"));
            if (v(x, "go_size").isEmpty()) row.put("go_size", size(g));
            if (v(x, "go_cnt").isEmpty()) row.put("go_cnt", o.get("cnt"));
            for (String k : new String[]{"sheet_print", "sheet_amt"}) if (v(x, k).isEmpty()) row.put(k, "0");
            rows.add(row);
        });
        R r = new R();
        r.rows = rows;
        return r;
    }

    /** 매출/매입 per customer in the day / 7 days ending on tdate / month of tdate (kind t_, w_, m_). */
    static R report(Map<String, String> p, String per) {
        LocalDate[] span = span(per, ymd(v(p, "tdate")));
        Map<String, long[]> sum = new TreeMap<>();
        for (Map<String, String> t : all("trade"))
            if (in(t, span[0], span[1])) {
                long[] s = sum.computeIfAbsent(("out".equals(t.get("dir")) ? "0" : "1") + t.get("customer_code"), k -> new long[2]);
                s[0]++;
                s[1] += amount(t);
            }
        R r = new R();
        r.rows = sum.entrySet().stream().map(e -> { String c = e.getKey().substring(1);
            return row("customer_code", c, "alias_name", v(cust(c), "alias_name"), "kind", per + (e.getKey().startsWith("0") ? "_out" : "_in"),
                    "cnt", "" + e.getValue()[0], "amount", "" + e.getValue()[1]); }).collect(Collectors.toList());
        return r;
    }

    static R dayDetail(Map<String, String> p) {
        String kind = v(p, "kind"), cus = v(p, "cuscode");
        if (!kind.matches("[twm]_(in|out)")) throw new Fail("조회구분 오류입니다.");
        LocalDate[] span = span(kind.substring(0, 1), ymd(v(p, "tdate")));
        boolean any = cus.isEmpty() || cus.equals("ALL");
        if (!any) cust(cus);
        R r = new R();
        r.rows = all("trade").stream().filter(t -> in(t, span[0], span[1]) && kind.endsWith("_" + t.get("dir"))
                        && (any || t.get("customer_code").equals(cus)))
                .sorted(Comparator.comparing((Map<String, String> t) -> t.get("date")).thenComparing(t -> t.get("customer_code")))
                .map(t -> { Map<String, String> g = one("goods", "goods_code", v(t, "goods_code")), s = one("sheet", "sheet_code", v(t, "sheet_code"));
                    return row("t_date", t.get("date"), "alias_name", v(cust(t.get("customer_code")), "alias_name"),
                            "g_name", g != null ? g.get("goods_name") : s != null ? s.get("sheet_name") : v(t, "g_name"),
                            "g_size", g != null ? size(g) : t.get("g_size"), "cnt", t.get("cnt"), "amt", "" + price(t),
                            "amount", "" + amount(t)); }).collect(Collectors.toList());
        return r;
    }

    // ---------------------------------------------------------------- helpers

    static List<Map<String, String>> all(String tag) { return DB.computeIfAbsent(tag, k -> new ArrayList<>()); }

    static List<Map<String, String>> where(String tag, String k, String val) {
        return all(tag).stream().filter(m -> val.equals(m.get(k))).collect(Collectors.toList());
    }

    static Map<String, String> one(String tag, String k, String val) {
        return all(tag).stream().filter(m -> val.equals(m.get(k))).findFirst().orElse(null);
    }

    static Map<String, String> cust(String code) {
        Map<String, String> c = one("customer", "customer_code", code);
        if (c == null) throw new Fail("등록되지 않은 거래처입니다.");
        return c;
    }

    static Map<String, String> goods(String code) {
        Map<String, String> g = one("goods", "goods_code", code);
        if (g == null) throw new Fail("등록되지 않은 제품입니다.");
        return g;
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String v(Map<String, String> m, String k) { String s = m == null ? null : m.get(k); return s == null ? "" : s.trim(); }

    static boolean on(Map<String, String> p, String k) { return "1".equals(v(p, k)); }

    static String size(Map<String, String> g) { return g.get("box_length") + "*" + g.get("box_width") + "*" + g.get("box_height"); }

    static long price(Map<String, String> t) {
        return Long.parseLong(!v(t, "amt").isEmpty() ? t.get("amt") : goods(t.get("goods_code")).get("goods_amt"));
    }

    static long amount(Map<String, String> t) { return Long.parseLong(t.get("cnt")) * price(t); }

    static long positive(String s, String err) {
        if (!s.matches("\\d{1,9}") || Long.parseLong(s) <= 0) throw new Fail(err);
        return Long.parseLong(s);
    }

    static String day(long d) { return base.plusDays(d).format(YMD); }

    static LocalDate ymd(String s) {
        try { if (s.matches("\\d{8}")) return LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)), Integer.parseInt(s.substring(6))); }
        catch (RuntimeException ignored) { }
        throw new Fail("일자 오류입니다: " + s);
    }

    static boolean in(Map<String, String> m, LocalDate from, LocalDate to) {
        String d = m.get("date");
        return d.compareTo(from.format(YMD)) >= 0 && d.compareTo(to.format(YMD)) <= 0;
    }

    static LocalDate[] span(String per, LocalDate t) {
        return switch (per) {
            case "w" -> new LocalDate[]{t.minusDays(6), t};
            case "m" -> new LocalDate[]{t.withDayOfMonth(1), t.withDayOfMonth(t.lengthOfMonth())};
            default -> new LocalDate[]{t, t};
        };
    }

    static Document parse(byte[] in, boolean ns) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(ns);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(in));
    }

    static Element first(Document d, String tag) { NodeList l = d.getElementsByTagName(tag); return l.getLength() == 0 ? null : (Element) l.item(0); }

    static Element child(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element e) return e;
        return null;
    }

    static String name(Node n) { return (n.getLocalName() != null ? n.getLocalName() : n.getNodeName()).trim(); }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
