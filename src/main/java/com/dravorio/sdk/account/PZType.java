/*
 * Integer codes for login and social platforms; the source-retained annotations mark int
 * parameters that take these codes, and auto resolves to a stored type.
 */
package com.dravorio.sdk.account;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PZType {

    /**
     * 自动
     */
    public static final int TYPE_AUTO = 0;

    /**
     * 游客
     */
    public static final int TYPE_GUEST = 1;

    /**
     * Facebook平台
     */
    public static final int TYPE_FACEBOOK = 10;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PZLoginType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface PZSocialType {}
}
