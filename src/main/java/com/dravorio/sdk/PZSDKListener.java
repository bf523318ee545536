package com.dravorio.sdk;

import com.dravorio.sdk.account.PZAccountListener;
import com.dravorio.sdk.payment.PZPaymentListener;

/**
 * The one listener the game registers: account and payment callbacks.
 */
public interface PZSDKListener extends PZAccountListener, PZPaymentListener {
}
