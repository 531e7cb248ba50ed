/*
 * Holds the app's shared static state and helpers: the API host, the server list, the connection
 * status fields and wrappers around the app's private preferences. User creation and server-list
 * parsing store what the API server returns, and the server list is rebuilt with a random pick
 * copied to the front. The upload methods form-encode a record together with the user id and app
 * version and post it on a new thread. All the state is public static fields, so values carry
 * across activities, and across tests until something resets them.
 */
package de.lantario.greenvpn.shuhang;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import de.lantario.greenvpn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class DPTool {
    /**
     * Name of the private preferences file that holds user_id, the server settings and
     * connect_start_time.
     */
    public static final String SharedName = "green_vpn";

    // the API server; the system property points the app at another one (a test server on this machine)
    public static final String ApiHostProperty = "greenvpn.api.host";
    public static final String DefaultApiHost = "http://203.0.113.10";

    /**
     * Entries line up by index with imageIds: "us" with flag_us, "gb" with flag_gb, and so on.
     */
    public static final String[] icons = {"us", "gb", "de", "nl", "jp", "sg"};
    public static final int[] imageIds = {R.mipmap.flag_us, R.mipmap.flag_gb, R.mipmap.flag_de,
            R.mipmap.flag_nl, R.mipmap.flag_jp, R.mipmap.flag_sg};

    // Servers.get(0) is the "Random Region" slot, the real servers follow
    public static List<DPServerEntity> Servers = new ArrayList<>();

    // 0 not connected, 1 connecting, 2 connected
    public static int NowVpnStatus = 0;
    /**
     * Index into Servers of the server in use; 0 is the random-region slot.
     */
    public static int NowConnectIndex = 0;
    public static int NowConnectProgress = 0;
    public static TextView nowTextViewTime;
    public static boolean EnterSetting = false;
    public static boolean ExitFromAdClick = false;
    public static boolean HasSetPingTime = false;

    // seconds a new connection gets
    public static int OriginTime = 3600;

    private static final Random random = new Random();

    /**
     * A set system property overrides DefaultApiHost; the tests set it to the stub server's URL.
     */
    public static String getApiHost() {
        return System.getProperty(ApiHostProperty, DefaultApiHost);
    }

    public static String getUserId(Context context) {
        // Empty string until dealUserString has stored an id.
        return context.getSharedPreferences(SharedName, Context.MODE_PRIVATE).getString("user_id", "");
    }

    public static String getVersion(Context context) {
        try {
            // A lookup failure or a missing versionName both give an empty string, which then goes
            // out as an empty app_version.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    public static void createUser(final Context context) {
        // The application context is captured instead of the given one, so the thread keeps no
        // reference to an activity. Failures are only printed, so the caller can't tell whether a
        // user was stored.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestUser(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // creates the user through the API server and saves it; false when the server gives none
    public static boolean requestUser(Context context) throws Exception {
        String responseStr = DPHttp.get(getApiHost() + "/v5/create-user?app_version=" + getVersion(context));
        // The length check covers non-2xx answers, which DPHttp turns into "". A body without
        // error_code, or one that isn't JSON, throws JSONException instead of returning false, and
        // network errors throw IOException.
        if (responseStr.length() > 0 && new JSONObject(responseStr).getInt("error_code") == 0) {
            dealUserString(responseStr, context);
            return true;
        }
        return false;
    }

    public static void dealUserString(String userString, Context context) throws JSONException {
        JSONObject object = new JSONObject(userString);
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedName, Context.MODE_PRIVATE).edit();
        editor.putString("user_id", object.getString("user_id"));
        // commit writes synchronously, so user_id can be read as soon as this returns.
        editor.commit();
    }

    public static void dealServerString(String serverString, Context context) throws JSONException {
        JSONObject object = new JSONObject(serverString);
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedName, Context.MODE_PRIVATE).edit();
        // Each setting is stored only when present, so a response that omits one keeps the older
        // value.
        if (object.has("password")) {
            editor.putString("password", object.getString("password"));
        }
        if (object.has("method")) {
            editor.putString("method", object.getString("method"));
        }
        if (object.has("need_phone")) {
            editor.putInt("need_phone", object.getInt("need_phone"));
        }
        if (object.has("free_connect")) {
            editor.putInt("free_connect", object.getInt("free_connect"));
        }
        // Settings are committed before the server array is read, so they stay saved even if
        // parsing the servers then throws.
        editor.commit();

        JSONArray array = object.getJSONArray("servers");
        List<DPServerEntity> servers = new ArrayList<>();
        Set<String> countries = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            DPServerEntity server = new DPServerEntity();
            server.setId(item.getInt("id"));
            server.setIp(item.getString("ip"));
            server.setCountry(item.getString("country"));
            server.setCity(item.getString("city"));
            server.setIcon(item.getString("icon"));
            // Set.add returns false for a country already seen. With countries A, B, A the flags
            // come out true, true, false.
            server.setFirst(countries.add(server.getCountry()));
            servers.add(server);
        }
        // Throwing here keeps getNum from being called with max 0, which would throw
        // IllegalArgumentException. Servers is left as it was.
        if (servers.isEmpty()) {
            throw new JSONException("no servers");
        }
        // The pick is copied into a new entity, so the random slot and the real entry are separate
        // objects.
        DPServerEntity picked = servers.get(getNum(0, servers.size()));
        DPServerEntity randomRegion = new DPServerEntity();
        randomRegion.setId(picked.getId());
        randomRegion.setIp(picked.getIp());
        randomRegion.setCountry(picked.getCountry());
        randomRegion.setCity(picked.getCity());
        randomRegion.setIcon(picked.getIcon());
        randomRegion.setFirst(true);
        servers.add(0, randomRegion);
        // The whole list is swapped in at once: n servers become n+1 entries with the copy at
        // index 0. HasSetPingTime is cleared because the new entities carry no ping times.
        Servers = servers;
        HasSetPingTime = false;
    }

    // a random number from min up to, not including, max
    public static int getNum(int min, int max) {
        // max must be greater than min; getNum(0, 3) gives 0, 1 or 2.
        return min + random.nextInt(max - min);
    }

    public static void updateConnectStartTime(Context context) {
        // Stores the current wall-clock time, in milliseconds, under connect_start_time.
        context.getSharedPreferences(SharedName, Context.MODE_PRIVATE).edit()
                .putLong("connect_start_time", System.currentTimeMillis()).commit();
    }

    public static String getFormatTimeString(int seconds) {
        // Hours are not wrapped: 3725 gives 01:02:05 and 90000 gives 25:00:00.
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static String getFormatFlowString(long kilobytes) {
        // Units step by 1024: 512 gives 512KB, 3072 gives 3.00MB and 1572864 gives 1.50GB.
        if (kilobytes < 1024) {
            return kilobytes + "KB";
        }
        if (kilobytes < 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.2fMB", kilobytes / 1024.0);
        }
        return String.format(Locale.ENGLISH, "%.2fGB", kilobytes / (1024.0 * 1024.0));
    }

    public static void uploadConnectRecord(Context context, String event, int code, long costTime,
                                           String reason, int connectTime, long flow) {
        // Delegates with serverId 0.
        uploadConnectRecord(context, event, code, costTime, reason, connectTime, flow, 0);
    }

    public static void uploadConnectRecord(Context context, String event, int code, long costTime,
                                           String reason, int connectTime, long flow, int serverId) {
        upload(context, "/v5/connect-record", "event", event, "code", code, "cost_time", costTime,
                "reason", reason, "connect_time", connectTime, "flow", flow, "server_id", serverId);
    }

    public static void uploadAdRecord(Context context, String event, String reason, long time) {
        upload(context, "/v5/ad-record", "event", event, "reason", reason, "time", time);
    }

    /**
     * pairs alternates key and value. Keys are appended as given, while values go through
     * String.valueOf and encode, so a null value is sent as the text null. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void upload(Context context, final String path, Object... pairs) {
        // The body is built on the calling thread, where the context is read; only the network
        // call runs on the new thread.
        final StringBuilder params = new StringBuilder("user_id=").append(encode(getUserId(context)))
                .append("&app_version=").append(encode(getVersion(context)));
        for (int i = 0; i < pairs.length; i += 2) {
            params.append('&').append(pairs[i]).append('=').append(encode(String.valueOf(pairs[i + 1])));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DPHttp.post(getApiHost() + path, params.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
