/*
 * Stand-in for the lamp-post HTTP server the app calls (shared/server-api.md), which commands lamps,
 * cameras, screens and speakers: answers every call from in-memory state loaded from
 * lampserver/seed.json. Its own HTTP/1.1 reader on 127.0.0.1, as the app sends query text unencoded
 * (raw UTF-8, even spaces), which com.sun.net.httpserver refuses.
 * Start: java -cp <gson jar>:<classes>:stubs/server/resources lampserver.LampServer 0 (0 = any
 * free port; prints the port). System property lampserver.appVersion (read at reset()) overrides
 * the seed's appVersion.
 */
package lampserver;

import com.google.gson.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.time.Year;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LampServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json;charset=UTF-8";
    /** The fields AddSingleLightActivity sends, all required (cameraSn is optional and apart). */
    private static final List<String> LAMP_FORM = List.of("streetlightName", "controllerBh", "controllerFactory",
            "phone", "hasIntercomTerminal", "hasLedScreen", "hasPagingBroadcast", "hasWindSensor",
            "hasFiveElementSensor", "hasCamera");

    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "lampserver");
        thread.setDaemon(true);
        return thread;
    });
    /** The seed as loaded and changed since. */
    private JsonObject state;
    /** Login token -> user number. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Camera device id -> its last move ("tilt=..&zoom=..&pan=.." or "stop"). */
    private final Map<String, String> moves = new HashMap<>();
    /** The last number given to a new group or lamp. */
    private int sequence;

    /** A refused request: answered with resultCode "1" and this readable msg. */
    private static final class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private LampServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        reset();
        pool.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException | RejectedExecutionException ignored) {
                }
            }
        });
    }

    public static LampServer start(int port) {
        try {
            return new LampServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("lampserver cannot listen on port " + port, e);
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Reloads the seed (groups' state applied to their lamps); forgets logins, moves and numbering. */
    public synchronized void reset() {
        state = JsonParser.parseReader(new InputStreamReader(LampServer.class.getResourceAsStream("/lampserver/seed.json"), UTF_8))
                .getAsJsonObject();
        all("lamps").forEach(this::defaults);
        all("groups").forEach(group -> control(group, group));
        // The seed's monthly figures are those of the year the server runs in.
        JsonObject months = state.getAsJsonObject("power").getAsJsonObject("months");
        months.add(String.valueOf(Year.now().getValue()), months.remove("thisYear"));
        state.addProperty("appVersion", System.getProperty("lampserver.appVersion", s(state, "appVersion")));
        tokens.clear();
        moves.clear();
        sequence = 1000;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
        Thread.currentThread().join();
    }

    /** Reads one request, answers it and closes the connection (a malformed one gets no answer). */
    private void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line = readLine(in), token = null;
            int length = 0;
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                String lower = header.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-length:"))
                    length = Integer.parseInt(header.substring(15).trim());
                if (lower.startsWith("authorization:"))
                    token = header.substring(14).trim();
            }
            byte[] body = in.readNBytes(length);
            String method = line.substring(0, line.indexOf(' '));
            String target = line.substring(method.length() + 1, line.lastIndexOf(' '));
            int mark = target.indexOf('?');
            Map<String, String> query = new HashMap<>();
            for (String pair : (mark < 0 ? "" : target.substring(mark + 1)).split("&")) {
                if (pair.indexOf('=') > 0)
                    query.put(decode(pair.substring(0, pair.indexOf('='))), decode(pair.substring(pair.indexOf('=') + 1)));
            }
            List<String> path = Stream.of((mark < 0 ? target : target.substring(0, mark)).split("/"))
                    .filter(segment -> !segment.isEmpty()).map(LampServer::decode).collect(Collectors.toList());
            String route = method + " /" + String.join("/", path);
            if (route.startsWith("GET /zhld/api/v1/files/") && path.size() == 5) {
                if (fileIds().contains(path.get(4)))
                    write(out, 200, "image/png", png(path.get(4)));
                else
                    write(out, 404, JSON, json("1", "文件不存在：" + path.get(4), null));
                return;
            }
            if (route.equals("GET /download/app.apk")) {
                write(out, 200, "application/vnd.android.package-archive",
                        ("lampserver package " + s(state, "appVersion")).getBytes(UTF_8));
                return;
            }
            int status = 200;
            byte[] answer = null;
            try {
                if (path.size() >= 4 && (route.contains(" /zhld/api/mobile/") || route.contains(" /video/api/v1/"))) {
                    JsonObject request = body.length == 0 ? new JsonObject() : parse(body);
                    synchronized (this) {
                        answer = answer(method + " " + path.get(3) + "/" + (path.size() - 4), path.subList(4, path.size()),
                                query, token, request);
                    }
                }
                if (answer == null) {
                    status = 404;
                    answer = json("1", "接口不存在：" + route, null);
                }
            } catch (Refusal refusal) {
                answer = json("1", refusal.getMessage(), null);
            } catch (RuntimeException e) {
                status = 500;
                answer = json("1", "服务器内部错误：" + e, null);
            }
            write(out, status, JSON, answer);
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0)
                throw new EOFException();
            if (b != '\r')
                line.write(b);
        }
        return line.toString(UTF_8);
    }

    private static void write(OutputStream out, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Internal Server Error";
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        out.write(body);
        out.flush();
    }

    /** Decodes %XX as UTF-8; '+' and bad escapes stay as they came. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static JsonObject parse(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal("请求数据不是有效的JSON对象");
        }
    }

    private static byte[] json(String resultCode, String msg, Object record) {
        return GSON.toJson(map("resultCode", resultCode, "msg", msg, "record", record)).getBytes(UTF_8);
    }

    private static byte[] ok(String msg, Object record) {
        return json("0", msg, record);
    }

    private static byte[] ok(Object record) {
        return json("0", "查询成功", record);
    }

    /** A small PNG of its own for a file id: one colour, taken from the id. */
    private static byte[] png(String id) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 255) / 255f, 0.5f, 0.9f);
        for (int i = 0; i < 64 * 48; i++)
            image.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Answers a call keyed "METHOD name/argument count"; null for no such call. */
    private byte[] answer(String key, List<String> args, Map<String, String> query, String token, JsonObject body) {
        String a0 = args.isEmpty() ? null : args.get(0), a1 = args.size() < 2 ? null : args.get(1);
        if (key.equals("POST userLogin/0")) {
            String name = s(body, "loginName"), password = s(body, "password");
            check(name != null && password != null, "请输入用户名和密码");
            JsonObject user = find("users", "loginName", name);
            check(user != null && password.equals(s(user, "password")), "用户名或密码错误");
            String newToken = UUID.randomUUID().toString().replace("-", "");
            tokens.put(newToken, s(user, "userBh"));
            return ok("登录成功", map(s(user, "userBh"), newToken));
        }
        if (key.equals("GET appVersionUpdate/1")) {
            check(a0.equals("zhld_app"), "应用不存在：" + a0);
            JsonObject record = pick(state, "appVersion", "versionUpdateMsg");
            record.addProperty("downPath", "http://127.0.0.1:" + port() + "/download/app.apk");
            return ok(record);
        }
        JsonObject user = need(find("users", "userBh", tokens.get(token)), "未登录或登录已失效，请重新登录");
        switch (key) {
            case "GET selectHousingEstate/0":
                return ok(array(all("estates").map(e -> pick(e, "housingEstateName", "housingEstateBh"))));
            case "GET queryCurrentTacticsInfo/0":
                return ok(pick(estate(query.get("housingEstateBh")), "housingEstateName", "openTime", "closeTime"));
            case "GET queryEnvironmentalIndex/0":
                return ok(state.get("environment"));
            case "GET queryStreetlightInfo/1":
                check(a0.equals(s(user, "userBh")), "无权查看其他用户的路灯");
                return ok(map("lightCntInfo", map("lightCnt", array("lamps").size(),
                                "lightUpCnt", all("lamps").filter(l -> "开启".equals(s(l, "lightStatus"))).count(),
                                "seekHelpCnt", openAlarms("helpAlarms"), "breakdownCnt", openAlarms("troubleAlarms")),
                        "positionInfoList", array(all("lamps").map(l -> map("lightStatus", s(l, "lightStatus"),
                                "lnglat", GSON.toJson(List.of(s(l, "longitude"), s(l, "latitude"))))))));
            case "GET grouplightList/1":
                return ok(page(query, "groupName", inEstate("groups", a0).map(this::groupRow)));
            case "PUT groupControl/2": {
                JsonObject group = group(a0, a1);
                check(Stream.of("controlWay", "lightStatus", "lightingRate").anyMatch(k -> s(body, k) != null), "缺少控制参数");
                control(group, body);
                return ok("控制成功", groupRow(group));
            }
            case "DELETE grouplight/1":
                array("groups").remove(group(a0, null));
                return ok("删除成功", null);
            case "GET streetlightDic/1":
                return ok(array(inEstate("lamps", a0).map(LampServer::dictionaryRow)));
            case "POST addGrouplight/1": {
                JsonObject group = object(map("groupBh", "G" + (sequence + 1), "groupName", required(body, "groupName"),
                        "housingEstateBh", estate(a0).get("housingEstateBh"),
                        "controlWay", "自动", "lightStatus", "关闭", "lightingRate", 0));
                // Checked and set on the group before its lamps leave their groups, then applied to them.
                control(group, body);
                setMembers(group, body);
                control(group, body);
                array("groups").add(group);
                sequence++;
                return ok("添加成功", groupRow(group));
            }
            case "GET grouplight/1":
                return ok(array(members(group(a0, null)).map(LampServer::dictionaryRow)));
            case "PUT grouplight/2": {
                JsonObject group = group(a0, a1);
                setMembers(group, body);
                return ok("修改成功", groupRow(group));
            }
            case "GET streetlightByEstate/1":
                return ok(page(query, "streetlightName", inEstate("lamps", a0).map(this::lampRow)));
            case "GET streetlight/1":
                return ok(lampRow(lamp(a0)));
            case "DELETE streetlight/1":
                array("lamps").remove(lamp(a0));
                leaveGroups(List.of(a0));
                return ok("删除成功", null);
            case "GET initTerminalSelect/0":
                return ok(state.get("terminals"));
            case "POST streetlight/1": {
                JsonObject lamp = object(map("streetlightBh", "L" + (sequence + 1),
                        "housingEstateBh", estate(a0).get("housingEstateBh"),
                        "lightStatus", "关闭", "currentLightingRate", "0"));
                fill(lamp, body);
                defaults(lamp);
                array("lamps").add(lamp);
                sequence++;
                return ok("添加成功", lampRow(lamp));
            }
            case "PUT streetlight/2": {
                check(required(body, "streetlightBh").equals(a0), "路灯编号与地址不一致");
                JsonObject lamp = lamp(a0);
                check(s(lamp, "housingEstateBh").equals(a1), "路灯不属于该小区");
                fill(lamp, body);
                return ok("修改成功", lampRow(lamp));
            }
            case "GET initBroadcastLightSelect/1":
                return ok(List.of(map("adScreenList", array(inEstate("lamps", a0).filter(l -> "是".equals(s(l, "hasPagingBroadcast")))
                        .map(l -> dictionaryRow(l, "linkStatus", "broadcastMsg"))))));
            case "POST sendBroadcastMsg/0": {
                String msg = required(body, "msg");
                List<JsonObject> lamps = strings(body, "streetlightBhList").stream().map(this::lamp).collect(Collectors.toList());
                check(!lamps.isEmpty(), "请选择广播的路灯");
                for (JsonObject lamp : lamps)
                    check("是".equals(s(lamp, "hasPagingBroadcast")) && !"未连接".equals(s(lamp, "linkStatus")),
                            s(lamp, "streetlightName") + "的广播未连接");
                lamps.forEach(lamp -> lamp.addProperty("broadcastMsg", msg));
                return ok("发送成功", null);
            }
            case "GET advertisement/0":
                return ok(page(query, "advertisementName", all("ads")));
            case "GET advertisement/1":
                return ok(need(find("ads", "advertisementBh", a0), "广告不存在：" + a0));
            case "PUT advertisement/1": {
                JsonObject ad = need(find("ads", "advertisementBh", a0), "广告不存在：" + a0);
                String auditState = required(body, "auditState");
                check(auditState.matches("审核通过|审核不通过"), "审核状态无效：" + auditState);
                ad.addProperty("auditState", auditState);
                return ok("审核成功", null);
            }
            case "GET hasCameraStreetlight/0":
                return ok(page(query, "streetlightName", all("lamps").filter(l -> s(l, "cameraSn") != null).map(this::lampRow)));
            case "GET device/1":
                return ok(map("cameraSn", a0, "status", cameraStatus(a0), "deviceId", "D-" + a0,
                        "lastMove", moves.get("D-" + a0)));
            case "GET nvrVideo/2": {
                if (!a0.equals("start"))
                    return null;
                String status = cameraStatus(a1);
                check(status.equals("on"), status.equals("off") ? "设备离线" : "设备锁定");
                return ok(map("streamUrls",
                        List.of(map("url", "rtsp://127.0.0.1:" + port() + "/live/" + a1, "deviceId", "D-" + a1))));
            }
            case "GET continuousMove/1":
            case "GET stopMove/1":
                check(all("lamps").anyMatch(l -> a0.equals("D-" + s(l, "cameraSn"))), "设备不存在：" + a0);
                for (String name : List.of("tilt", "zoom", "pan"))
                    check(key.startsWith("GET stop") || query.getOrDefault(name, "").matches("-?[0-9.]+"), "参数无效：" + name);
                moves.put(a0, key.startsWith("GET stop") ? "stop"
                        : "tilt=" + query.get("tilt") + "&zoom=" + query.get("zoom") + "&pan=" + query.get("pan"));
                return ok("操作成功", null);
            case "GET todayPowerStatistics/0":
                return ok(state.getAsJsonObject("power").get("today"));
            case "GET totalPowerStatistics/0":
                return ok(state.getAsJsonObject("power").get("total"));
            case "GET monthPowerStatisticsApi/1": {
                check(a0.matches("\\d{4}"), "年份无效：" + a0);
                JsonElement months = state.getAsJsonObject("power").getAsJsonObject("months").get(a0);
                return ok(months != null ? months : new double[12]);
            }
            case "GET seekHelpAlarm/1":
                return ok(page(query, "streetlightName", inEstate("helpAlarms", a0)));
            case "GET malfunction/1":
                return ok(page(query, "streetlightName", inEstate("troubleAlarms", a0)));
            case "GET dealAlarm/1":
                need(find("helpAlarms", "recordBh", a0), "报警记录不存在：" + a0).addProperty("dealStatus", "已处理");
                return ok("处理成功", null);
            case "GET dealMalfunction/1":
                need(find("troubleAlarms", "gzgjBh", a0), "故障记录不存在：" + a0).addProperty("dealStatus", "已处理");
                return ok("处理成功", null);
            case "GET pushRecord/0":
                return ok(page(query, "pushType", all("pushRecords")));
            case "GET pushRecord/1":
                need(find("pushRecords", "pushBh", a0), "消息不存在：" + a0).addProperty("isRead", "1");
                return ok("已读", null);
            case "PUT updatePwd/0": {
                String oldPassword = required(body, "oldPassword"), password = required(body, "password");
                check(required(body, "userBh").equals(s(user, "userBh")), "无权修改其他用户的密码");
                check(oldPassword.equals(s(user, "password")), "原密码错误");
                user.addProperty("password", password);
                return ok("密码修改成功", null);
            }
            case "GET getUserPhoto/0":
                return ok(user.get("photo"));
            default:
                return null;
        }
    }

    private JsonArray array(String name) {
        return state.getAsJsonArray(name);
    }

    private Stream<JsonObject> all(String name) {
        return StreamSupport.stream(array(name).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private JsonObject find(String name, String key, String value) {
        return value == null ? null : all(name).filter(o -> value.equals(s(o, key))).findFirst().orElse(null);
    }

    /** A map of the keys and values given in turn, in that order. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static JsonObject object(Map<String, Object> map) {
        return GSON.toJsonTree(map).getAsJsonObject();
    }

    private static JsonArray array(Stream<?> elements) {
        return GSON.toJsonTree(elements.collect(Collectors.toList())).getAsJsonArray();
    }

    /** The text at key, or null when it is missing, null, not text or empty. */
    private static String s(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        if (object.get(key) instanceof JsonArray)
            object.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private static void check(boolean condition, String msg) {
        if (!condition)
            throw new Refusal(msg);
    }

    private static <T> T need(T value, String msg) {
        check(value != null, msg);
        return value;
    }

    private static String required(JsonObject body, String key) {
        return need(s(body, key), "缺少字段：" + key);
    }

    private static JsonObject pick(JsonObject object, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys)
            picked.add(key, object.get(key));
        return picked;
    }

    /**
     * record {currentPage, pageSize, totalPage, totalLine, rows} of the rows whose key holds the
     * query's text of that name (all rows without it); an empty list has one page.
     */
    private static JsonObject page(Map<String, String> query, String key, Stream<JsonObject> rows) {
        String text = query.getOrDefault(key, "");
        List<JsonObject> list = rows.filter(row -> Objects.toString(s(row, key), "").contains(text)).collect(Collectors.toList());
        String currentPage = query.getOrDefault("currentPage", "1"), pageSize = query.getOrDefault("pageSize", "20");
        check(currentPage.matches("0*[1-9][0-9]{0,5}") && pageSize.matches("0*[1-9][0-9]{0,5}"), "分页参数错误");
        int current = Integer.parseInt(currentPage), size = Integer.parseInt(pageSize);
        return object(map("currentPage", current, "pageSize", size, "totalPage", Math.max(1, (list.size() + size - 1) / size),
                "totalLine", list.size(), "rows", array(list.stream().skip((long) (current - 1) * size).limit(size))));
    }

    private JsonObject estate(String housingEstateBh) {
        check(housingEstateBh != null && !housingEstateBh.isEmpty(), "请先选择小区");
        return need(find("estates", "housingEstateBh", housingEstateBh), "小区不存在：" + housingEstateBh);
    }

    /** The group, refused when unknown or not in the estate given (if given). */
    private JsonObject group(String groupBh, String housingEstateBh) {
        JsonObject group = need(find("groups", "groupBh", groupBh), "灯组不存在：" + groupBh);
        check(housingEstateBh == null || housingEstateBh.equals(s(group, "housingEstateBh")), "灯组不属于该小区");
        return group;
    }

    private JsonObject lamp(String streetlightBh) {
        return need(find("lamps", "streetlightBh", streetlightBh), "路灯不存在：" + streetlightBh);
    }

    /** The entries of a list (lamps, groups, alarms) that belong to the estate, refused for an unknown estate. */
    private Stream<JsonObject> inEstate(String name, String housingEstateBh) {
        estate(housingEstateBh);
        return all(name).filter(o -> housingEstateBh.equals(s(o, "housingEstateBh")));
    }

    private Stream<JsonObject> members(JsonObject group) {
        return strings(group, "streetlightBhList").stream().map(this::lamp);
    }

    /** A camera's status from the seed (a camera not listed there is on), refused for unknown cameras. */
    private String cameraStatus(String cameraSn) {
        need(find("lamps", "cameraSn", cameraSn), "设备不存在：" + cameraSn);
        return Objects.requireNonNullElse(s(state.getAsJsonObject("cameraStatus"), cameraSn), "on");
    }

    private long openAlarms(String name) {
        return all(name).filter(a -> !"已处理".equals(s(a, "dealStatus"))).count();
    }

    private synchronized Set<String> fileIds() {
        return all("ads").flatMap(a -> StreamSupport.stream(a.getAsJsonArray("mediaList").spliterator(), false))
                .map(m -> s(m.getAsJsonObject(), "fileAddress")).collect(Collectors.toSet());
    }

    private void defaults(JsonObject lamp) {
        state.getAsJsonObject("lampDefaults").entrySet().forEach(e -> {
            if (!lamp.has(e.getKey()))
                lamp.add(e.getKey(), e.getValue().deepCopy());
        });
    }

    /** A lamp with the keys of bean/SingleLight.java, groupName from its group. */
    private JsonObject lampRow(JsonObject lamp) {
        JsonObject row = lamp.deepCopy();
        Stream.of("housingEstateBh", "linkStatus", "broadcastMsg").forEach(row::remove);
        row.addProperty("groupName", all("groups").filter(g -> strings(g, "streetlightBhList").contains(s(lamp, "streetlightBh")))
                .map(g -> s(g, "groupName")).findFirst().orElse(""));
        return row;
    }

    /** A group as GroupLight: lightingCont is its lamp count. */
    private JsonObject groupRow(JsonObject group) {
        JsonObject row = pick(group, "groupBh", "groupName", "lightingRate", "controlWay", "lightStatus");
        row.addProperty("lightingCont", strings(group, "streetlightBhList").size());
        return row;
    }

    /** A StreetLight entry: name and value (the lamp number), with the extra keys given. */
    private static JsonObject dictionaryRow(JsonObject lamp, String... extra) {
        JsonObject row = pick(lamp, extra);
        row.add("name", lamp.get("streetlightName"));
        row.add("value", lamp.get("streetlightBh"));
        return row;
    }

    private void leaveGroups(List<String> streetlightBhs) {
        all("groups").forEach(g -> g.add("streetlightBhList", array(strings(g, "streetlightBhList").stream()
                .filter(bh -> !streetlightBhs.contains(bh)))));
    }

    /** Sets the group's lamps, all of its estate; a lamp is in one group at most, so it leaves its other group. */
    private void setMembers(JsonObject group, JsonObject body) {
        List<String> list = strings(body, "streetlightBhList").stream().distinct().collect(Collectors.toList());
        check(!list.isEmpty(), "请选择控制单灯");
        for (String bh : list)
            check(s(group, "housingEstateBh").equals(s(lamp(bh), "housingEstateBh")), "路灯不属于该小区：" + bh);
        leaveGroups(list);
        group.add("streetlightBhList", array(list.stream()));
    }

    /** Applies the given controlWay, lightStatus and lightingRate (0..100) to the group and its lamps. */
    private void control(JsonObject group, JsonObject body) {
        String way = s(body, "controlWay"), status = s(body, "lightStatus"), rate = s(body, "lightingRate");
        check(way == null || way.matches("自动|手动"), "控制方式无效：" + way);
        check(status == null || status.matches("开启|关闭"), "灯状态无效：" + status);
        check(rate == null || rate.matches("100|[1-9]?[0-9]"), "亮度无效：" + rate);
        for (JsonObject target : Stream.concat(Stream.of(group), members(group)).collect(Collectors.toList())) {
            if (way != null)
                target.addProperty("controlWay", way);
            if (status != null)
                target.addProperty("lightStatus", status);
            if (rate != null && target == group)
                group.addProperty("lightingRate", Integer.parseInt(rate));
            else if (rate != null)
                target.addProperty("currentLightingRate", rate);
        }
    }

    /** Sets a lamp's form fields from AddSingleLightActivity's body, all checked first. */
    private void fill(JsonObject lamp, JsonObject body) {
        String phone = required(body, "phone");
        JsonObject terminal = need(find("terminals", "realsim", phone), "终端手机号不存在：" + phone);
        for (String field : LAMP_FORM)
            check(!field.startsWith("has") || required(body, field).matches("是|否"), field + "只能是“是”或“否”");
        LAMP_FORM.forEach(field -> lamp.addProperty(field, required(body, field)));
        lamp.addProperty("terminalBh", s(terminal, "devNum"));
        String cameraSn = s(body, "cameraSn");
        lamp.addProperty("cameraSn", "是".equals(s(body, "hasCamera")) && cameraSn != null ? cameraSn : "");
    }
}
