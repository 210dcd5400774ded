// Stand-in for the AMap 3D map SDK (com.amap.api.maps.MapView): a map view drawn without map tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, markers, lines and listeners of one map and draws the markers and lines on a
 * plain background in Web Mercator projection (256 dp tiles at zoom 0). A tap on a marker or on
 * the map and a drag that pans the camera call the listeners back on the main thread.
 */
public class MapView extends FrameLayout {
    private static final String STATE_LAT = "com.amap.api.maps.MapView.lat";
    private static final String STATE_LNG = "com.amap.api.maps.MapView.lng";
    private static final String STATE_ZOOM = "com.amap.api.maps.MapView.zoom";
    private static final double MAX_LAT = 85.05112878;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AMap map = new AMap(this);
    final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    /**
     * Where the camera looks until the app moves it.
     */
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10;

    AMap.OnMapClickListener mapClickListener;
    final List<AMap.OnMapClickListener> addedMapClickListeners = new ArrayList<>();
    AMap.OnCameraChangeListener cameraChangeListener;
    AMap.OnMarkerClickListener markerClickListener;
    final List<AMap.OnMyLocationChangeListener> myLocationListeners = new ArrayList<>();

    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private AMapLocationClient locationClient;
    private LatLng myLocation;
    /**
     * The marker whose title is shown, after a tap that no listener took.
     */
    private Marker infoMarker;
    private boolean cameraChangePending;
    private boolean paused;

