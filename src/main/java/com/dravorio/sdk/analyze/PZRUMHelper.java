package com.dravorio.sdk.analyze;

import android.util.Log;

import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.PZAppData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds events shaped {"ev":event,"attrs":{...}} and passes their JSON string to the handler set
 * through setRUMHandleEvent.
 */
public class PZRUMHelper {

    private PZRUMHelper() {
    }

    /**
     * double-checked locking
     */
    public static PZRUMHelper getInstance() {
        if (_instance == null) {
            synchronized (PZRUMHelper.class) {
                if (_instance == null) {
                    _instance = new PZRUMHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * tracing init event, this action is executed only once before doing anything.
     *
     * @param attrs additional data fields associated with the event
     */
    @Deprecated
    public void initialize(Map<String, Object> attrs) {
        // The launch event is sent at most once per instance.
        if (!initialized) {
            traceKPIEvent("launch", attrs);
            initialized = true;
        }
    }

    /**
     * tracing kpi event, the action is assigned as the value to "msg_type" field of events.
     *
     * @param action field "msg_type" of events
     */
    @Deprecated
    public void traceKPIEvent(String action) {

        traceKPIEvent(action, null);
    }

    @Deprecated
    public void tracePaymentKPIEvent(String action, PZOrder pzOrder) {
        // pzOrder must be non-null. Processor and action are fixed to "googleplay" and "success".
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("currency", pzOrder.getCurrency());
        properties.put("amount", pzOrder.getAmount());
        properties.put("transaction_id", pzOrder.getTransactionId());
        properties.put("payment_processor", "googleplay");
        properties.put("iap_product_id", pzOrder.getProductId());
        properties.put("action", "success");

        traceKPIEvent(action, properties);
    }

    public void tracePurchaseDetail(String action, String reason) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("action", action);
        properties.put("reason", reason);
        traceKPIEvent("purchasing", properties);
    }

    /**
     * tracing kpi event, the action is assigned as the value to "msg_type" field of events.
     * the event which equal to the "action" should be just like this:
     * {@code {"ev":"kpi","attrs":{"msg_type":"action","other field":"..."}}}
     *
     * @param action field "msg_type" of events
     * @param attrs  additional data fields associated with the event
     */
    public void traceKPIEvent(String action, Map<String, Object> attrs) {
        Map<String, Object> properties = new HashMap<>();
        // Merge order decides which value wins. KPI attrs go in first, then msg_type, then caller
        // attrs, and traceEvent adds RUM attrs last. So attrs {"msg_type":"x"} sends "x" unless
        // the RUM attrs also hold msg_type.
        properties.putAll(PZAppData.getInstance().getKPIAttrs());
        //KPI日誌，加上msg_type
        properties.put("msg_type", action);

        if (attrs != null && attrs.size() > 0) {
            properties.putAll(attrs);
        }

        // traceEvent writes RUM attrs into this map in place.
        traceEvent("kpi", properties);

    }


    /**
     * tracing a RUM event.
     * the RUM event which is equal to the parameter {@code event} should be just like this:
     * {@code {"ev":event,"attrs":{"other field":"..."}}}
     *
     * @param event
     * @param attrs
     */
    public void traceEvent(String event, Map<String, Object> attrs) {
        //RUM日誌，不加msg_type;
        attrs.putAll(PZAppData.getInstance().getRUMAttrs());

        // attrs was changed in place above, so callers must pass a non-null, writable map.
        try {

            // The json field is replaced on every call.
            json = new JSONObject();
            json.put("ev", event);
            json.put("attrs", new JSONObject(attrs));

            // With no handler the event is dropped after a warning. It is not queued.
            if (rumHandleEvent != null) {
                rumHandleEvent.handleEvent(json.toString());
            } else {
                Log.w("PZRUMHelper", "rumHandleEvent is null, Unity need call setRUMHandleEvent method.");
            }
        } catch (JSONException e) {
            // On a JSON error the event is not delivered.
            e.printStackTrace();
        }


    }

    /**
     * Receives one serialized event per call.
     */
    public interface RUMHandleEvent {
        void handleEvent(String data);
    }

    public void setRUMHandleEvent(RUMHandleEvent evt) {
        rumHandleEvent = evt;
    }

    private boolean initialized = false;
    private static PZRUMHelper _instance = null;
    private JSONObject json = null;
    private RUMHandleEvent rumHandleEvent;

}
