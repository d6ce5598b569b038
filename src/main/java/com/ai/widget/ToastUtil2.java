/*
 * Shows centered text messages through one shared custom-layout Toast held in static state. On
 * first use it creates that toast from the stored context or, when none was set, from the
 * application context. Both show methods wrap a new toast with SafeToast and write into its
 * tv_content view, but only the resource-based path throttles repeats.
 */
package com.ai.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.athena.util.RuntimeInfo;

public class ToastUtil2 {

    public static Toast toast;

    public static long lastShowTime;


    public static void setContext(Context context) {
        ToastUtil2.context=context;
    }
    public static Context context;
    public static void showTextRes(int res){
        showTextResThrottled(res,1);
    }


    public static void showTextResThrottled(int res, int special_duration){
        //assemble toast
        if(toast==null|| (toast.getView()!=null && toast.getView().getParent()==null)){
            if(context==null){
                setContext(RuntimeInfo.sAppContext.getApplicationContext());
            }
            toast=new Toast(context);
            toast= SafeToast.wrapToast(toast);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_no_image, null);
            toast.setView(view);
        }
        TextView tvContent=toast.getView().findViewById(R.id.tv_content);
        tvContent.setText(res);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(special_duration);
        long currentTime=System.currentTimeMillis();
        // Duration value 1 gives a 3500 ms window and any other value 2500 ms. Example: with the
        // last show at 10000 and a call at 13000 with duration 1, 3000 is not above 3500, so the
        // text is updated but not shown.
        long stayTime=special_duration==1?3500:2500;
        if(currentTime-lastShowTime>stayTime) {
            toast.show();
            lastShowTime = currentTime;
        }
    }
    public static void showText(String text, int special_duration){
        //assemble toast
        if(toast==null){
            if(context==null){
                setContext(RuntimeInfo.sAppContext.getApplicationContext());
            }
            toast=new Toast(context);
            toast= SafeToast.wrapToast(toast);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_no_image, null);
            toast.setView(view);
        }
        TextView tvContent=toast.getView().findViewById(R.id.tv_content);

        tvContent.setText(text);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(special_duration);
        toast.show();
    }

}
