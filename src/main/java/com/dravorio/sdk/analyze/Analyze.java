/*
 * Fans analytics events out to several trackers: Adjust (via event tokens from PZChannelConfig),
 * Facebook, Firebase, and the RUM/KPI channel in PZRUMHelper. Every method is static and reads the
 * current activity and user from the PZPlatform and PZAccount singletons at call time, so those
 * must be set up before any trace call.
 */
package com.dravorio.sdk.analyze;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;

public class Analyze {

    private static final String EVENT_PREFS = "event_prefs";
    private static final String EVENT_KEY = "first_launch";

    /**
     * Each call emits the RUM launch KPI, which PZRUMHelper sends only once per process. The
     * first_launch event goes to Adjust, Facebook and Firebase only until a stored flag marks it
     * as sent.
     */
    public static void traceLaunch() {
        PZRUMHelper.getInstance().initialize(PZPlatform.getInstance().getExtendDeviceInfo());

        Activity activity = PZPlatform.getInstance().getActivity();
        if (activity != null) {
            // The flag defaults to true, so a fresh install or cleared app data counts as a first
            // launch.
            boolean isFirst = activity.getSharedPreferences(EVENT_PREFS, Context.MODE_PRIVATE).getBoolean(EVENT_KEY, true);
            if (isFirst) {
                //adjust,facebook,firebase
                PZAdjustHelper.getInstance().traceEvent(PZChannelConfig.getInstance().getFirstLaunchEventToken_ADJ(), null);
                PZFacebookHelper.getInstance().traceEvent(EVENT_KEY, null);
                PZFirebaseHelper.getInstance(activity).traceEvent(EVENT_KEY, null);
                // The flag is written only after the three events are dispatched. If there is no
                // activity, nothing is sent and the flag stays true, so the events are tried again
                // on the next launch.
                activity.getSharedPreferences(EVENT_PREFS, Context.MODE_PRIVATE).edit().putBoolean(EVENT_KEY, false).apply();
            } else {
                Logger.d("Not first launch, only post rum event.");
            }
        } else {
            Logger.w("traceLaunch " + EVENT_KEY + " event Adjust/Facebook/Firebase failed.");
        }

    }

    public static void traceCompleteTutorial() {
        PZAdjustHelper.getInstance().traceEvent(PZChannelConfig.getInstance().getCompleteTutorialEventToken_ADJ(), null);
        PZFacebookHelper.getInstance().traceEvent("fb_mobile_tutorial_completion", null);

        PZFirebaseHelper.getInstance(PZPlatform.getInstance().getActivity()).traceEvent("complete_tutorial", null);


    }

    /**
     * The Bundle of device install id, user id and client id is built once and shared between the
     * Facebook and Firebase login events; Adjust receives no parameters.
     */
    public static void traceLogin() {
        PZRUMHelper.getInstance().traceKPIEvent("login");
        PZAdjustHelper.getInstance().traceEvent(PZChannelConfig.getInstance().getLoginEventToken_ADJ(), null);


        Bundle params = new Bundle();
        params.putString("device_id", PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity()));
        params.putString("fpid", PZAccount.getInstance().getCurrentUserInfo().getUserId());
        params.putString("client_uuid", PZAccount.getInstance().getCurrentUserInfo().getClientId());

        PZFacebookHelper.getInstance().traceEvent("login", params);

        PZFirebaseHelper.getInstance(PZPlatform.getInstance().getActivity()).traceEvent("login", params);

    }

    /**
     * Goes only to the RUM channel as a new_user KPI; no other tracker is notified.
     */
    public static void traceNewUser() {
        PZRUMHelper.getInstance().traceKPIEvent("new_user");
    }

    public static void tracePayment(PZOrder order) {
        PZRUMHelper.getInstance().tracePaymentKPIEvent("payment", order);
        // This uses the three-argument Adjust overload carrying the order, and a payment token
        // getter without the _ADJ suffix that the other events use.
        PZAdjustHelper.getInstance().traceEvent(PZChannelConfig.getInstance().getPaymentEventToken(), null, order);

        Bundle params = new Bundle();

        params.putString("transactionId", order.getTransactionId());
        PZFacebookHelper.getInstance().tracePurchase(order.getAmount(), order.getCurrency(), params);

        // The same Bundle is reused, so Facebook receives only transactionId, while Firebase
        // receives transactionId plus revenue and currency. Moving these lines above the Facebook
        // call would change what Facebook gets.
        params.putFloat("revenue", order.getAmount());
        params.putString("currency", order.getCurrency());
        PZFirebaseHelper.getInstance(PZPlatform.getInstance().getActivity()).traceEvent("payment", params);

    }

    /**
     * Goes only to RUM, where PZRUMHelper wraps action and reason in a purchasing KPI event.
     */
    public static void tracePurchaseDetail(String action, String reason) {
        PZRUMHelper.getInstance().tracePurchaseDetail(action, reason);
    }

}
