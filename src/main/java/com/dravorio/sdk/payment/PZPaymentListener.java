/*
 * Callbacks for product lookup, payment, purchase completion and order repair; the ones that carry
 * a code use 0 for success.
 */
package com.dravorio.sdk.payment;

import java.util.List;

/**
 * Payment results; code 0 is success.
 */
public interface PZPaymentListener {

    void onLocalizedProducts(int code, String message, List<PZProduct> products);

    void onPayFinish(int code, String message, PZOrder order);

    void onPurchasedFinish(PZOrder order);

    void onRepairOrder(int code, String message, PZOrder order);
}
