/*
 * Drives account and Facebook calls through UnityBridge against GameHost and checks the JSON that
 * the SDK sends to Unity. Each test gets a new GameHost and bridge in start. The helper user runs
 * one bridge call and returns the "user" object from the last account result. GameHost.results
 * turns each account message into "type:code". Later tests rely on saved slots, bindings and
 * device accounts that earlier tests leave behind, so they only pass in name order.
 */
package com.dravorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.server.StubServer;
import com.facebook.DeviceAccounts;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Accounts and Facebook through UnityBridge. The SDK's account state lives as long as the process,
 * so the tests run in name order: the first ones need a process where nobody has logged in yet.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    /**
     * The Unity method that receives account results; sent, results and last filter messages by
     * this name.
     */
    private static final String ACCOUNT = "OnAccountResult";
    private GameHost host;
    private UnityBridge bridge;

    @Before
    public void start() throws Exception {
        host = new GameHost();
        bridge = new UnityBridge();
        bridge.initNativeSDK();
        // Disconnecting Facebook here means test j's isConnected check sees only the connection
        // made by its own calls.
        bridge.disconnect();
        // Settling before clearing lets the init and disconnect messages arrive first, so clear
        // removes them and the assertions see only the test's own calls.
        host.settle();
        host.clear();
    }

    /**
     * Clears messages, runs the call, waits for the SDK, then returns result.user of the last
     * OnAccountResult message. If the call sends no account message, last indexes size-1 of an
     * empty list and throws.
     */
    private JSONObject user(Runnable call) throws Exception {
        host.clear();
        call.run();
        host.settle();
        return host.last(ACCOUNT).getJSONObject("user");
    }

    @Test
    public void a_offlineModeIsEnteredOnceAndLeftWhenTheNetworkReturns() throws Exception {
        // With no login yet and the network off, the results in order are bind 5:21001,
        // passportInit 1:10000, first login 2:20000 and second login 2:10000.
        bridge.bindAccount(10, true);
        host.network(false);
        bridge.passportInit();
        bridge.login(1);
        // The same login, called twice, is answered 20000 the first time and 10000 the second.
        bridge.login(1);
        host.settle();
        assertEquals(Arrays.asList("5:21001", "1:10000", "2:20000", "2:10000"), host.results(ACCOUNT));
        // The third account message, from the first offline login, carries the device UUID as its
        // clientId.
        assertEquals(PZUtils.getDeviceUUID(host.activity),
                new JSONObject(host.sent(ACCOUNT).get(2)).getJSONObject("result").getJSONObject("user").getString("clientId"));
        host.clear();
        // Turning the network back on sends exactly one 2:0 login result; a second on broadcast
        // right after sends nothing.
        host.network(true);
        host.settle();
        assertEquals(Collections.singletonList("2:0"), host.results(ACCOUNT));
        host.clear();
        host.network(true);
        host.settle();
        assertTrue(host.sent(ACCOUNT).isEmpty());
        // The game activity goes; the next test makes it again and inits the SDK in it.
        host.controller.pause().stop().destroy();
    }

    @Test
    public void b_facebookLoginInTheGameActivityMadeAgainWithoutADeviceAccountIsCancelled() throws Exception {
        // No device account has been signed in within this fresh activity, so the Facebook login
        // (channel 10) is answered 2:41001.
        bridge.login(10);
        host.settle();
        assertEquals(Collections.singletonList("2:41001"), host.results(ACCOUNT));
    }

    @Test
    public void c_guestLoginMakesAUserOnceAndSendsTheLoginEvents() throws Exception {
        // With the network on, passportInit now answers 1:0, where test a got 1:10000 offline.
        bridge.passportInit();
        host.settle();
        assertEquals(Collections.singletonList("1:0"), host.results(ACCOUNT));
        // This is the first guest login to make a user, so isNew is true. The repeat keeps the
        // fpId but gets a new sessionKey.
        JSONObject first = user(() -> bridge.login(1));
        // Joins every RUM event since user cleared the messages; both the login and the new_user
        // events must be among them.
        String rum = host.sent("OnRUMEvent").toString();
        assertTrue(rum.contains("\"msg_type\":\"login\"") && rum.contains("\"msg_type\":\"new_user\""));
        assertTrue(GameHost.lastLog("Adjust").startsWith("event token=lg01ad "));
        assertTrue(GameHost.lastLog("FirebaseAnalytics").startsWith("event login "));
        assertTrue(ShadowLog.getLogsForTag("FacebookAppEvents").toString().contains("event login"));
        JSONObject again = user(() -> bridge.login(1));
        assertTrue(first.getBoolean("isNew"));
        assertFalse(again.getBoolean("isNew"));
        assertEquals(first.getString("fpId"), again.getString("fpId"));
        assertNotEquals(first.getString("sessionKey"), again.getString("sessionKey"));
        // The clientId is the device UUID as read back by loadDeviceUUIDCompat.
        assertEquals(PZUtils.loadDeviceUUIDCompat(host.activity), again.getString("clientId"));
    }

    @Test
    public void d_autoLoginAndOfflineLoginReadTheSavedSlot() throws Exception {
        // Auto-login (login(0)) first returns the guest saved by the earlier tests.
        String guest = user(() -> bridge.login(0)).getString("fpId");
        // signIn puts a device account in place, which the Facebook login then returns.
        DeviceAccounts.signIn("fb-auto", "Ann", "ann@example.com");
        JSONObject social = user(() -> bridge.login(10));
        assertEquals("fb-auto", social.getJSONObject("facebook").getString("openId"));
        assertNotEquals(guest, social.getString("fpId"));
        // Auto-login now returns the Facebook user, so the Facebook login replaced the saved slot.
        assertEquals(social.getString("fpId"), user(() -> bridge.login(0)).getString("fpId"));
        host.network(false);
        // An offline guest login returns the saved Facebook user instead of a new guest. Its
        // 2:20000 is the only account result, because user cleared the messages first.
        assertEquals(social.getString("fpId"), user(() -> bridge.login(1)).getString("fpId"));
        assertEquals(Collections.singletonList("2:20000"), host.results(ACCOUNT));
    }

    @Test
    public void e_resetMakesANewAccountOrTakesAClients() throws Exception {
        JSONObject old = user(() -> bridge.login(1));
        // With no argument, reset makes a new user whose clientId differs from the old one.
        JSONObject made = user(() -> bridge.resetAccount());
        assertTrue(made.getBoolean("isNew"));
        assertNotEquals(old.getString("clientId"), made.getString("clientId"));
        String oldClient = old.getString("clientId");
        // Passing the old clientId to reset brings back the old user's fpId.
        assertEquals(old.getString("fpId"), user(() -> bridge.resetAccount(oldClient)).getString("fpId"));
        host.network(false);
        // Offline, reset answers 3:20000 and keeps the device's stored UUID as clientId.
        JSONObject offline = user(() -> bridge.resetAccount());
        assertEquals(Collections.singletonList("3:20000"), host.results(ACCOUNT));
        assertEquals(PZUtils.loadDeviceUUIDCompat(host.activity), offline.getString("clientId"));
    }

    @Test
    public void f_switchTakesTheFacebookAccountsUser() throws Exception {
        DeviceAccounts.signIn("fb-s1", "Sam", "sam@example.com");
        user(() -> bridge.login(1));
        // With true, switch takes the Facebook user currently signed in.
        assertEquals("fb-s1", user(() -> bridge.switchAccount(10, true)).getJSONObject("facebook").getString("openId"));
        DeviceAccounts.signIn("fb-s2", "Sue", "sue@example.com");
        // With false, switch still takes the newly signed-in account. Only its 4:0 is listed,
        // because user cleared the messages before this switch.
        assertEquals("fb-s2", user(() -> bridge.switchAccount(10, false)).getJSONObject("facebook").getString("openId"));
        assertEquals(Collections.singletonList("4:0"), host.results(ACCOUNT));
    }

    @Test
    public void g_bindTellsOfAnotherUsersBindingAndUpdateBindRebinds() throws Exception {
        JSONObject first = user(() -> bridge.login(1));
        DeviceAccounts.signIn("fb-b1", "Bo", "bo@example.com");
        // Binding the current guest to the signed-in account returns that account's openId and
        // sets isBound.
        assertEquals("fb-b1", user(() -> bridge.bindAccount(10, true)).getJSONObject("facebook").getString("openId"));
        assertTrue(bridge.isBound());
        user(() -> bridge.resetAccount());
        // After reset, the same Facebook account is still bound to the first user. So bind answers
        // 5:20018 and returns the first user's fpId and clientId.
        JSONObject other = user(() -> bridge.bindAccount(10, true));
        assertEquals(Collections.singletonList("5:20018"), host.results(ACCOUNT));
        assertEquals(first.getString("fpId"), other.getString("fpId"));
        assertEquals(first.getString("clientId"), other.getString("clientId"));
        DeviceAccounts.signIn("fb-b2", "Bea", "bea@example.com");
        // Disconnecting drops the session, so updateBind has to sign in again and picks up the new
        // device account, answering 5:0.
        bridge.disconnect();
        assertEquals("fb-b2", user(() -> bridge.updateBind(10)).getJSONObject("facebook").getString("openId"));
        assertEquals(Collections.singletonList("5:0"), host.results(ACCOUNT));
    }

    @Test
    public void h_unbindNeedsABindingAndTheSameFacebookAccount() throws Exception {
        user(() -> bridge.login(1));
        // Clears the login result, so the list checked below starts with the first unbind.
        host.clear();
        bridge.unbindAccount(10);
        DeviceAccounts.signIn("fb-u1", "Uma", "uma@example.com");
        bridge.bindAccount(10, false);
        host.settle();
        DeviceAccounts.signIn("fb-u2", "Ugo", "ugo@example.com");
        bridge.unbindAccount(10);
        host.settle();
        DeviceAccounts.signIn("fb-u1", "Uma", "uma@example.com");
        bridge.unbindAccount(10);
        host.settle();
        // Unbind with no binding gives 6:20016 and bind gives 5:0. Unbind while a different
        // account is signed in gives 6:40001; unbind with the bound account back gives 6:0.
        assertEquals(Arrays.asList("6:20016", "5:0", "6:40001", "6:0"), host.results(ACCOUNT));
        assertFalse(bridge.isBound());
    }

    @Test
    public void i_accountQueriesAnswerTheCurrentUser() throws Exception {
        JSONObject user = user(() -> bridge.login(1));
        assertEquals(user.getString("fpId"), bridge.getCurrentUserId());
        assertEquals(user.getString("clientId"), bridge.getCurrentClientId());
        // getOfflineUser returns JSON whose userId and sessionKey are those of the last login.
        JSONObject offline = new JSONObject(bridge.getOfflineUser());
        assertEquals(user.getString("fpId"), offline.getString("userId"));
        assertEquals(user.getString("sessionKey"), offline.getString("sessionKey"));
    }

    @Test
    public void j_facebookSharesFindsFriendsAndSendsRequests() throws Exception {
        // Two device accounts are signed in. The friend list and the request recipient below must
        // both include the first one.
        DeviceAccounts.signIn("fb-f1", "Fay", "fay@example.com");
        DeviceAccounts.signIn("fb-f2", "Gus", "gus@example.com");
        // The size comes back as a width and height query on each friend's avatarUrl, e.g. 120 and
        // 80 give "?width=120&height=80".
        bridge.setAvatarSize(120, 80);
        bridge.friends(10);
        bridge.shareLink(10, "{\"linkUrl\":\"https://example.com/game\",\"quote\":\"Play\"}");
        host.settle();
        // Shares photo bytes decoded from Base64 with flag 0.
        bridge.sharePhoto(10, "{\"caption\":\"Castle\"}", Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0), 1);
        host.settle();
        bridge.sharePhoto(10, "{\"imageUrl\":\"https://example.com/a.png\"}", null, 1);
        host.settle();
        bridge.invite(10, "{\"title\":\"Join\",\"message\":\"Come\"}");
        host.settle();
        bridge.request(10, "{\"title\":\"Gift\",\"message\":\"For you\",\"data\":\"gift-1\"}");
        host.settle();
        JSONArray friends = host.last("OnFriends").getJSONArray("friends");
        assertTrue(friends.toString().contains("\"nickname\":\"Fay\""));
        assertTrue(friends.getJSONObject(0).getString("avatarUrl").endsWith("?width=120&height=80"));
        // The first ten characters of the list's string form must be [{"code":0, so the first
        // link-share answer has code 0.
        assertEquals("[{\"code\":0", host.sent("OnShareLink").toString().substring(0, 10));
        assertEquals(2, host.sent("OnSharePhoto").stream().filter(s -> s.startsWith("{\"code\":0")).count());
        assertTrue(host.sent("OnInvite").get(0).startsWith("{\"code\":0"));
        assertTrue(host.sent("OnRequest").get(0).contains("fb-f1"));
        // The Facebook calls above leave the bridge connected; disconnect must clear that.
        assertTrue(bridge.isConnected());
        bridge.disconnect();
        assertFalse(bridge.isConnected());
    }

    @Test
    public void k_friendsNeedTheUserFriendsPermission() throws Exception {
        // After the helper is initialised again with false, friends answers code 41007. The test
        // name ties this to the user_friends permission.
        PZFacebookHelper.getInstance().init(host.activity, false);
        DeviceAccounts.signIn("fb-p1", "Pia", "pia@example.com");
        bridge.friends(10);
        host.settle();
        assertEquals(41007, host.last("OnFriends").getInt("code"));
    }

    @Test
    public void l_facebookLoginThatFailsInOfflineModeIsAnswered() throws Exception {
        host.network(false);
        // The offline guest login puts the SDK in offline mode and answers 2:20000.
        bridge.login(1);
        host.settle();
        // With the stub server stopped, the Facebook login cannot complete, yet it must still send
        // an account result, 2:10000.
        StubServer.stop();
        DeviceAccounts.signIn("fb-o1", "Ola", "ola@example.com");
        bridge.login(10);
        host.settle();
        assertEquals(Arrays.asList("2:20000", "2:10000"), host.results(ACCOUNT));
    }
}
