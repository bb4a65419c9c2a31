/*
 * Static toast and dialog helpers for any Context, matching the show and dialog methods that
 * BaseActivity offers its subclasses. Titles and content given as resource ids are resolved
 * through the context's resources, and every dialog gets the shared OK label.
 */
package cn.weldabex.lib.utils;

import android.content.Context;
import android.widget.Toast;

import cn.weldabex.lib.R;
import cn.weldabex.lib.view.alert.CustomAlterDialog;

/**
 * 提示工具类
 */
public class T {

    public static void show(Context context, String desc) {
        Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int id) {
        // The int overload treats the value as a string resource id, not as text to display.
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public static void showCustomDialog(Context context, int titleId, int contentId) {
        CustomAlterDialog.createDailog(context, null, context.getResources()
                        .getString(titleId), context.getResources().getString(contentId),
                context.getResources().getString(R.string.ok), null, true);
    }

    public static void showCustomDialog(Context context, String titleStr, String contentStr) {
        CustomAlterDialog.createDailog(context, null, titleStr, contentStr,
                context.getResources().getString(R.string.ok), null, true);
    }

    public static void showDefaultCustomDialog(Context context, String contentStr) {
        // The default variant uses the shared tips string as the title.
        CustomAlterDialog.createDailog(context, null, context.getResources()
                        .getString(R.string.tips), contentStr,
                context.getResources().getString(R.string.ok), null, true);
    }

    public static void showDefaultCustomDialog(Context context, int id) {
        CustomAlterDialog.createDailog(context, null, context.getResources()
                        .getString(R.string.tips),
                context.getResources().getString(id), context.getResources().getString(R.string.ok),
                null, true);
    }
}
