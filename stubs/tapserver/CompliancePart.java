// Stand-in for the TapTap compliance (anti-addiction) server: the compliance part of the loopback
// TapServer. It verifies a real name from an 18-digit ID number with a valid check digit, derives the
// age from its birth date, answers check-play from that age, its clock (settable by a test), the
// allowed time range and the time a minor has played today, and verifies a TapTap account that the
// login part issued.
package tapserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Any 18-digit ID number with a valid check character and a real, non-future birth date passes
 * verification, and the name is only checked for being non-empty and never matched to that number,
 * unlike TapTap's real-name verification, which checks the pair against official records. All
 * rules and records are static and reset by register, so each started server begins with the same
 * defaults. A test can fix the clock with setClock, and every answer's "now" follows it, which the
 * real service never allows.
 */
public final class CompliancePart {
    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    /** Minimum age of the game. */
    public static volatile int gameAgeLimit = 8;
    /** Minutes a minor may play a day. */
    public static volatile int minorDailyMinutes = 60;
    /** The range of the day in which minors may play. */
    public static volatile LocalTime rangeStart = LocalTime.of(20, 0), rangeEnd = LocalTime.of(21, 0);
    /** ID number on record for every TapTap account the login part issued. */
    public static volatile String tapAccountIdNumber = "110101199003074530";
    private static volatile Long clock;

    private static final Map<String, String[]> identities = new HashMap<>(); // user -> {idNumber, token}
    private static final Map<String, long[]> played = new HashMap<>(); // user -> {day, seconds, lastCheck}

    /** Sets the server's clock (null: the real clock). */
    public static void setClock(LocalDateTime at) {
        clock = at == null ? null : at.atZone(ZONE).toEpochSecond();
    }

    public static long now() {
        Long c = clock;
        return c != null ? c : System.currentTimeMillis() / 1000;
    }

