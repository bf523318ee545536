/*
 * Wraps Adjust in a lazily built singleton: onAppCreate starts the SDK with the channel config's
 * app token, then each traceEvent call builds and sends one event.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.PZChannelConfig;

import java.util.Map;

/**
 * Adjust attribution: started at app start with the config's app token, then one event a call.
 */
public class PZAdjustHelper {

    private static final class PZAdjustHelperHolder {
        private static final PZAdjustHelper INSTANCE = new PZAdjustHelper();
    }

    public static PZAdjustHelper getInstance() {
        return PZAdjustHelperHolder.INSTANCE;
    }

    public void onAppCreate(Context context, boolean sandbox) {
        // sandbox true picks Adjust's sandbox environment, false production.
        AdjustConfig config = new AdjustConfig(context, PZChannelConfig.getInstance().getAppToken_ADJ(),
                sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
    }

    public void traceEvent(String token, Map<String, Object> attrs) {
        traceEvent(token, attrs, null);
    }

    /**
     * With an order, the event carries its revenue, currency and order id.
     */
    public void traceEvent(String token, Map<String, Object> attrs, PZOrder order) {
        AdjustEvent event = new AdjustEvent(token);
        if (attrs != null) {
            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                // Each value becomes text by String.valueOf, so a null value is sent as "null" and
                // 3 as "3".
                event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (order != null) {
            // The order's amount and currency become the event revenue, and its order id goes with
            // it.
            event.setRevenue(order.getAmount(), order.getCurrency());
            event.setOrderId(order.getOrderId());
        }
        Adjust.trackEvent(event);
    }
}
