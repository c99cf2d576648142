// Stands in for the app's backend server (every Url.* endpoint): an in-memory bike-sharing backend on 127.0.0.1.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend the app talks to, answering each endpoint with the request keys and reply shape its
 * caller uses. Replies are {"IsSuccess","MsgCode","Message","ResObject"}; ResObject keys
 * are the app beans' field names. State (users, bookings, rides, trips, money, uploads) lives in
 * memory, seeded from seed.json beside this class. No payment ever completes here.
 */
public class BikeServer {
    static final String EBIKE = "助力车";
    static final String BOOKED = "预约中", ENDED = "已结束", CANCELLED = "取消预约";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Endpoint name to its Url base ("bike" is Url.BaseUrl, "account" Url.BaseUrlAccount, ...). */
    private static final Map<String, String> GROUP = new HashMap<>();
    /** Answered without a login: the login itself, agreements, start-screen pictures and the public map. */
    private static final Set<String> PUBLIC = Set.of("SendSMSForValidateCode", "ValidateLogin", "GetProtocolUrl",
            "GetAdvertPhotoUrlInfo", "GetAdvertPhotoUrlWindow", "searchbyradius");
    /**
     * The SMS codes issued, by phone. Kept in the JVM's system properties, so that a handle from
     * another class loader (Robolectric loads this class once per sandbox) reads the running server's.
     */
    @SuppressWarnings("unchecked")
    private static final Map<String, String> SHARED = (Map<String, String>) System.getProperties()
            .computeIfAbsent("standin.server.shared", k -> new ConcurrentHashMap<String, String>());
    private static BikeServer current;

    static {
        String[] groups = {"bike:GetBicycleTypeNameByBicycleNumber,GetEncryptionKey,OpenOrClosekBicycleLock,"
                + "CheckInputDeviceNoOrScanCode,AddReservationBicycle,CancelReservationBicycle,ReservationOvertimeUpdateStatus,"
                + "searchbyradius,GetIsRidingByUserGuid,GetCountDownTimeByUserGuid",
                "account:GetUsableAmountByUserInfoGuid",
                "upload:GetAdvertPhotoUrlInfo,GetAdvertPhotoUrlWindow",
                "login:SendSMSForValidateCode,ValidateLogin,GetProtocolUrl",
                "center:qtravelend,qtraveldata,BindPowerBank,GetUserInfoDetailByUserGuid,UpdateUserNickOrPhone,"
                + "UploadUserPhotoFile,GetUserInfoCenterByUserGuid",
                "alipay:GetAlipayTradeAppPay,DepositAlipayTradeRefund",
                "weixinpay:GetWeiXinTradeAppPay,GetRechargeStatusByUserInfoGuid",
                "broken:UploadBreankDownPhotoFile,AddBreakDownLog"};
        for (String g : groups) {
            String[] kv = g.split(":");
            for (String name : kv[1].split(",")) GROUP.put(name, kv[0]);
        }
    }

    static class Bike { String no, type, address; double lat, lng; int battery; transient User rider; }
    static class Beacon { String guid, number, address; double lat, lng; int radius; }
    static class User {
        String guid, phone, name, nick, status = "未认证", photo = "", powerBank = "";
        BigDecimal deposit = BigDecimal.ZERO, balance = BigDecimal.ZERO;
        transient String token;
        transient int logins;
        transient Ride ride;
        transient Booking booking;
        transient List<Trip> trips = new ArrayList<>();
        transient List<String[]> orders = new ArrayList<>(); // {order number, pay way, purpose, amount}
    }
    static class Ride { Bike bike; long start; double lat, lng; int mode; String orderNo; }
    static class Booking { String guid, status; Bike bike; long start; }
    record Trip(String orderNo, String bikeNo, long start, int minutes, double km, BigDecimal fee, double calories,
                double carbon, double power, boolean inRange, BigDecimal balance) { }
    static class Seed {
        int radius, holdMinutes, priceMinutes;
        Map<String, BigDecimal> prices;
        BigDecimal deposit;
        List<Bike> bikes;
        List<Beacon> beacons;
        List<User> users;
        List<String> powerBanks, guidePictures;
        Map<String, String> agreements, weixin;
        String advertPicture;
    }

