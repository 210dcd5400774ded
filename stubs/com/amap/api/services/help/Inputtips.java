// Stand-in for the AMap search SDK (com.amap.api.services.help.Inputtips): answers from the query alone, without geographic data; AMap's input tips web service cannot be served here.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Without a place database the only place a keyword can name is a coordinate pair: "lat,lng"
 * gives one tip at that point (named by the keyword, in the query's city); any other keyword gives
 * no tips.
 */
public class Inputtips {
    /**
     * AMap's code for a successful search.
     */
    private static final int SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread, later, like the web service would.
     */
    public void requestInputtipsAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips(), SUCCESS);
                }
            }
        });
    }

    private List<Tip> tips() {
        List<Tip> tips = new ArrayList<>();
        String keyword = query.getKeyword() == null ? "" : query.getKeyword().trim();
        String[] parts = keyword.split("[,，]");
        if (parts.length == 2) {
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                    String district = query.getCity() == null ? "" : query.getCity();
                    tips.add(new Tip(keyword, district, new LatLonPoint(lat, lng)));
                }
            } catch (NumberFormatException e) {
                // Not a coordinate pair: no tips.
            }
        }
        return tips;
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }
}
