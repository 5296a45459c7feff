/*
 * AlertDialog made through a nested builder, which holds string resource ids and listeners and
 * applies them in create. The builder's constructor argument is unused; create takes the context
 * used both for the dialog and for resolving its strings.
 */
package com.raltetix.news.pinbolankao.weiget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框, 点击按钮后关闭
 */
public class ReminderDialog extends AlertDialog {

    public ReminderDialog(Context context) {
        super(context);
    }

    public static class ReminderDialogBuilder {

        /**
         * All four resource ids must name real strings before create, since looking up an unset id
         * of 0 fails.
         */
        private int title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        // 对话框在create时才创建
        public ReminderDialogBuilder(Context context) {
        }

        public ReminderDialogBuilder setTitle(int title) {
            this.title = title;
            return this;
        }

        public ReminderDialogBuilder setMessage(int message) {
            this.message = message;
            return this;
        }

        public ReminderDialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            // A null listener is allowed; AlertDialog buttons dismiss the dialog after a click
            // either way.
            positiveListener = listener;
            return this;
        }

        public ReminderDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog, which the caller must show.
         */
        public ReminderDialog create(Context context) {
            ReminderDialog dialog = new ReminderDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(context.getString(message));
            dialog.setButton(BUTTON_POSITIVE, context.getString(positiveText), positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeText), negativeListener);
            return dialog;
        }
    }
}