    private final HttpServer http;
    private final int port;
    private final String base;
    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>(); // every token issued, old ones too
    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, issued at}
    private final Map<String, byte[]> files = new HashMap<>(); // stored uploads by file name
    private final SecureRandom random = new SecureRandom();

    private BikeServer(HttpServer http, int port) {
        this.http = http;
        this.port = port;
        this.base = "http://127.0.0.1:" + port + "/";
        if (http == null) {
            seed = null;
            return;
        }
        seed = GSON.fromJson(new InputStreamReader(BikeServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) users.put(u.guid, u);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static synchronized BikeServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            current = new BikeServer(http, http.getAddress().getPort());
            http.start();
            return current;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /**
     * The server already listening on this port in this JVM. When another class loader started it,
     * this is a handle whose port() and lastSmsCode() work and whose stop() does nothing.
     */
    public static synchronized BikeServer attach(int port) {
        return current != null && current.port == port ? current : new BikeServer(null, port);
    }

    public int port() {
        return port;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** The last SMS code issued for this phone number (tests read it; the console shows it too). */
    public String lastSmsCode(String phone) {
        return SHARED.get(phone);
    }

    public static void main(String[] args) {
        BikeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Bike server stand-in listening on " + server.base);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            if (path.length == 3 && path[1].equals("files") && files.containsKey(path[2])) {
                send(ex, 200, "application/octet-stream", files.get(path[2]));
                return;
            }
            boolean page = path.length == 3 && path[1].equals("pages");
            InputStream pic = path.length == 3 && (page || path[1].equals("pic")) ? BikeServer.class.getResourceAsStream(path[1] + "/" + path[2]) : null;
            if (pic != null) { // the guide and advert pictures and the agreement pages that seed.json names
                send(ex, 200, page ? "text/html; charset=utf-8" : "image/png", pic.readAllBytes());
                return;
            }
            String name = path.length == 4 && path[1].equals("api") && path[2].equals(GROUP.get(path[3])) ? path[3] : null;
            if (name == null) {
                send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            } else {
                Req q = new Req(ex);
                Object reply;
                synchronized (this) {
                    reply = answer(name, q, ex.getRequestHeaders().getFirst("UToken"));
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query, JSON body, url-encoded form or multipart form, keys matched case-insensitively. */
    static class Req {
        final Map<String, JsonElement> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] file;
        String fileName;

        Req(HttpExchange ex) throws IOException {
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/form-data")) {
                multipart(new String(body, StandardCharsets.ISO_8859_1), type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (text.startsWith("{")) {
                JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> p.put(e.getKey(), e.getValue()));
            } else {
                form(text);
            }
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        new JsonPrimitive(URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8)));
            }
        }

        private void multipart(String body, String boundary) {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), data = part.substring(h + 4);
                data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
                String name = attr(head, "name"), file = attr(head, "filename");
                if (file != null && "files".equals(name)) {
                    this.file = data.getBytes(StandardCharsets.ISO_8859_1);
                    fileName = file;
                } else if (name != null && file == null) {
                    p.put(name, new JsonPrimitive(new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
                }
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        /** The value as text; null when absent or JSON null. */
        String str(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String text(String key) {
            String s = str(key);
            return s == null ? "" : s.trim();
        }

        double num(String key) {
            try {
                return Double.parseDouble(text(key));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
    }

    // ---------------------------------------------------------------- replies

    private static Map<String, Object> reply(boolean ok, String code, String message, Object res) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSuccess", ok);
        m.put("MsgCode", code);
        m.put("Message", message);
        m.put("ResObject", res);
        return m;
    }

    private static Map<String, Object> ok(String message, Object res) {
        return reply(true, "0", message, res);
    }

    private static Map<String, Object> fail(String message) {
        return reply(false, "0", message, null);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Object answer(String name, Req q, String token) {
        User u = null;
        if (name.equals("AddBreakDownLog")) {
            // its caller sends no UToken header, only the user guid
            u = users.get(q.text("UserInfoGuid"));
            if (u == null) return fail("用户不存在，请重新登录");
        } else if (!PUBLIC.contains(name)) {
            if (token == null || token.isEmpty()) return fail("请先登录");
            u = tokens.get(token);
            if (u == null) return reply(false, "401002", "登录已过期，请重新登录", null);
            if (!token.equals(u.token)) return reply(false, "401001", "账号已在其他地方登录，请重新登录", null);
        }
        switch (name) {
            case "SendSMSForValidateCode": return sendSms(q.text("phoneNo"));
            case "ValidateLogin": return login(q);
            case "GetProtocolUrl": {
                String path = seed.agreements.get(q.text("typeName"));
                return path == null ? fail("没有这种协议") : ok("", base + path);
            }
            case "GetAdvertPhotoUrlInfo": {
                List<Object> list = new ArrayList<>();
                for (String pic : seed.guidePictures) list.add(map("Url", base + pic));
                return list.isEmpty() ? fail("没有引导图") : ok("", map("List", list));
            }
            case "GetAdvertPhotoUrlWindow":
                return seed.advertPicture == null ? fail("没有广告") : ok("", map("Url", base + seed.advertPicture));
            case "searchbyradius": return search(q.num("CurLatitude"), q.num("CurLongitude"));
            case "CheckInputDeviceNoOrScanCode": return checkBike(u, bike(q.text("DeviceNo")));
            case "GetBicycleTypeNameByBicycleNumber": {
                Bike b = bike(q.text("BicycleNumber"));
                return b == null ? fail("车辆编号不存在") : ok("", map("BicycleTypeName", b.type,
                        "electricQuantity", b.battery, "Ischoice", b.battery >= 20 ? 1 : 0));
            }
            case "GetEncryptionKey": return encryptionKey(u, q);
            case "OpenOrClosekBicycleLock":
                return q.text("LockAction").equals("0") ? open(u, q) : q.text("LockAction").equals("1") ? close(u, q) : fail("开关锁动作错误");
            case "GetIsRidingByUserGuid":
                return u.ride == null ? reply(false, "0", "当前没有骑行", map("OpenOrCloseDeviceNo", "0", "CyclingMode", "0"))
                        : ok("骑行中", map("OpenOrCloseDeviceNo", u.ride.bike.no, "CyclingMode", String.valueOf(u.ride.mode),
                        "ElectricQuantity", String.valueOf(u.ride.bike.battery)));
            case "AddReservationBicycle": return book(u, q);
            case "CancelReservationBicycle": return endBooking(u, q.text("ReservationGuid"), CANCELLED);
            case "ReservationOvertimeUpdateStatus": return endBooking(u, q.text("ReservationGuid"), ENDED);
            case "GetCountDownTimeByUserGuid": {
                Booking k = booking(u);
                if (u.booking == null) return fail("没有预约记录");
                Map<String, Object> res = bookingBean(u.booking);
                return ok(k != null ? "预约中" : u.booking.status.equals(CANCELLED) ? "预约已取消" : "预约已结束", res);
            }
            case "GetUsableAmountByUserInfoGuid": return ok("", map("UsableAmount", u.balance, "YAmount", u.deposit));
            case "DepositAlipayTradeRefund": return refund(u);
            case "GetAlipayTradeAppPay": return order(u, q, "alipay", amount(q.text("TotalAmount"), 0));
            case "GetWeiXinTradeAppPay": return order(u, q, "weixin", amount(q.text("total_fee"), 2));
            case "GetRechargeStatusByUserInfoGuid": {
                String way = q.text("TypeName").equals("1") ? "alipay" : "weixin";
                for (int i = u.orders.size() - 1; i >= 0; i--) {
                    if (u.orders.get(i)[1].equals(way)) return fail("订单" + u.orders.get(i)[0] + "未支付");
                }
                return fail("没有支付订单");
            }
            case "qtravelend": return travelEnd(u);
            case "qtraveldata": return trips(u, q);
            case "GetUserInfoCenterByUserGuid": return center(u);
            case "GetUserInfoDetailByUserGuid":
                return ok("", map("UserName", u.name, "UserGuid", u.guid, "PhotoUrl", u.photo, "UserNickName", u.nick,
                        "Phone", u.phone, "StatusStr", u.status));
            case "UpdateUserNickOrPhone": return updateUser(u, q);
            case "BindPowerBank": return powerBank(u, q.text("PowerBank"));
            case "UploadUserPhotoFile":
            case "UploadBreankDownPhotoFile": return upload(q, name.equals("UploadBreankDownPhotoFile"));
            case "AddBreakDownLog": return fault(q);
            default: return fail("未知接口");
        }
    }

    // ---------------------------------------------------------------- login

    private static boolean phoneOk(String phone) {
        return phone.matches("1\\d{10}");
    }

    private Object sendSms(String phone) {
        if (!phoneOk(phone)) return fail("手机号码格式不正确");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        SHARED.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("验证码已发送", "");
    }

    private Object login(Req q) {
        String phone = q.text("phoneNo");
        String[] code = codes.get(phone);
        if (!phoneOk(phone)) return fail("手机号码格式不正确");
        if (code == null || !code[0].equals(q.text("ValidateCode"))) return fail("验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(code[1]) > 5 * 60_000L) return fail("验证码已过期，请重新获取");
        codes.remove(phone);
        User u = byPhone(phone);
        if (u == null) {
            u = new User();
            u.guid = UUID.randomUUID().toString();
            u.phone = phone;
            u.name = "";
            u.nick = "用户" + phone.substring(7);
            users.put(u.guid, u);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        u.logins++;
        Booking k = booking(u);
        return ok("登录成功", map("ReservationBicycleNo", k == null ? "" : k.bike.no,
                "ReservationStartTme", k == null ? "" : time(k.start, "yyyy-MM-dd HH:mm:ss"),
                "ReservationAddress", k == null ? "" : k.bike.address, "ReservationGuid", k == null ? "" : k.guid,
                "LoginToken", u.token, "UserInfoGuid", u.guid, "StatusStr", u.status,
                "DeviceNo", u.ride == null ? "0" : u.ride.bike.no,
                "AccessCount", u.deposit.signum() == 0 ? 1 : u.logins + 1)); // 1 sends the user to the deposit screen
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    // ---------------------------------------------------------------- map and bookings

    private Bike bike(String no) {
        for (Bike b : seed.bikes) if (b.no.equalsIgnoreCase(no)) return b;
        return null;
    }

    /** Great-circle distance in metres. */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static int walkMinutes(double metres) {
        return Math.max(1, (int) Math.ceil(metres / 80)); // 80 m a minute on foot
    }

    /** The user's booking while it holds, or null; a booking past its time ends here. */
    private Booking booking(User u) {
        Booking k = u.booking;
        if (k != null && k.status.equals(BOOKED) && System.currentTimeMillis() - k.start >= seed.holdMinutes * 60_000L) {
            k.status = ENDED;
        }
        return k != null && k.status.equals(BOOKED) ? k : null;
    }

    private User bookedBy(Bike b) {
        for (User u : users.values()) {
            Booking k = booking(u);
            if (k != null && k.bike == b) return u;
        }
        return null;
    }

    private boolean free(Bike b) {
        return b.rider == null && bookedBy(b) == null;
    }

    private Beacon beaconAt(double lat, double lng) {
        for (Beacon c : seed.beacons) if (dist(c.lat, c.lng, lat, lng) <= c.radius) return c;
        return null;
    }

    private Object search(double lat, double lng) {
        if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("缺少当前位置");
        List<Object> bikes = new ArrayList<>(), help = new ArrayList<>(), beacons = new ArrayList<>();
        for (Bike b : seed.bikes) {
            double d = dist(lat, lng, b.lat, b.lng);
            if (d > seed.radius || !free(b)) continue;
            (b.type.equals(EBIKE) ? help : bikes).add(map("BicycleLongitude", b.lng, "BicycleLatitude", b.lat,
                    "DeviceNo", b.no, "Price", seed.prices.get(b.type), "Distance", (int) Math.round(d),
                    "Mintues", walkMinutes(d), "Address", b.address));
        }
        for (Beacon c : seed.beacons) {
            double d = dist(lat, lng, c.lat, c.lng);
            if (d > seed.radius) continue;
            int plain = 0, assisted = 0;
            for (Bike b : seed.bikes) {
                if (free(b) && dist(c.lat, c.lng, b.lat, b.lng) <= c.radius) {
                    if (b.type.equals(EBIKE)) assisted++;
                    else plain++;
                }
            }
            beacons.add(map("EnclosureGuid", c.guid, "ElectronicFenCingNumber", c.number, "EnclosureLongitude", c.lng,
                    "EnclosureLatitude", c.lat, "BicycleNum", plain, "HelpBicycleNum", assisted, "FZLCleTypeName", "非助力车",
                    "HelpCleTypeName", EBIKE, "Price", seed.prices.get("非助力车"), "Distance", (int) Math.round(d),
                    "Mintues", walkMinutes(d), "Address", c.address));
        }
        return ok("", map("EnclosureList", beacons, "BicycleList", bikes, "HelpBicycleList", help));
    }

    private Map<String, Object> bookingBean(Booking k) {
        long left = Math.max(0, seed.holdMinutes * 60L - (System.currentTimeMillis() - k.start) / 1000);
        Bike b = k.bike;
        return map("ReservationGuid", k.guid, "DeviceNo", b.no, "Status", k.status,
                "CountDownTime", String.valueOf(k.status.equals(BOOKED) ? left : 0), "Address", b.address,
                "BicycleLongitude", b.lng, "BicycleLatitude", b.lat, "BicycleTypeName", b.type,
                "ElectricQuantityStatus", b.type.equals(EBIKE) ? (b.battery >= 20 ? 1 : 0) : 0,
                "ElectricQuantityDesc", b.type.equals(EBIKE) ? "电量" + b.battery + "%" : "");
    }

    private String notReady(User u) {
        if (u.ride != null) return "您正在骑行中";
        if (u.deposit.signum() == 0) return "请先缴纳押金";
        if (u.balance.signum() < 0) return "余额不足，请先充值";
        return null;
    }

    private Object book(User u, Req q) {
        String why = notReady(u);
        if (why != null) return fail(why);
        if (booking(u) != null) return fail("您已有预约中的车辆");
        Bike bike = null;
        if (q.text("TypeName").equals("1")) {
            bike = bike(q.text("DeviceNo"));
            if (bike == null) return fail("车辆编号不存在");
            if (!free(bike)) return fail("该车辆已被预约或正在使用");
        } else {
            Beacon c = null;
            for (Beacon x : seed.beacons) if (x.guid.equals(q.text("ElectronicFenCingGuid"))) c = x;
            if (c == null) return fail("信标不存在");
            String type = q.text("BicyCleTypeName").equals("1") ? EBIKE : "非助力车";
            double best = Double.MAX_VALUE;
            for (Bike b : seed.bikes) {
                double d = dist(c.lat, c.lng, b.lat, b.lng);
                if (b.type.equals(type) && free(b) && d <= c.radius && d < best) {
                    bike = b;
                    best = d;
                }
            }
            if (bike == null) return fail("该信标处暂无可预约的" + type);
        }
        Booking k = new Booking();
        k.guid = UUID.randomUUID().toString();
        k.status = BOOKED;
        k.bike = bike;
        k.start = System.currentTimeMillis();
        u.booking = k;
        return ok("预约成功", bookingBean(k));
    }

    private Object endBooking(User u, String guid, String status) {
        Booking k = u.booking;
        if (k == null || !k.guid.equals(guid)) return fail("预约不存在");
        if (booking(u) == null) {
            // already over: ending it by time again is fine, cancelling it is not
            return status.equals(ENDED) && k.status.equals(ENDED) ? ok("预约已结束", "") : fail("预约已结束");
        }
        k.status = status;
        return ok(status.equals(CANCELLED) ? "取消预约成功" : "预约已结束", "");
    }

    // ---------------------------------------------------------------- unlock and ride

    private Object checkBike(User u, Bike b) {
        if (b == null) return fail("车辆编号不存在，请核对后重新输入");
        String why = notReady(u);
        if (why != null) return fail(why);
        if (b.rider != null) return fail("该车辆正在使用中");
        User holder = bookedBy(b);
        if (holder != null && holder != u) return fail("该车辆已被他人预约");
        return ok("", b.no);
    }

    private Object encryptionKey(User u, Req q) {
        String why = notReady(u);
        if (why != null) return fail(why);
        if (q.text("deviceNo").isEmpty() || q.text("keySerial").isEmpty() || q.text("version").isEmpty()) return fail("锁信息不完整");
        String stamp = String.valueOf(System.currentTimeMillis());
        int key = random.nextInt(256);
        String info = hash("SHA-256", q.text("deviceNo") + "|" + q.text("keySerial") + "|" + stamp + "|" + key).substring(0, 32);
        return ok("", map("TimesStamp", stamp, "EncryptionKey", key, "EncryptionInfo", info));
    }

    /** The request's position, or the fallback where it sends none. */
    private static double[] where(Req q, double lat, double lng) {
        double qlat = q.num("Latitude"), qlng = q.num("Longitude");
        return Double.isNaN(qlat) || Double.isNaN(qlng) || (qlat == 0 && qlng == 0) ? new double[]{lat, lng} : new double[]{qlat, qlng};
    }

    private Object open(User u, Req q) {
        Bike b = bike(q.text("DeviceNo"));
        if (b == null) return fail("车辆编号不存在");
        if (u.ride != null) return u.ride.bike == b ? ok("开锁成功", u.ride.orderNo) : fail("您正在骑行中");
        if (b.rider != null) return fail("该车辆正在使用中");
        User holder = bookedBy(b);
        if (holder != null && holder != u) return fail("该车辆已被他人预约");
        if (booking(u) != null) u.booking.status = ENDED; // the booking ends when a ride begins
        Ride r = new Ride();
        r.bike = b;
        r.start = System.currentTimeMillis();
        double[] at = where(q, b.lat, b.lng);
        r.lat = at[0];
        r.lng = at[1];
        double mode = q.num("CyclingMode"); // e-bike modes: 2 assisted, 3 common, 4 charging
        r.mode = !b.type.equals(EBIKE) ? 1 : mode >= 2 && mode <= 4 ? (int) mode : 3;
        r.orderNo = "R" + time(r.start, "yyyyMMddHHmmss") + (1000 + random.nextInt(9000));
        u.ride = r;
        b.rider = u;
        return ok("开锁成功", r.orderNo);
    }

    private Object close(User u, Req q) {
        Ride r = u.ride;
        if (r == null) return fail("当前没有骑行");
        if (!r.bike.no.equalsIgnoreCase(q.text("DeviceNo"))) return fail("车辆编号与骑行车辆不一致");
        Bike b = r.bike;
        double[] at = where(q, r.lat, r.lng);
        double km = dist(r.lat, r.lng, at[0], at[1]) / 1000;
        int minutes = Math.max(1, (int) Math.ceil((System.currentTimeMillis() - r.start) / 60_000.0));
        BigDecimal fee = seed.prices.get(b.type).multiply(BigDecimal.valueOf((minutes + seed.priceMinutes - 1) / seed.priceMinutes))
                .setScale(2, RoundingMode.HALF_UP);
        u.balance = u.balance.subtract(fee).setScale(2, RoundingMode.HALF_UP);
        // assisted riding (mode 2) draws 2 % a km from the battery, charging riding (mode 4) puts 1 % a km back
        double power = r.mode == 4 ? round(km * 10) : 0; // Wh the rider charged
        b.battery = Math.max(0, Math.min(100, b.battery - (int) Math.round(km * (r.mode == 2 ? 2 : r.mode == 4 ? -1 : 0))));
        b.lat = at[0];
        b.lng = at[1];
        b.rider = null;
        u.ride = null;
        u.trips.add(new Trip(r.orderNo, b.no, r.start, minutes, round(km), fee, round(km * 30), round(km * 0.2),
                power, beaconAt(at[0], at[1]) != null, u.balance));
        return ok("关锁成功", r.orderNo);
    }

    private Object travelEnd(User u) {
        if (u.ride != null) return fail("骑行尚未结束");
        if (u.trips.isEmpty()) return fail("没有骑行记录");
        Trip t = u.trips.get(u.trips.size() - 1);
        return ok("", map("OrderNo", t.orderNo(), "DeviceNo", t.bikeNo(), "TotalTimeStr", t.minutes() + "分钟",
                "CalorieExpend", t.calories(), "TotalCarbon", t.carbon(), "TotalDistance", t.km(), "TotalAmount", t.fee(),
                "UsableAmount", t.balance(), "TotalPowerValue", t.power(), "IsinRange", t.inRange()));
    }

    private Object trips(User u, Req q) {
        int page, size;
        try {
            page = Integer.parseInt(q.text("PageIndex"));
            size = Integer.parseInt(q.text("PageSize"));
        } catch (NumberFormatException e) {
            return fail("分页参数错误");
        }
        if (page < 1 || size < 1) return fail("分页参数错误");
        List<Object> list = new ArrayList<>();
        for (int i = u.trips.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) { // newest first
            Trip t = u.trips.get(i);
            list.add(map("UserTravelStartTime", time(t.start(), "yyyy-MM-dd HH:mm"), "OrderNo", t.orderNo(),
                    "BicycleNo", t.bikeNo(), "BicycleUsingTime", t.minutes() + "分钟", "BicycleSpend", t.fee().toPlainString()));
        }
        return ok("", map("Total", u.trips.size(), "List", list));
    }

    // ---------------------------------------------------------------- wallet

    private Object refund(User u) {
        if (u.deposit.signum() == 0) return fail("您没有可退的押金");
        if (u.ride != null || booking(u) != null) return fail("骑行或预约中不能退押金");
        u.deposit = BigDecimal.ZERO;
        return ok("押金退还成功", "");
    }

    private static BigDecimal amount(String s, int shift) {
        try {
            return new BigDecimal(s).movePointLeft(shift);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A payment order for the deposit (TypeName 1) or the balance, never paid here: Alipay's is its
     * order number and amount, WeChat's the bill the app hands to WeChat.
     */
    private Object order(User u, Req q, String way, BigDecimal yuan) {
        boolean deposit = q.text("TypeName").equals("1");
        if (yuan == null || yuan.signum() <= 0) return fail("金额不正确");
        if (deposit && u.deposit.signum() > 0) return fail("您已缴纳押金");
        if (deposit && yuan.compareTo(seed.deposit) != 0) return fail("押金金额应为" + seed.deposit + "元");
        String no = time(System.currentTimeMillis(), "yyyyMMddHHmmss") + (100000 + random.nextInt(900000));
        u.orders.add(new String[]{no, way, deposit ? "deposit" : "balance", yuan.toPlainString()});
        if (way.equals("alipay")) return ok("", "out_trade_no=" + no + "&total_amount=" + yuan.toPlainString());
        Map<String, String> bill = new TreeMap<>();
        bill.put("appid", seed.weixin.get("appId"));
        bill.put("mch_id", seed.weixin.get("mchId"));
        bill.put("prepay_id", "wx" + no);
        bill.put("package", "Sign=WXPay");
        bill.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        bill.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : bill.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        bill.put("sign", hash("MD5", s + "key=" + seed.weixin.get("key")).toUpperCase());
        return ok("", bill);
    }

    // ---------------------------------------------------------------- user centre

    private Object center(User u) {
        double km = 0, calories = 0, carbon = 0, power = 0;
        for (Trip t : u.trips) {
            km += t.km();
            calories += t.calories();
            carbon += t.carbon();
            power += t.power();
        }
        return ok("", map("UserGuid", u.guid, "PhotoUrl", u.photo, "UserName", u.name, "Phone", u.phone,
                "CalorieExpend", round(calories), "Carbon", String.format("%.2f", carbon), "Distance", round(km),
                "TotalPowerValue", round(power), "PowerBank", u.powerBank));
    }

    private Object updateUser(User u, Req q) {
        String nick = q.text("NickName"), phone = q.text("Phone"), photo = q.text("PhotoGuid");
        if (nick.isEmpty() || nick.length() > 20) return fail("昵称长度应为1到20个字");
        if (!phoneOk(phone)) return fail("手机号码格式不正确");
        User other = byPhone(phone);
        if (other != null && other != u) return fail("该手机号已被其他用户使用");
        String file = null;
        for (String f : files.keySet()) if (!photo.isEmpty() && f.startsWith(photo + ".")) file = f;
        if (!photo.isEmpty() && file == null) return fail("头像不存在，请重新上传");
        u.nick = nick;
        u.phone = phone;
        if (file != null) u.photo = base + "files/" + file;
        return ok("修改成功", "true");
    }

    private Object powerBank(User u, String no) {
        if (no.isEmpty()) {
            if (u.powerBank.isEmpty()) return fail("您没有绑定充电宝");
            u.powerBank = "";
            return ok("解除成功", "");
        }
        if (!seed.powerBanks.contains(no)) return fail("充电宝编号不存在");
        for (User x : users.values()) if (x.powerBank.equals(no)) return fail("此充电宝已绑定");
        if (!u.powerBank.isEmpty()) return fail("您已绑定充电宝，请先解除");
        u.powerBank = no;
        return ok("绑定成功", no);
    }

    private Object upload(Req q, boolean fault) {
        Map<String, Object> r;
        if (q.file == null || q.file.length == 0) {
            r = fail("没有收到文件");
        } else {
            String guid = UUID.randomUUID().toString();
            String ext = q.fileName.contains(".") ? q.fileName.substring(q.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
            files.put(guid + ext, q.file);
            r = ok("上传成功", map("Guid", guid, "Path", "files/" + guid + ext, "absUrl", base + "files/" + guid + ext,
                    "fileName", q.fileName));
        }
        r.put("success", r.get("IsSuccess")); // the upload beans read the whole body
        if (fault) r.put("error", r.get("IsSuccess").equals(true) ? null : r.get("Message"));
        return r;
    }

    private Object fault(Req q) {
        String no = q.text("BicyCleNumber"), photo = q.text("BreakdownPhotoGuid");
        JsonElement types = q.p.get("BreakTypeName");
        if (bike(no) == null) return fail("车辆编号不存在");
        if (types == null || !types.isJsonArray() || types.getAsJsonArray().isEmpty()) return fail("请选择故障类型");
        boolean found = photo.isEmpty();
        for (String f : files.keySet()) found |= f.startsWith(photo + ".");
        if (!found) return fail("故障照片不存在");
        return ok("故障已提交，感谢您的反馈", UUID.randomUUID().toString());
    }

    // ---------------------------------------------------------------- helpers

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String time(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static String hash(String algorithm, String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
