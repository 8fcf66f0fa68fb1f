/*
 * Shows messages through one shared Toast, so repeated calls update a single instance rather than
 * creating new ones. On API 25 each toast first has its internal handler replaced by
 * SafelyHandlerWarpper. The fields needed for that swap are looked up reflectively in the static
 * block. The wrapper drops exceptions thrown while the toast's messages are dispatched.
 */
package com.pririvo.mvp.ui.hiboard.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pririvo.CleanApplication;

import java.lang.reflect.Field;

public class ToastUtils {

    public static Toast mToast;

    /**
     * If the static lookup failed, the fields are null and the resulting exception is swallowed,
     * leaving the toast as it was.
     */
    public static void hook(Toast toast){
        try{
            Object tn = sField_TN.get(toast);
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper((Handler) sField_TN_Handler.get(tn)));
        }catch (Exception e){
        }
    }

    public static void show(int resId){
        show(CleanApplication.getContext().getString(resId));
    }
    public static void show(String msg){
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration){
        show(CleanApplication.getContext().getString(resId), duration);
    }
    public static void show(String msg, int duration){
        show(CleanApplication.getContext(), msg, duration);
    }
    public static void show(Context context, String msg, int duration){
        // The context and duration of the first call are kept for good; later calls only change
        // the text, so their context and duration are ignored.
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, duration);
        } else {
            mToast.setText(msg);
        }
        show(mToast);
    }

    public static void show(Toast toast){
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            hook(toast);
        }
        toast.show();
    }

    public static Field sField_TN;
    public static Field sField_TN_Handler;

    static {
        // Resolves the toast's private TN object field and that object's handler field. On failure
        // the fields stay null, which hook tolerates.
        try {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {

        }
    }

    /**
     * Wraps the toast's original handler, which is kept in impl so messages still reach it.
     */
    public static class SafelyHandlerWarpper extends Handler{
        public Handler impl;
        public SafelyHandlerWarpper(Handler impl){
            this.impl = impl;
        }
        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch reaches handleMessage and so the original handler; any exception
            // it throws is dropped here.
            try{
                super.dispatchMessage(msg);
            }catch (Exception e){
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);//需要委托给原Handler执行
        }
    }
}