    private float density;
    private int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap defaultPin;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MapView(Context context, AMapOptions options) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Restores the camera saved by onSaveInstanceState, if the bundle holds one.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            target = new LatLng(savedInstanceState.getDouble(STATE_LAT), savedInstanceState.getDouble(STATE_LNG));
            zoom = savedInstanceState.getFloat(STATE_ZOOM);
            postInvalidate();
        }
    }

    public void onResume() {
        paused = false;
        postInvalidate();
    }

    /**
     * The map keeps its state but draws nothing until onResume.
     */
    public void onPause() {
        paused = true;
    }

    /**
     * Stops locating, drops pending callbacks and every overlay.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cameraChangePending = false;
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble(STATE_LAT, target.latitude);
        outState.putDouble(STATE_LNG, target.longitude);
        outState.putFloat(STATE_ZOOM, zoom);
    }

    void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
        postInvalidate();
    }

    void setMyLocationEnabled(boolean enabled) {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        myLocation = null;
        if (enabled) {
            locationClient = new AMapLocationClient(getContext());
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // A failed fix leaves the map as it is and is not reported.
                    if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                        return;
                    }
                    myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    // Type 0 shows the location without moving the camera.
                    if (myLocationStyle.getMyLocationType() != 0) {
                        moveCamera(CameraUpdateFactory.changeLatLng(myLocation));
                    }
                    for (AMap.OnMyLocationChangeListener listener : new ArrayList<>(myLocationListeners)) {
                        listener.onMyLocationChange(location);
                    }
                    postInvalidate();
                }
            });
            locationClient.startLocation();
        }
        postInvalidate();
    }

    void clear() {
        markers.clear();
        polylines.clear();
        infoMarker = null;
        postInvalidate();
    }

    Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        postInvalidate();
        return marker;
    }

    Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        postInvalidate();
        return polyline;
    }

    void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        postInvalidate();
        reportCameraChange();
    }

    CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /**
     * Camera changes made in one go (e.g. a move then a zoom) reach the listener once, with the
     * camera as it is when the main thread gets to it.
     */
    private void reportCameraChange() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                AMap.OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    CameraPosition position = getCameraPosition();
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
            }
        });
    }

    // ---- projection ----

    private double worldSize() {
        return 256 * density * Math.pow(2, zoom);
    }

    private double worldX(double lng) {
        return (lng + 180) / 360 * worldSize();
    }

    private double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private LatLng fromWorld(double x, double y) {
        double size = worldSize();
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    private PointF toScreen(LatLng point) {
        float x = (float) (worldX(point.longitude) - worldX(target.longitude) + getWidth() / 2.0);
        float y = (float) (worldY(point.latitude) - worldY(target.latitude) + getHeight() / 2.0);
        return new PointF(x, y);
    }

    private LatLng fromScreen(float x, float y) {
        return fromWorld(worldX(target.longitude) + x - getWidth() / 2.0,
                worldY(target.latitude) + y - getHeight() / 2.0);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paused) {
            return;
        }
        canvas.drawColor(Color.rgb(242, 239, 233));
        for (Polyline polyline : polylines) {
            drawPolyline(canvas, polyline.getOptions());
        }
        for (Marker marker : markers) {
            RectF bounds = markerBounds(marker);
            canvas.drawBitmap(markerIcon(marker), bounds.left, bounds.top, null);
        }
        if (infoMarker != null) {
            drawTitle(canvas, infoMarker);
        }
        if (myLocation != null && myLocationStyle.isMyLocationShowing()) {
            PointF p = toScreen(myLocation);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            paint.setColor(Color.rgb(51, 136, 255));
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }

    private void drawPolyline(Canvas canvas, PolylineOptions options) {
        List<LatLng> points = options.getPoints();
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        PointF start = toScreen(points.get(0));
        path.moveTo(start.x, start.y);
        for (int i = 1; i < points.size(); i++) {
            PointF p = toScreen(points.get(i));
            path.lineTo(p.x, p.y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(6 * density);
        BitmapDescriptor texture = options.getCustomTexture();
        if (texture != null) {
            Bitmap bitmap = texture.getBitmap(getContext());
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            paint.setShader(null);
            paint.setColor(Color.rgb(51, 136, 255));
        }
        canvas.drawPath(path, paint);
        paint.setShader(null);
    }

    private Bitmap markerIcon(Marker marker) {
        BitmapDescriptor icon = marker.getOptions().getIcon();
        return icon != null ? icon.getBitmap(getContext()) : defaultPin();
    }

    private RectF markerBounds(Marker marker) {
        MarkerOptions options = marker.getOptions();
        Bitmap icon = markerIcon(marker);
        PointF p = toScreen(options.getPosition());
        float left = p.x - options.getAnchorU() * icon.getWidth();
        float top = p.y - options.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    /**
     * A red pin: a round head over a point at the bottom center.
     */
    private Bitmap defaultPin() {
        if (defaultPin == null) {
            int width = Math.round(20 * density);
            int height = Math.round(30 * density);
            defaultPin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultPin);
            Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pinPaint.setColor(Color.rgb(235, 64, 52));
            Path point = new Path();
            point.moveTo(width * 0.15f, width * 0.7f);
            point.lineTo(width * 0.85f, width * 0.7f);
            point.lineTo(width / 2f, height);
            point.close();
            canvas.drawPath(point, pinPaint);
            canvas.drawCircle(width / 2f, width / 2f, width / 2f, pinPaint);
            pinPaint.setColor(Color.WHITE);
            canvas.drawCircle(width / 2f, width / 2f, width / 6f, pinPaint);
        }
        return defaultPin;
    }

    private void drawTitle(Canvas canvas, Marker marker) {
        String title = marker.getOptions().getTitle();
        if (title == null || title.isEmpty()) {
            return;
        }
        RectF bounds = markerBounds(marker);
        paint.setShader(null);
        paint.setTextSize(14 * density);
        float pad = 6 * density;
        float textWidth = paint.measureText(title);
        float bottom = bounds.top - 2 * density;
        RectF box = new RectF(bounds.centerX() - textWidth / 2 - pad, bottom - paint.getTextSize() - 2 * pad,
                bounds.centerX() + textWidth / 2 + pad, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, pad, pad, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(title, box.left + pad, box.bottom - pad - paint.descent(), paint);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The map follows the finger: the center moves against the drag.
                    target = fromWorld(worldX(target.longitude) - (x - lastX), worldY(target.latitude) - (y - lastY));
                    lastX = x;
                    lastY = y;
                    invalidate();
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(getCameraPosition());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    reportCameraChange();
                } else {
                    tap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    reportCameraChange();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A tap goes to the topmost marker under it, else to the map click listeners.
     */
    private void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (markerBounds(marker).contains(x, y)) {
                boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                // The marker may have been cleared by the listener; then there is no title to show.
                infoMarker = !handled && markers.contains(marker) ? marker : null;
                invalidate();
                return;
            }
        }
        infoMarker = null;
        invalidate();
        LatLng point = fromScreen(x, y);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
        for (AMap.OnMapClickListener listener : new ArrayList<>(addedMapClickListeners)) {
            listener.onMapClick(point);
        }
    }
}