    public static void register(TapServer core) {
        synchronized (identities) {
            identities.clear();
            played.clear();
        }
        clock = null;
        gameAgeLimit = 8;
        minorDailyMinutes = 60;
        rangeStart = LocalTime.of(20, 0);
        rangeEnd = LocalTime.of(21, 0);
        tapAccountIdNumber = "110101199003074530";
        core.http().createContext("/anti-addiction/v1/config", TapServer.guarded(ex -> {
            LocalDate today = Instant.ofEpochSecond(now()).atZone(ZONE).toLocalDate();
            JSONObject range = new JSONObject()
                    .put("start", today.atTime(rangeStart).atZone(ZONE).toEpochSecond())
                    .put("end", today.atTime(rangeEnd).atZone(ZONE).toEpochSecond());
            ok(ex, new JSONObject().put("age_limit", gameAgeLimit)
                    .put("local", new JSONObject().put("time_range", range)));
        }));
        core.http().createContext("/anti-addiction/v1/identity", TapServer.guarded(ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/verify")) {
                JSONObject body = new JSONObject(TapServer.readBody(ex));
                if (body.optString("name").isEmpty()) {
                    fail(ex, "invalid_request", "name is empty");
                } else {
                    verified(ex, body.optString("user_identifier"), body.optString("idcard"));
                }
            } else if (path.endsWith("/taptap")) {
                JSONObject body = new JSONObject(TapServer.readBody(ex));
                if (core.openIdForToken(body.optString("access_token")) == null) {
                    fail(ex, "invalid_grant", "unknown TapTap access token");
                } else {
                    verified(ex, body.optString("user_identifier"), tapAccountIdNumber);
                }
            } else {
                String[] identity;
                synchronized (identities) {
                    identity = identities.get(TapServer.query(ex).get("user_identifier"));
                }
                if (identity == null) {
                    ok(ex, new JSONObject().put("status", "none"));
                } else {
                    ok(ex, state(identity));
                }
            }
        }));
        core.http().createContext("/anti-addiction/v1/check-play", TapServer.guarded(ex -> {
            String user = TapServer.query(ex).get("user_identifier");
            String[] identity;
            synchronized (identities) {
                identity = identities.get(user);
            }
            String token = ex.getRequestHeaders().getFirst("X-TAP-Anti-Addiction-Token");
            if (identity == null || !identity[1].equals(token)) {
                fail(ex, "invalid_request", "unknown anti-addiction token");
                return;
            }
            checkPlay(ex, user, age(identity[0]));
        }));
    }

    private static void checkPlay(HttpExchange ex, String user, int age) throws Exception {
        long now = now();
        JSONObject result = new JSONObject();
        if (age >= 18) {
            ok(ex, result.put("remain_time", 24 * 3600));
            return;
        }
        if (age < gameAgeLimit) {
            ok(ex, result.put("remain_time", 0).put("title", "年龄限制")
                    .put("description", "本游戏适合" + gameAgeLimit + "岁以上用户，您暂时无法进入游戏"));
            return;
        }
        LocalDate today = Instant.ofEpochSecond(now).atZone(ZONE).toLocalDate();
        long start = today.atTime(rangeStart).atZone(ZONE).toEpochSecond();
        long end = today.atTime(rangeEnd).atZone(ZONE).toEpochSecond();
        long remain;
        synchronized (identities) {
            long[] p = played.get(user);
            if (p == null || p[0] != today.toEpochDay()) {
                p = new long[]{today.toEpochDay(), 0, -1};
                played.put(user, p);
            }
            // The time between two allowed checks of the day counts as played.
            if (p[2] >= 0) p[1] += now - p[2];
            remain = now < start || now >= end ? 0 : Math.min(end - now, minorDailyMinutes * 60L - p[1]);
            p[2] = remain > 0 ? now : -1;
        }
        if (remain > 0) {
            ok(ex, result.put("remain_time", remain));
        } else if (now < start || now >= end) {
            ok(ex, result.put("remain_time", 0).put("title", "健康游戏提示")
                    .put("description", "未成年人仅可在" + rangeStart + "-" + rangeEnd + "进行游戏，当前时间无法进行游戏"));
        } else {
            ok(ex, result.put("remain_time", 0).put("title", "健康游戏提示")
                    .put("description", "您今日的游戏时长已用完"));
        }
    }

    private static void verified(HttpExchange ex, String user, String idNumber) throws Exception {
        if (!validIdNumber(idNumber)) {
            ok(ex, new JSONObject().put("status", "failed"));
            return;
        }
        String[] identity = {idNumber, UUID.randomUUID().toString()};
        synchronized (identities) {
            identities.put(user, identity);
        }
        ok(ex, state(identity));
    }

    private static JSONObject state(String[] identity) throws Exception {
        return new JSONObject().put("status", "success").put("anti_addiction_token", identity[1])
                .put("age_limit", age(identity[0]));
    }

    /** 18 characters: 17 digits (the birth date at 6..14) and the GB 11643 check character. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return false;
        try {
            return !birthDate(id).isAfter(Instant.ofEpochSecond(now()).atZone(ZONE).toLocalDate());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static LocalDate birthDate(String id) {
        return LocalDate.parse(id.substring(6, 14),
                DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
    }

    private static int age(String id) {
        return java.time.Period.between(birthDate(id), Instant.ofEpochSecond(now()).atZone(ZONE).toLocalDate()).getYears();
    }

    private static void ok(HttpExchange ex, JSONObject data) throws Exception {
        TapServer.send(ex, 200, new JSONObject().put("success", true).put("now", now()).put("data", data).toString());
    }

    private static void fail(HttpExchange ex, String error, String description) throws Exception {
        JSONObject data = new JSONObject().put("code", 400).put("msg", description).put("error", error)
                .put("error_description", description);
        TapServer.send(ex, 400, new JSONObject().put("success", false).put("now", now()).put("data", data).toString());
    }
}
