/*
 * Replays a file of JSON calls under Robolectric and prints a transcript. Names starting with "#"
 * are device steps; the rest go through invoke, which finds a public method on UnityPluginTools or
 * UnityBridge by name and value count and fills its parameters with convert. After each line
 * host.settle runs, then started intents and messages to Unity are printed, host.clear runs, and
 * changed notifications are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingStandIn;
import com.dravorio.plugin.tools.UnityPluginTools;
import com.dravorio.sdk.GameHost;
import com.dravorio.sdk.unity.UnityBridge;
import com.facebook.DeviceAccounts;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's C# part: runs the calls file named by -Dcalls on one UnityBridge and one
 * UnityPluginTools, does the device's "#" lines, and prints each call, its return value and what
 * reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // Robolectric's Log output goes to standard output, so SDK logging lands in the same
        // transcript.
        ShadowLog.stream = System.out;
        GameHost host = new GameHost();
        UnityBridge bridge = new UnityBridge();
        UnityPluginTools tools = new UnityPluginTools();
        // Work started while building the host and plugins goes through the same settle and clear
        // as each line does, once, before the first line is read.
        host.settle();
        host.clear();
        List<Notification> shown = new ArrayList<>();
        // The calls file is named by the "calls" system property, and every line is read up front.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // A line is a JSON array: element 0 names the call and the rest are its values, e.g.
            // ["#wait", 500].
            JSONArray call = new JSONArray(line);
            String name = call.getString(0);
            System.out.println(">>> " + line);
            if (name.equals("#network")) {
                host.network(call.getBoolean(1));
            } else if (name.equals("#facebook")) {
                DeviceAccounts.signIn(call.getString(1), call.getString(2), call.getString(3));
            } else if (name.equals("#playProduct")) {
                BillingStandIn.get().addProduct(call.getString(1), call.getLong(2), call.getString(3), call.getString(4));
            } else if (name.equals("#wait")) {
                // Advances the main looper's clock by that many milliseconds, running what falls
                // due by then.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(call.getLong(1)));
            } else if (name.equals("#back")) {
                // Stands for the back key by dismissing the dialog shown most recently.
                ShadowDialog.getLatestDialog().dismiss();
            } else if (name.startsWith("tools.")) {
                // The six characters of "tools." are cut off, and the rest names the method on
                // tools.
                System.out.println("<<< returned " + invoke(tools, name.substring(6), call, host.activity));
            } else {
                System.out.println("<<< returned " + invoke(bridge, name, call, host.activity));
            }
            host.settle();
            Intent started;
            // Drains every intent started since the last line, so each is printed once.
            while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
                System.out.println("<<< started " + started + " " + started.getExtras());
            }
            for (String[] message : UnityPlayer.messages) {
                System.out.println("<<< UnitySendMessage " + message[0] + " " + message[1] + " " + message[2]);
            }
            host.clear();
            List<Notification> now = shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications();
            // The whole list is printed only when it differs from the last printed one, so an
            // unchanged set stays silent.
            if (!now.equals(shown)) {
                for (Notification n : now) {
                    System.out.println("<<< notification " + n.extras.get(Notification.EXTRA_TITLE) + " | "
                            + n.extras.get(Notification.EXTRA_TEXT) + " | " + n.extras.get(Notification.EXTRA_SUB_TEXT)
                            + " | tap opens " + shadowOf(n.contentIntent).getSavedIntent().getExtras());
                }
                shown = now;
            }
        }
    }

    /** Calls the method of that name whose parameters, Activity and Context aside, take the call's values. */
    private static Object invoke(Object target, String name, JSONArray call, Activity activity) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            List<Object> args = new ArrayList<>();
            // value indexes the next unused call element, starting at 1 after the name. For
            // ["login", "u1", 3] and login(Activity, String, int): Activity takes the activity,
            // "u1" moves value to 2, 3 moves it to 3, which equals the length 3, so that method is
            // called.
            int value = 1;
            for (Class<?> type : types) {
                if (type == Activity.class || type == Context.class) {
                    args.add(activity);
                } else if (value < call.length()) {
                    args.add(convert(type, call, value++));
                } else {
                    // Too few values: -1 can never equal the length, so this method is passed
                    // over.
                    value = -1;
                    break;
                }
            }
            // Equal only when every value was used, so a method with fewer parameters than values
            // also fails here; the first fitting method in getMethods order wins.
            if (value == call.length()) {
                return method.invoke(target, args.toArray());
            }
        }
        throw new NoSuchMethodException(name + " with " + (call.length() - 1) + " values");
    }

    private static Object convert(Class<?> type, JSONArray call, int i) throws Exception {
        if (type == int.class) {
            return call.getInt(i);
        } else if (type == long.class) {
            return call.getLong(i);
        } else if (type == boolean.class) {
            return call.getBoolean(i);
        } else if (type == byte[].class) {
            // byte[] parameters take a Base64 string.
            return Base64.decode(call.getString(i), Base64.DEFAULT);
        }
        // Any other parameter gets the element as text, so a JSON object arrives as its JSON
        // string and JSON null as null.
        return call.isNull(i) ? null : call.get(i).toString();
    }
}
