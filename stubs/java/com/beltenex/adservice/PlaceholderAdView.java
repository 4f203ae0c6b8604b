/*
 * A plain stand-in for the outside ad service that the ad library hands its requests to (the
 * real service is not rebuilt here). An ad view takes the request and, on the main thread as a
 * real service does after its round trip, fills itself as a plain grey box of the requested size
 * that shows that size and the position ("pos") of the request, then reports onAdLoaded.
 * setFill(false) makes the service answer "no fill" instead. A view made without a size is an
 * interstitial, shown full screen by show().
 */
package com.beltenex.adservice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PlaceholderAdView extends TextView {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static volatile boolean sFill = true;

    private final String adUnitId;
    private int widthDp = 0;
    private int heightDp = 0;
    private Map<String, String> request = Collections.emptyMap();
    private AdListener listener;
    private Dialog dialog;

    /**
     * @param size "WIDTHxHEIGHT" in dp, for example "320x50"; null for a full-screen interstitial
     */
    public PlaceholderAdView(Context context, String adUnitId, String size) {
        super(context);
        this.adUnitId = adUnitId;
        if (size != null) {
            String[] parts = size.toLowerCase().split("x");
            widthDp = 320;
            heightDp = 50;
            if (parts.length == 2) {
                try {
                    widthDp = Integer.parseInt(parts[0].trim());
                    heightDp = Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException e) {
                    widthDp = 320;
                    heightDp = 50;
                }
            }
        }
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(
                widthDp > 0 ? Math.round(widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                heightDp > 0 ? Math.round(heightDp * density) : ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        box.setStroke(Math.max(1, Math.round(density)), Color.GRAY);
        setBackground(box);
    }

    /** Whether the service has ads to serve (true by default). */
    public static void setFill(boolean fill) {
        sFill = fill;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Sends the request; the result is reported to the listener on the main thread. */
    public void loadAd(Map<String, String> adRequest) {
        request = Collections.unmodifiableMap(new HashMap<String, String>(adRequest));
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sFill) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(PlaceholderAdView.this, AdListener.ERROR_NO_FILL);
                    }
                    return;
                }
                String size = widthDp > 0 ? widthDp + " x " + heightDp : "full screen";
                String pos = request.get("pos");
                setText("Ad " + size + (pos != null ? "\npos " + pos : ""));
                if (listener != null) {
                    listener.onAdLoaded(PlaceholderAdView.this);
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getAdWidth() {
        return widthDp;
    }

    public int getAdHeight() {
        return heightDp;
    }

    /** The request parameters the ad was served for. */
    public Map<String, String> getRequest() {
        return request;
    }

    /** Shows an interstitial full screen; a tap closes it and reports onAdClosed. */
    public void show() {
        if (dialog != null) {
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(this);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null) {
                    listener.onAdClosed(PlaceholderAdView.this);
                }
            }
        });
        dialog.show();
    }
}
