// Stand-in for the shop's real server (which can't be had here), used only by the tests and the start
// program: it answers the app's HttpService paths on 127.0.0.1 from in-memory data seeded from seed.json.
// Payment is not rebuilt: the pay page always answers that the order is unpaid.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer implements HttpHandler {
    private static final String[] ZT = {"已取消", "待付款", "待发货", "待收货", "待评价", "已完成"};
    private static String base;
    private static JsonObject db;
    private static byte[] png;
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /** A business error: answered as status {succeed 0, errorcode, errorinfo}. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    public static synchronized String start() {
        if (base == null) {
            try {
                final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new ShopServer());
                server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "shopserver");
                        t.setDaemon(true);
                        return t;
                    }
                }));
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(0xEEEEEE));
                g.fillRect(0, 0, 64, 64);
                g.setColor(new Color(0xF12F49));
                g.fillOval(12, 12, 40, 40);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                // 在守护线程里启动，服务器的调度线程随之成为守护线程，不会拖住 JVM 退出
                Thread starter = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        server.start();
                    }
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                base = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException | InterruptedException e) {
                throw new RuntimeException(e);
            }
            reset();
        }
        return base;
    }

    /** Reloads the seed data ("$HOST" in it becomes the base URL) and forgets uploaded files. */
    public static synchronized void reset() {
        InputStream in = ShopServer.class.getResourceAsStream("/shopserver/seed.json");
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        db = new JsonParser().parse(text.replace("$HOST", base)).getAsJsonObject();
        files.clear();
    }

    /** The live data tree (users, sessions sid→uid, categories, goods, cart, orders, …). */
    public static JsonObject db() {
        return db;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        String type = "application/json; charset=utf-8", text = null;
        byte[] out = null;
        int code = 200;
        synchronized (ShopServer.class) {
            if (path.startsWith("/images/")) {
                type = "image/png";
                out = files.containsKey(path) ? files.get(path) : png;
            } else if (path.startsWith("/download/")) {
                type = "application/vnd.android.package-archive";
                out = "xinego apk".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/pay")) {
                type = "text/html; charset=utf-8";
                String id = form(body.isEmpty() ? ex.getRequestURI().getRawQuery() : body, "order_id");
                text = "<html><body><h3>订单 " + id + " 未支付</h3><p>支付服务在此不可用，订单状态未改变。</p></body></html>";
            } else if (path.startsWith("/web/")) {
                type = "text/html; charset=utf-8";
                text = "<html><body><h3>五一活动</h3><p>五一全场满99减20。</p></body></html>";
            } else {
                String json = null;
                byte[] file = null;
                if (ct != null && ct.startsWith("multipart/")) {
                    String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
                    for (String part : body.split(Pattern.quote(boundary))) {
                        int h = part.indexOf("\r\n\r\n");
                        if (h < 0) {
                            continue;
                        }
                        byte[] v = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                        if (part.substring(0, h).contains("name=\"json\"")) {
                            json = new String(v, StandardCharsets.UTF_8);
                        } else if (part.substring(0, h).contains("filename=")) {
                            file = v;
                        }
                    }
                } else {
                    json = form(new String(buf.toByteArray(), StandardCharsets.UTF_8), "json");
                }
                JsonObject q = json == null || json.isEmpty() ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
                JsonObject r = obj("status", obj("succeed", 1, "errorcode", 0, "errorinfo", "", "message", ""));
                try {
                    if (!api(path, q, file, r)) {
                        code = 404;
                        r = obj("status", obj("succeed", 0, "errorcode", 404, "errorinfo", "no such path"));
                    }
                } catch (Fail f) {
                    r = obj("status", obj("succeed", 0, "errorcode", f.code, "errorinfo", f.getMessage(), "message", f.getMessage()));
                }
                text = r.toString();
            }
        }
        if (text != null) {
            out = text.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Answers one API call into r (data, paginated); false for an unknown path. */
    private static boolean api(String path, JsonObject q, byte[] file, JsonObject r) {
        JsonElement data = null;
        JsonObject u, g, o, e;
        JsonArray a = new JsonArray();
        List<JsonElement> list = new ArrayList<JsonElement>();
        switch (path) {
            case "/app_member-login.html":
                u = find(arr("users"), "uname", s(q, "uname"));
                if (u == null || !s(u, "passwd").equals(s(q, "passwd"))) {
                    throw new Fail(2, "用户名或密码错误");
                }
                String sid = UUID.randomUUID().toString().replace("-", "");
                db.getAsJsonObject("sessions").addProperty(sid, s(u, "uid"));
                data = obj("session", obj("uid", s(u, "uid"), "sid", sid));
                break;
            case "/app_member-logout.html":
                user(q);
                db.getAsJsonObject("sessions").remove(s(q.getAsJsonObject("session"), "sid"));
                break;
            case "/app_member-member_register.html":
                if (s(q, "uname").isEmpty() || s(q, "passwd").isEmpty()) {
                    throw new Fail(2, "请填写用户名和密码");
                }
                if (find(arr("users"), "uname", s(q, "uname")) != null) {
                    throw new Fail(2, "用户名已存在");
                }
                arr("users").add(obj("uid", id(), "uname", s(q, "uname"), "passwd", s(q, "passwd"), "email", s(q, "email"),
                        "mobile", s(q, "mobile"), "name", "", "sex", "", "user_head", "", "point", 0));
                break;
            case "/app_member-memberIndex.html":
                u = user(q);
                o = copy(u).getAsJsonObject();
                o.remove("passwd");
                String[] keys = {"await_pay", "await_ship", "shipped", "dpingjia"};
                e = new JsonObject();
                for (int z = 1; z <= 4; z++) {
                    int n = 0;
                    for (JsonElement x : arr("orders")) {
                        n += mineIs(x, u) && i(x, "zt") == z ? 1 : 0;
                    }
                    e.addProperty(keys[z - 1], n);
                }
                o.add("order_num", e);
                data = o;
                break;
            case "/app_member-UpdateMemberInfo.html":
                u = user(q);
                for (String k : new String[]{"name", "sex", "mobile", "email"}) {
                    if (q.has(k)) {
                        u.addProperty(k, s(q, k));
                    }
                }
                break;
            case "/app_member-UploadHead.html":
                u = user(q);
                u.addProperty("user_head", upload(file, true));
                break;
            case "/app_member-ChangePassWord.html":
                u = user(q);
                if (!s(u, "passwd").equals(s(q, "old_passwd"))) {
                    throw new Fail(2, "原密码错误");
                }
                if (s(q, "passwd").isEmpty() || !s(q, "passwd").equals(s(q, "passwd_re"))) {
                    throw new Fail(2, "两次输入的新密码不一致");
                }
                u.addProperty("passwd", s(q, "passwd"));
                break;
            case "/app_index-home.html":
                o = db.getAsJsonObject("home");
                data = obj("top_ad", o.get("top_ad"), "cat_info", o.get("cat_info"), "hot_goods", goodsOf(o, "hot", true),
                        "new_goods", goodsOf(o, "new", true), "goods", goodsOf(o, "goods", true));
                break;
            case "/app_index-hot.html":
            case "/app_index-NewGoods.html":
                data = goodsOf(db.getAsJsonObject("home"), path.contains("hot") ? "hot" : "new", false);
                break;
            case "/app_category-category.html":
                data = obj("category", arr("categories"));
                break;
            case "/app_index-goodsSearch.html":
                search(q.has("filter") ? q.getAsJsonObject("filter") : new JsonObject(), q, r);
                return true;
            case "/app_product-product.html":
                g = goods(s(q, "goods_id"));
                u = null;
                try {
                    u = user(q);
                } catch (Fail f) {
                    // 未登录也可以看商品
                }
                int comments = 0;
                for (JsonElement x : arr("comments")) {
                    comments += s(x, "goods_id").equals(s(g, "goods_id")) ? 1 : 0;
                }
                a.add(new JsonPrimitive(img(g)));
                a.add(new JsonPrimitive("/images/goods/" + s(g, "goods_id") + "_2.png"));
                data = obj("goods_id", s(g, "goods_id"), "name", s(g, "name"), "image", img(g), "images", a, "price", s(g, "price"),
                        "buy_count", s(g, "buy_count"), "score", s(g, "score"), "comments_count", String.valueOf(comments),
                        "store", i(g, "store"), "is_collection", u != null && favorite(u, s(g, "goods_id")) != null ? 1 : 0,
                        "specification", g.has("spec") ? array(Collections.singletonList(obj("value", g.get("spec")))) : null);
                break;
            case "/app_product-productDesc.html":
                g = goods(s(q, "goods_id"));
                data = new JsonPrimitive("<html><body><h3>" + s(g, "name") + "</h3><p>品质保证，正品行货。</p><img src=\"" + base
                        + "/images/goods/" + s(g, "goods_id") + "_desc.png\" width=\"100%\"/></body></html>");
                break;
            case "/app_product-productDiscuss.html":
                for (JsonElement x : arr("comments")) {
                    if (s(x, "goods_id").equals(s(q, "goods_id"))) {
                        list.add(0, x);
                    }
                }
                data = array(list);
                break;
            case "/app_cart-addcart.html":
                u = user(q);
                g = goods(s(q, "gid"));
                long pid = q.has("spec") && q.getAsJsonArray("spec").size() > 0 ? q.getAsJsonArray("spec").get(0).getAsJsonObject().get("pid").getAsLong() : 0;
                String style = "";
                if (g.has("spec")) {
                    e = find(g.getAsJsonArray("spec"), "id", String.valueOf(pid));
                    if (e == null) {
                        throw new Fail(2, "请选择规格");
                    }
                    style = s(e, "label");
                } else {
                    pid = 0;
                }
                String product = s(g, "goods_id") + "-" + pid;
                o = null;
                for (JsonElement x : arr("cart")) {
                    o = mineIs(x, u) && s(x, "product_id").equals(product) ? x.getAsJsonObject() : o;
                }
                int num = i(q, "number") + (o == null ? 0 : i(o, "num"));
                if (i(q, "number") < 1) {
                    throw new Fail(2, "数量有误");
                }
                if (num > i(g, "store")) {
                    throw new Fail(2, "库存不足");
                }
                if (o == null) {
                    o = obj("id", id(), "uid", s(u, "uid"), "goods_id", s(g, "goods_id"), "product_id", product, "style", style);
                    arr("cart").add(o);
                }
                o.addProperty("num", num);
                data = obj("product_id", product);
                break;
            case "/app_cart-showcart.html":
                u = user(q);
                for (JsonElement x : arr("cart")) {
                    if (mineIs(x, u)) {
                        a.add(cartLine(x.getAsJsonObject()));
                    }
                }
                data = obj("goods_list", a);
                break;
            case "/app_cart-updatecartnum.html":
                o = mine("cart", "id", s(q, "rec_id"), user(q));
                if (i(q, "new_number") < 1 || i(q, "new_number") > i(goods(s(o, "goods_id")), "store")) {
                    throw new Fail(2, "库存不足");
                }
                o.addProperty("num", i(q, "new_number"));
                data = obj("goods_number", i(o, "num"));
                break;
            case "/app_cart-removecart.html":
                arr("cart").remove(mine("cart", "id", s(q, "rec_id"), user(q)));
                break;
            case "/app_order-checkout.html":
                u = user(q);
                double total = 0;
                for (JsonElement x : cartLines(u, q)) {
                    a.add(cartLine(x.getAsJsonObject()));
                    total += Double.parseDouble(s(goods(s(x, "goods_id")), "price")) * i(x, "num");
                }
                o = null;
                for (JsonElement x : arr("addresses")) {
                    o = mineIs(x, u) && (q.has("addr_id") ? s(x, "addr_id").equals(s(q, "addr_id")) : i(x, "default_address") == 1) ? x.getAsJsonObject() : o;
                }
                data = obj("address", o, "totalprice", money(total), "weight", "0", "products", a, "shipping", arr("shipping"));
                break;
            case "/app_order-done.html":
                commit(user(q), q);
                break;
            case "/app_order-member_order.html":
                u = user(q);
                for (JsonElement x : arr("orders")) {
                    if (mineIs(x, u) && i(x, "zt") == i(q, "zt")) {
                        list.add(0, order(x));
                    }
                }
                data = page(list, q, r);
                break;
            case "/app_order-OrderDetail.html":
                data = order(mine("orders", "order_id", s(q, "order_id"), user(q)));
                break;
            case "/app_order-getOrderShipping.html":
                o = mine("orders", "order_id", s(q, "order_id"), user(q));
                data = obj("data", i(o, "zt") >= 3 ? o.get("logistics") : a);
                break;
            case "/app_order-cancelOrder.html":
                o = mine("orders", "order_id", s(q, "order_id"), user(q));
                if (i(o, "zt") != 1) {
                    throw new Fail(2, "只能取消待付款的订单");
                }
                o.addProperty("zt", 0);
                for (JsonElement x : o.getAsJsonArray("products")) {
                    g = goods(s(x, "goods_id"));
                    g.addProperty("store", i(g, "store") + i(x, "nums"));
                }
                break;
            case "/app_order-confirmOrder.html":
                o = mine("orders", "order_id", s(q, "order_id"), user(q));
                if (i(o, "zt") != 3) {
                    throw new Fail(2, "订单尚未发货");
                }
                o.addProperty("zt", 4);
                break;
            case "/app_order-commentsProduct.html":
                comment(user(q), q);
                break;
            case "/app_member-add_favorite.html":
                u = user(q);
                if (favorite(u, s(goods(s(q, "goods_id")), "goods_id")) == null) {
                    arr("favorites").add(obj("uid", s(u, "uid"), "goods_id", s(q, "goods_id")));
                }
                break;
            case "/app_member-del_favorite.html":
                arr("favorites").remove(favorite(user(q), s(q, "goods_id")));
                break;
            case "/app_member-member_favorite.html":
                u = user(q);
                for (JsonElement x : arr("favorites")) {
                    if (mineIs(x, u)) {
                        list.add(0, homeGoods(goods(s(x, "goods_id"))));
                    }
                }
                data = page(list, q, r);
                break;
            case "/app_member-MemberAddressList.html":
                u = user(q);
                for (JsonElement x : arr("addresses")) {
                    if (mineIs(x, u)) {
                        a.add(x);
                    }
                }
                data = a;
                break;
            case "/app_member-regionList.html":
                data = obj("regions", arr("regions"));
                break;
            case "/app_member-AddMemAddress.html":
                u = user(q);
                o = obj("addr_id", id(), "uid", s(u, "uid"), "default_address", 0);
                address(o, q.getAsJsonObject("address"));
                arr("addresses").add(o);
                if (defaultAddress(u) == null) {
                    setDefault(u, o);
                }
                break;
            case "/app_member-editorMemAddress.html":
                u = user(q);
                o = mine("addresses", "addr_id", s(q.getAsJsonObject("address"), "addr_id"), u);
                address(o, q.getAsJsonObject("address"));
                if (i(q, "def_addr") == 1) {
                    setDefault(u, o);
                }
                break;
            case "/app_member-DelAddress.html":
                u = user(q);
                arr("addresses").remove(mine("addresses", "addr_id", s(q, "addr_id"), u));
                for (JsonElement x : arr("addresses")) {
                    if (defaultAddress(u) == null && mineIs(x, u)) {
                        setDefault(u, x.getAsJsonObject());
                    }
                }
                break;
            case "/app_member-setDefAddress.html":
                u = user(q);
                setDefault(u, mine("addresses", "addr_id", s(q, "addr_id"), u));
                break;
            case "/app_message-getMessageIndex.html":
                u = user(q);
                for (String t : new String[]{"1", "2"}) {
                    e = null;
                    for (JsonElement x : arr("messages")) {
                        e = mineIs(x, u) && s(x, "type").equals(t) ? x.getAsJsonObject() : e;
                    }
                    a.add(obj("type", t, "title", t.equals("1") ? "系统消息" : "物流消息", "addtime", e == null ? "" : s(e, "addtime"),
                            "content", e == null ? "暂无消息" : s(e, "title"), "img", base + "/images/msg/" + t + ".png"));
                }
                data = a;
                break;
            case "/app_message-getSystemMessage.html":
                u = user(q);
                for (JsonElement x : arr("messages")) {
                    if (mineIs(x, u) && s(x, "type").equals(s(q, "type"))) {
                        list.add(0, x);
                    }
                }
                data = array(list);
                break;
            case "/app_member-getPointList.html":
                u = user(q);
                for (JsonElement x : arr("points")) {
                    if (mineIs(x, u)) {
                        list.add(0, x);
                    }
                }
                data = page(list, q, r);
                break;
            case "/app_member-ReturnProduct.html":
                u = user(q);
                for (JsonElement x : arr("orders")) {
                    if (mineIs(x, u) && i(x, "zt") >= 2 && find(arr("returns"), "order_id", s(x, "order_id")) == null) {
                        o = copy(x).getAsJsonObject();
                        o.addProperty("status_info", ZT[i(x, "zt")]);
                        list.add(0, o);
                    }
                }
                data = page(list, q, r);
                break;
            case "/app_member-getReturnProductDetail.html":
                o = mine("orders", "order_id", s(q, "order_id"), user(q));
                data = obj("order_id", s(o, "order_id"), "products", o.get("products"));
                break;
            case "/app_member-PostReturnProduct.html":
                applyReturn(user(q), q, file);
                break;
            case "/app_member-getReturnProductList.html":
                u = user(q);
                for (JsonElement x : arr("returns")) {
                    if (mineIs(x, u)) {
                        list.add(0, obj("order_id", s(x, "order_id"), "return_id", s(x, "return_id"), "status_info", s(x, "status"),
                                "products", x.getAsJsonObject().get("products")));
                    }
                }
                data = page(list, q, r);
                break;
            case "/app_member-getAlreadyReturnProduct.html":
                data = mine("returns", "return_id", s(q, "return_id"), user(q));
                break;
            case "/app_index-version.html":
                data = db.get("version");
                break;
            default:
                return false;
        }
        if (data != null) {
            r.add("data", data);
        }
        return true;
    }

    private static void search(JsonObject f, JsonObject q, JsonObject r) {
        List<JsonElement> hits = new ArrayList<JsonElement>();
        JsonObject top = null;
        for (String k : new String[]{"first_cat", "second_id", "cat_id"}) {
            List<JsonObject> p = catPath(s(f, k));
            top = p.isEmpty() ? top : p.get(0);
        }
        for (JsonElement x : arr("goods")) {
            double price = Double.parseDouble(s(x, "price"));
            String path = ",";
            for (JsonObject c : catPath(s(x, "cat_id"))) {
                path += s(c, "cat_id") + ",";
            }
            boolean ok = s(x, "name").toLowerCase(Locale.ROOT).contains(s(f, "keywords").toLowerCase(Locale.ROOT))
                    && (s(f, "brand_id").isEmpty() || s(f, "brand_id").equals(s(x, "brand_id")))
                    && (!f.has("max_price") || price >= i(f, "min_price") && price <= i(f, "max_price"));
            for (String k : new String[]{"first_cat", "second_id", "cat_id"}) {
                ok &= s(f, k).isEmpty() || path.contains("," + s(f, k) + ",");
            }
            if (ok) {
                hits.add(x);
            }
        }
        final int sort = i(f, "sort_by");
        if (sort > 0) {
            Collections.sort(hits, new Comparator<JsonElement>() {
                @Override
                public int compare(JsonElement x, JsonElement y) {
                    String k = sort < 3 ? "price" : "buy_count";
                    return Double.compare(x.getAsJsonObject().get(k).getAsDouble(), y.getAsJsonObject().get(k).getAsDouble()) * (sort % 2 == 1 ? 1 : -1);
                }
            });
        }
        JsonArray cats = new JsonArray(), brands = new JsonArray();
        for (JsonElement x : arr("categories")) {
            if (top == null || top == x) {
                cats.addAll(x.getAsJsonObject().getAsJsonArray("includes"));
                brands.addAll(x.getAsJsonObject().getAsJsonArray("brand_list"));
            }
        }
        JsonArray page = page(hits, q, r);
        JsonArray data = new JsonArray();
        for (JsonElement x : page) {
            data.add(listGoods(x.getAsJsonObject()));
        }
        r.add("category_list", cats);
        r.add("brand_list", brands);
        r.add("data", data);
    }

    /** The categories from the top level down to the one with this id (empty when unknown). */
    private static List<JsonObject> catPath(String id) {
        for (JsonElement t : arr("categories")) {
            if (s(t, "cat_id").equals(id)) {
                return list(t);
            }
            for (JsonElement c : t.getAsJsonObject().getAsJsonArray("includes")) {
                if (s(c, "cat_id").equals(id)) {
                    return list(t, c);
                }
                for (JsonElement l : c.getAsJsonObject().getAsJsonArray("includes")) {
                    if (s(l, "cat_id").equals(id)) {
                        return list(t, c, l);
                    }
                }
            }
        }
        return new ArrayList<JsonObject>();
    }

    private static void commit(JsonObject u, JsonObject q) {
        JsonObject addr = find(arr("addresses"), "addr_id", s(q, "addr_id"));
        JsonObject ship = q.has("shipping") ? find(arr("shipping"), "dt_id", s(q.getAsJsonObject("shipping"), "dt_id")) : null;
        if (addr == null || !mineIs(addr, u)) {
            throw new Fail(2, "请选择收货地址");
        }
        if (ship == null) {
            throw new Fail(2, "请选择配送方式");
        }
        List<JsonElement> lines = cartLines(u, q);
        if (lines.isEmpty()) {
            throw new Fail(2, "请选择商品");
        }
        for (JsonElement x : lines) {
            if (i(x, "num") > i(goods(s(x, "goods_id")), "store")) {
                throw new Fail(2, s(goods(s(x, "goods_id")), "name") + " 库存不足");
            }
        }
        JsonArray ps = new JsonArray();
        double total = Double.parseDouble(s(ship, "price"));
        for (JsonElement x : lines) {
            JsonObject g = goods(s(x, "goods_id"));
            g.addProperty("store", i(g, "store") - i(x, "num"));
            total += Double.parseDouble(s(g, "price")) * i(x, "num");
            ps.add(obj("product_id", s(x, "product_id"), "goods_id", s(g, "goods_id"), "name", s(g, "name"), "style", s(x, "style"),
                    "img", img(g), "price", s(g, "price"), "nums", i(x, "num"), "is_pingjia", 0, "bn", "XG" + s(g, "goods_id")));
            arr("cart").remove(x);
        }
        arr("orders").add(obj("order_id", id(), "uid", s(u, "uid"), "zt", 1, "createtime", now(), "ship_name", s(addr, "name"),
                "ship_mobile", s(addr, "mobile"), "ship_addr", s(addr, "province_name") + s(addr, "city_name") + s(addr, "district_name") + s(addr, "address"),
                "cost_freight", money(Double.parseDouble(s(ship, "price"))), "final_amount", money(total), "products", ps, "logistics", new JsonArray()));
    }

    /** Marks the product reviewed; an order with every product reviewed is completed and pays its points. */
    private static void comment(JsonObject u, JsonObject q) {
        if (s(q, "message").isEmpty()) {
            throw new Fail(2, "请填写评价内容");
        }
        JsonObject order = mine("orders", "order_id", s(q, "order_id"), u);
        JsonObject product = find(order.getAsJsonArray("products"), "product_id", s(q, "product_id"));
        if (i(order, "zt") != 4 || product == null || i(product, "is_pingjia") == 1) {
            throw new Fail(2, "没有待评价的商品");
        }
        product.addProperty("is_pingjia", 1);
        arr("comments").add(obj("goods_id", s(product, "goods_id"), "author", s(u, s(u, "name").isEmpty() ? "uname" : "name"),
                "time", System.currentTimeMillis(), "comment", s(q, "message"), "title", s(product, "style")));
        int points = 0;
        for (JsonElement p : order.getAsJsonArray("products")) {
            if (i(p, "is_pingjia") == 0) {
                return;
            }
            points += i(goods(s(p, "goods_id")), "score") * i(p, "nums");
        }
        order.addProperty("zt", 5);
        u.addProperty("point", i(u, "point") + points);
        arr("points").add(obj("uid", s(u, "uid"), "reason", "订单" + s(order, "order_id") + "完成", "point", "+" + points, "addtime", now()));
    }

    private static void applyReturn(JsonObject u, JsonObject q, byte[] file) {
        JsonObject o = mine("orders", "order_id", s(q, "order_id"), u);
        if (i(o, "zt") < 2 || find(arr("returns"), "order_id", s(o, "order_id")) != null) {
            throw new Fail(2, "该订单不能申请售后");
        }
        if (s(q, "title").isEmpty() || s(q, "content").isEmpty()) {
            throw new Fail(2, "请填写标题和问题描述");
        }
        JsonArray ps = new JsonArray();
        JsonArray ids = q.has("products") ? q.getAsJsonArray("products") : new JsonArray();
        for (int k = 0; k < ids.size(); k++) {
            JsonObject p = find(o.getAsJsonArray("products"), "product_id", ids.get(k).getAsString());
            if (p != null) {
                p = copy(p).getAsJsonObject();
                if (q.has("product_nums") && q.getAsJsonArray("product_nums").size() > k) {
                    p.addProperty("nums", q.getAsJsonArray("product_nums").get(k).getAsInt());
                }
                ps.add(p);
            }
        }
        if (ps.size() == 0) {
            throw new Fail(2, "请选择商品");
        }
        arr("returns").add(obj("return_id", id(), "uid", s(u, "uid"), "order_id", s(o, "order_id"), "title", s(q, "title"),
                "content", s(q, "content"), "status", "审核中", "add_time", now(), "products", ps, "comment", new JsonArray(),
                "img", upload(file, false)));
    }

    /** Stores an uploaded picture and returns its path (null when there is none and none is required). */
    private static String upload(byte[] file, boolean required) {
        if (file == null || file.length == 0) {
            if (required) {
                throw new Fail(2, "请选择图片");
            }
            return null;
        }
        String path = "/images/upload/" + id() + ".png";
        files.put(path, file);
        return path;
    }

    /** The member's cart lines named in q.product_id, by cart line id or product id. */
    private static List<JsonElement> cartLines(JsonObject u, JsonObject q) {
        List<JsonElement> lines = new ArrayList<JsonElement>();
        JsonArray ids = q.has("product_id") ? q.getAsJsonArray("product_id") : new JsonArray();
        for (JsonElement x : arr("cart")) {
            for (JsonElement id : ids) {
                if (mineIs(x, u) && !lines.contains(x) && (id.getAsString().equals(s(x, "id")) || id.getAsString().equals(s(x, "product_id")))) {
                    lines.add(x);
                }
            }
        }
        return lines;
    }

    private static JsonObject cartLine(JsonObject l) {
        JsonObject g = goods(s(l, "goods_id"));
        return obj("id", s(l, "id"), "goods_id", s(g, "goods_id"), "product_id", s(l, "product_id"), "goods_name", s(g, "name"),
                "goods_img", img(g), "style", s(l, "style"), "price", s(g, "price"), "num", i(l, "num"), "store", i(g, "store"));
    }

    /** A copy of the order; one awaiting payment carries the payment methods (forms posting to /pay). */
    private static JsonObject order(JsonElement x) {
        JsonObject o = copy(x).getAsJsonObject();
        if (i(o, "zt") == 1) {
            JsonArray pay = new JsonArray();
            for (String[] m : new String[][]{{"支付宝", "alipay"}, {"微信支付", "wxpay"}}) {
                String html = "<html><body><form action=\"" + base + "/pay\" method=\"post\"><p>订单 " + s(o, "order_id") + "，应付 ￥"
                        + s(o, "final_amount") + "（" + m[0] + "）</p><input type=\"hidden\" name=\"order_id\" value=\"" + s(o, "order_id")
                        + "\"/><input type=\"hidden\" name=\"pay\" value=\"" + m[1] + "\"/><input type=\"submit\" value=\"确认支付\"/></form></body></html>";
                pay.add(obj("pay_name", m[0], "payment_img", "/images/pay/" + m[1] + ".png",
                        "payment_form", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8))));
            }
            o.add("payment", pay);
        }
        return o;
    }

    private static JsonArray goodsOf(JsonObject home, String key, boolean asHome) {
        JsonArray a = new JsonArray();
        for (JsonElement id : home.getAsJsonArray(key)) {
            JsonObject g = goods(id.getAsString());
            a.add(asHome ? homeGoods(g) : listGoods(g));
        }
        return a;
    }

    private static JsonObject listGoods(JsonObject g) {
        return obj("goods_id", s(g, "goods_id"), "name", s(g, "name"), "small_pic", img(g), "price", s(g, "price"), "flag", g.get("flag"));
    }

    private static JsonObject homeGoods(JsonObject g) {
        return obj("goods_id", s(g, "goods_id"), "name", s(g, "name"), "image", img(g), "price", s(g, "price"), "mktprice", s(g, "mktprice"));
    }

    private static void address(JsonObject o, JsonObject a) {
        String[][] keys = {{"name", "name"}, {"mobile", "mobile"}, {"address", "address"}, {"zip", "zipcode"}, {"province_name", "province_name"},
                {"city_name", "city_name"}, {"district_name", "district_name"}, {"district_code", "district"}};
        for (String[] k : keys) {
            if (a.has(k[1])) {
                o.addProperty(k[0], s(a, k[1]));
            }
        }
    }

    private static JsonObject defaultAddress(JsonObject u) {
        for (JsonElement x : arr("addresses")) {
            if (mineIs(x, u) && i(x, "default_address") == 1) {
                return x.getAsJsonObject();
            }
        }
        return null;
    }

    private static void setDefault(JsonObject u, JsonObject a) {
        for (JsonElement x : arr("addresses")) {
            if (mineIs(x, u)) {
                x.getAsJsonObject().addProperty("default_address", x == a ? 1 : 0);
            }
        }
    }

    private static JsonObject favorite(JsonObject u, String goodsId) {
        for (JsonElement x : arr("favorites")) {
            if (mineIs(x, u) && s(x, "goods_id").equals(goodsId)) {
                return x.getAsJsonObject();
            }
        }
        return null;
    }

    /** The member of q.session: errorcode 1 when it is empty, 100 when it is unknown. */
    private static JsonObject user(JsonObject q) {
        JsonObject se = q.has("session") && q.get("session").isJsonObject() ? q.getAsJsonObject("session") : new JsonObject();
        if (s(se, "uid").isEmpty() || s(se, "sid").isEmpty()) {
            throw new Fail(1, "请先登录");
        }
        if (!s(se, "uid").equals(s(db.getAsJsonObject("sessions"), s(se, "sid")))) {
            throw new Fail(100, "登录已过期，请重新登录");
        }
        return find(arr("users"), "uid", s(se, "uid"));
    }

    private static boolean mineIs(JsonElement x, JsonObject u) {
        return s(x, "uid").equals(s(u, "uid"));
    }

    private static JsonObject mine(String table, String key, String value, JsonObject u) {
        JsonObject o = find(arr(table), key, value);
        if (o == null || !mineIs(o, u)) {
            throw new Fail(404, "记录不存在");
        }
        return o;
    }

    private static JsonObject goods(String id) {
        JsonObject g = find(arr("goods"), "goods_id", id);
        if (g == null) {
            throw new Fail(404, "商品不存在");
        }
        return g;
    }

    private static String img(JsonElement g) {
        return "/images/goods/" + s(g, "goods_id") + ".png";
    }

    private static JsonArray page(List<JsonElement> all, JsonObject q, JsonObject r) {
        JsonObject p = q.has("pagination") ? q.getAsJsonObject("pagination") : new JsonObject();
        int count = p.has("count") ? i(p, "count") : 10, from = (Math.max(1, i(p, "page")) - 1) * count;
        r.add("paginated", obj("more", all.size() > from + count ? 1 : 0));
        return array(all.subList(Math.min(from, all.size()), Math.min(from + count, all.size())));
    }

    private static String id() {
        int n = db.get("seq").getAsInt() + 1;
        db.addProperty("seq", n);
        return String.valueOf(n);
    }

    private static String form(String body, String key) {
        try {
            for (String kv : body == null ? new String[0] : body.split("&")) {
                if (kv.startsWith(key + "=")) {
                    return URLDecoder.decode(kv.substring(key.length() + 1), "UTF-8");
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    private static JsonArray arr(String table) {
        return db.getAsJsonArray(table);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement x : a) {
            if (s(x, key).equals(value)) {
                return x.getAsJsonObject();
            }
        }
        return null;
    }

    private static String s(JsonElement o, String key) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonElement o, String key) {
        return s(o, key).isEmpty() ? 0 : (int) Double.parseDouble(s(o, key));
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static JsonElement copy(JsonElement e) {
        return new JsonParser().parse(e.toString());
    }

    /** A JSON object from key/value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[k], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[k], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[k], v.toString());
            }
        }
        return o;
    }

    private static JsonArray array(List<? extends JsonElement> xs) {
        JsonArray a = new JsonArray();
        for (JsonElement x : xs) {
            a.add(x);
        }
        return a;
    }

    private static List<JsonObject> list(JsonElement... xs) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement x : xs) {
            l.add(x.getAsJsonObject());
        }
        return l;
    }
}
