/*
 * Stand-in for the Facebook SDK's ShareContent (a sign-in service, not rebuilt here).
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    /** Stand-in only: the content as the share screen gets it. */
    public final Bundle extras = new Bundle();
}
