/*
 * Builds and at once shows AlertDialogs with one, two or three buttons from a given Context. Each
 * method sets up a fresh Builder and calls show(), so the caller gets no dialog handle back. The
 * caller reacts only through the listeners it passes in.
 */
package com.lordenor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lordenor.chinahairshow.R;

/**
 * @ClassName: DialogUtil
 * @description: 用于对话框
 */
public class DialogUtil {

    /************
     * 单个按钮的提示对话框
     *
     * @param context
     * @param message    内容
     */
    public static void oneButtonShowMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle("好发型");
        // The listener does nothing, so pressing OK just dismisses the dialog, which AlertDialog
        // buttons do by default.
        builder.setPositiveButton(R.string.sure_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /************
     * 两个按钮的提示对话框，内容为空时不显示
     *
     * @param context
     * @param stringId    内容
     * @param leftListener 左边的按钮的监听
     * @param rightListener 右边的按钮的监听
     */
    public static void twoButtonShowMessageDialog(Context context, int stringId, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        // getString throws Resources.NotFoundException for an unknown id, so stringId must name an
        // existing string. If the resolved text is empty, no dialog is shown.
        String message = context.getResources().getString(stringId);
        if (message == null || message.equals("")) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setMessage(message);
        // The confirm (positive) button gets leftListener, and the cancel (negative) button gets
        // rightListener.
        dialog.setPositiveButton("确定", leftListener);
        dialog.setNegativeButton("取消", rightListener);
        // Back presses and outside taps cannot dismiss the dialog, so the user must press one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**************
     * 三个按钮选择的提示对话框
     *
     * @param context
     * @param chooseCamearListener 左边按钮监听器
     * @param chooseLocalListener  中间按钮监听
     * @param cancelListener       右边按钮监听
     */
    public static void threeButtonShowMessageDialog(Context context,
                                                    DialogInterface.OnClickListener chooseCamearListener, DialogInterface.OnClickListener chooseLocalListener
            , DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择:..");// 设置title
        // The icon comes from the R class of a different package.
        builder.setIcon(com.lin.umeng.ui.R.drawable.ic_launcher);
        // Cancel is the negative button, album the neutral one and camera the positive one. Each
        // listener receives the matching DialogInterface button constant as which.
        builder.setNegativeButton("取消", cancelListener);
        builder.setNeutralButton("相册", chooseLocalListener);
        builder.setPositiveButton("相机", chooseCamearListener);
        builder.create();
        builder.show();
    }
}
