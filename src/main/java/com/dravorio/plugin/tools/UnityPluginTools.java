/*
 * Gives a Unity-side caller instance methods for device tasks: showing a dialog, reading free
 * storage, opening the app's settings or store page, copying and pasting clipboard text, and
 * hiding the status bar. Methods that change views post their work with runOnUiThread, so callers
 * need not be on the UI thread. setStatusBar first asks hasNotchInScreen. On API 28 and later that
 * check uses the platform display cutout; below that, it picks one of four private vendor checks
 * by the manufacturer string. The class keeps no state apart from its log tag.
 */
package com.dravorio.plugin.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;

import java.lang.reflect.Method;

public class UnityPluginTools {

    /**
     * Log tag, the simple class name, used by every warning and debug message in this class.
     */
    private static final String TAG = UnityPluginTools.class.getSimpleName();

    /**
     * 显示提示框
     */
    public void showMessageBox(final Activity activity, final String title, final String message) {
        // The dialog must be built and shown on the UI thread, so the work is posted there and
        // this method returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * 获取剩余空间 单位 M
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public long getFreeDiskSpace() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Integer division by 1,048,576 truncates to whole megabytes. For example,
            // 5,368,709,120 available bytes give 5120, and anything under 1 MB gives 0.
            return stat.getAvailableBytes() / (1024 * 1024);
        } catch (Throwable ignore) {
            // Any Throwable is caught, including getAvailableBytes being absent below API 18, and
            // the method then reports 1024 MB, so a failed read looks like 1024 MB free.
            Log.w(TAG, "Acquire disk space failed !");
            return 1024L;
        }
    }

    /**
     * 跳转设置
     */
    public void goToSetting(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets startActivity work when the context is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later open the per-app details screen addressed by a package: URI. The else
        // branch covers API 8 and below, so every version takes exactly one of the two branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * 打开google play 商店
     */
    public void storeReview(Context context) {
        // Launch  to the Store entry for this app
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme is tried first. resolveActivity returns null when no installed app
        // handles it, and that triggers the web URL fallback.
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // Store wasn't installed, launch the web version
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
                    context.getPackageName()));
            // If neither the store app nor a browser can handle the intent, the method returns
            // without starting anything and without telling the caller.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * 复制文本到剪切板
     */
    @SuppressLint("ObsoleteSdkInt")
    public boolean copyStringToSystem(Context context, String save_string) {
        try {
            // Only API levels above 11 use the content ClipboardManager. API 11 itself and earlier
            // use the older text ClipboardManager.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(save_string);
            } else {
                android.text.ClipboardManager cm = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(save_string);
            }
            // true means setText returned normally. Any exception thrown in either branch is
            // caught and ends in false instead of propagating.
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 粘贴文本
     */
    @SuppressLint("ObsoleteSdkInt")
    public String pasteStringFromSystem(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ClipData clipData = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            // Only the first item of the primary clip is read. An empty clipboard gives null
            // rather than an empty string.
            ClipData.Item item = clipData != null ? clipData.getItemAt(0) : null;
            // The text is trimmed, so a clip of "  abc " returns "abc". An item whose getText is
            // null, such as a URI-only item, returns null.
            return item != null && item.getText() != null ? item.getText().toString().trim() : null;
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = cm.getText();
            return text != null ? text.toString().trim() : null;
        }
    }

    /**
     * 版本号
     */
    public String getUnityPluginToolsVersion() {
        // Version string of this plugin, separate from the "2.0.0" returned by
        // PZPlatform.getSDKVersion.
        return "1.0.0";
    }

    /**
     * 隐藏状态栏
     */
    public void setStatusBar(final Activity activity, final boolean hidden) {
        // Unless a notch is detected, the call does nothing but log a warning, so the hidden
        // argument has no effect on devices without a cutout.
        if (!hasNotchInScreen(activity)) {
            Log.w(TAG, "Current device is not NotchInScreen, Not support set status bar.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hidden) {
                    // setSystemUiVisibility replaces the whole flag set, so hiding also clears any
                    // other system UI flags set earlier on the decor view.
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else {
                    // SYSTEM_UI_FLAG_VISIBLE is zero, so showing clears every system UI flag, not
                    // only the fullscreen one.
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
    }

    /**
     * 是否刘海屏
     */
    public boolean hasNotchInScreen(Activity activity) {
        // On API 28 and later, the answer comes only from the decor view's root window insets. A
        // null cutout means no notch, and the manufacturer checks are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            Log.d(TAG, "Check hasNotchInScreen displayCutout=" + displayCutout);
            return displayCutout != null;
        }

        // Below API 28, the manufacturer string is matched case-insensitively against four names.
        // An empty or unmatched manufacturer counts as no notch.
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        } else if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return hasNotchHw(activity);
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return hasNotchXiaoMi(activity);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            return hasNotchOPPO(activity);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            return hasNotchVIVO(activity);
        } else {
            return false;
        }
    }


    /**
     * VIVO
     */
    private boolean hasNotchVIVO(Activity activity) {
        try {
            // The class and method are looked up by reflection. If either is missing, an exception
            // is thrown, its stack trace is printed, and the method falls through to false.
            Class<?> ftFeatureUtil = Class.forName("android.util.FtFeature");
            Method get = ftFeatureUtil.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(ftFeatureUtil, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * OPPO
     */
    private boolean hasNotchOPPO(Activity activity) {
        // This check uses only a PackageManager feature flag, so it needs no reflection or
        // exception handling.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 小米
     */
    private boolean hasNotchXiaoMi(Activity activity) {
        try {
            // The hidden SystemProperties.getInt is reached by reflection. The device counts as
            // notched only when the returned int equals 1, and any reflection failure is printed
            // and gives false.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("getInt", String.class, int.class);
            return (int) get.invoke(systemProperties, "ro.miui.notch", 1) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 华为
     */
    private boolean hasNotchHw(Activity activity) {
        try {
            // The class is loaded through the activity's class loader. Unlike the other vendor
            // checks, failures here are swallowed without logging and give false.
            ClassLoader cl = activity.getClassLoader();
            Class<?> hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
        }
        return false;
    }

}
