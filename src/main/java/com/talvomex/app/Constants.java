/*
 * Static flags and a dialog slot shared by all screens.
 */
package com.talvomex.app;

import androidx.appcompat.app.AlertDialog;

public class Constants {
    public static AlertDialog mAlertDialog;
    public static boolean isReloadRequest;
    public static boolean isReloadTemplate;
}
