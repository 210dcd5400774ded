/*
 * Wraps the AMap map view in two modes: a picker set up by initMapForChoice, which forwards taps
 * and shows a single marker, and a browser set up by initMap, which clusters a list of locations
 * into count badges. addLocations stores the list and groups it; each finished camera move
 * regroups at the new zoom, and tapping a badge either zooms in or reports its meet id. showLine
 * and hideLine switch between the clustered badges and a textured polyline through the locations.
 * One of the init methods must run first, since they fetch the map object every other method uses,
 * and setDelegate must come before any tap.
 */
package com.calratix.adoutian.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.calratix.adoutian.R;
import com.calratix.adoutian.delegate.MapDelegate;
import com.calratix.adoutian.model.SimpleLocation;

import java.util.ArrayList;
import java.util.List;

public class BaseMapView extends MapView {
    /**
     * Zoom that moveToDefaultCenter applies; overwritten after each finished camera move and
     * raised by one when a group marker is tapped.
     */
    private float currZoomLevel = 3;
    /**
     * True while showLine's polyline view is on screen; it stops regrouping and makes every marker
     * tap open a meet.
     */
    private boolean isShowLine = false;
    private AMap aMap;
    private MapDelegate delegate;
    /**
     * Locations from addLocations, held by reference; null until then, which keeps renewLocations
     * from doing anything.
     */
    private List<SimpleLocation> locations;

    public BaseMapView(Context context) {
        super(context);
    }

    public BaseMapView(Context context, AttributeSet set) {
        super(context, set);
    }

    public BaseMapView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    public BaseMapView(Context context, AMapOptions aMapOptions) {
        super(context, aMapOptions);
    }

    public void setDelegate(MapDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Picker setup: location is enabled with LOCATION_TYPE_LOCATE but the location dot is hidden,
     * and each tap goes straight to the delegate.
     */
    public void initMapForChoice() {
        aMap = this.getMap();
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                BaseMapView.this.delegate.mapClick(latLng);
            }
        });
    }

    /**
     * Removes everything on the map, including any badges, then centers on the point and zooms to
     * a fixed 13 as two separate camera updates before adding one plain marker.
     */
    public void showMarker(LatLng latLng) {
        aMap.clear();
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        aMap.addMarker(new MarkerOptions().position(latLng));
    }

    /**
     * Browser setup: centers on the default point, forwards taps, regroups after camera moves and
     * routes marker taps to zooming or to the delegate.
     */
    public void initMap() {
        aMap = this.getMap();
        this.moveToDefaultCenter();

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                BaseMapView.this.delegate.mapClick(latLng);
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Keeping the saved zoom in step with pinches means the next group tap adds one to
                // the real level.
                currZoomLevel = cameraPosition.zoom;
                // Regrouping only when a move ends avoids rebuilding the badges on every
                // intermediate camera change.
                renewLocations();
            }
        });

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers made by showMarkerOptions and showLine carry their SimpleLocation as the
                // attached object.
                SimpleLocation location = (SimpleLocation) marker.getObject();
                // A group tap zooms in one level so it can split; a single location opens its
                // meet. The line view has no groups, whatever count a location kept from the last
                // grouping.
                if (!isShowLine && location.getCount() > 1) {
                    currZoomLevel = currZoomLevel + 1;
                    // Example: a group tapped at zoom 9 moves to 10, and the regroup after that
                    // move uses a 4000 m radius instead of 40000 m.
                    updateZoomLevel(currZoomLevel);
                } else {
                    String meetId = location.getMeetId();
                    BaseMapView.this.delegate.jumpToMeet(meetId);
                }
                // False leaves the event unconsumed, so AMap's own marker-click handling still
                // runs.
                return false;
            }
        });
    }

    /**
     * Clears the polyline and rebuilds the grouped badges from the stored list at the current
     * zoom.
     */
    public void hideLine() {
        isShowLine = false;
        aMap.clear();
        renewLocations();
    }

    /**
     * Draws one plain marker per stored location and a textured polyline joining them in list
     * order; addLocations must have run, since the list is iterated directly.
     */
    public void showLine() {
        isShowLine = true;
        aMap.clear();
        List<LatLng> lineList = new ArrayList<>();

        for (SimpleLocation location : locations) {
            LatLng latLng = new LatLng(location.getLat(), location.getLng());
            Marker marker = aMap.addMarker(new MarkerOptions().position(latLng));
            marker.setObject(location);
            lineList.add(latLng);
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_line_texture));

        aMap.addPolyline(polylineOptions.addAll(lineList));
    }

    private void updateZoomLevel(float zoomLevel) {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    /**
     * Moves to a fixed coordinate, then applies currZoomLevel as a second camera update.
     */
    private void moveToDefaultCenter() {
        LatLng latLng = new LatLng(34.22577, 107.854574);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(this.currZoomLevel));
    }

    /**
     * Re-centers, keeps the list by reference so later edits to it appear on the next regroup, and
     * groups right away.
     */
    public void addLocations(List<SimpleLocation> locations) {
        this.moveToDefaultCenter();
        this.locations = locations;
        renewLocations();
    }

    // 按当前缩放级别把相近的位置聚合成一个标记
    private void renewLocations() {
        if (!isShowLine && this.locations != null) {
            // Reads the camera's live zoom rather than currZoomLevel, so the radius matches what
            // is on screen.
            float zoomLevel = aMap.getCameraPosition().zoom;
            int maxDistance = getMaxDistance(zoomLevel);

            int count = this.locations.size();

            // Greedy clustering: each ungrouped location seeds a group and takes every other
            // ungrouped location within maxDistance of the seed itself, so results depend on list
            // order. Example at zoom 11 (4000 m): A, then B 3 km east, then C 3 km east of B; A
            // takes B, and C, 6 km from A, seeds its own group. Work grows with the square of the
            // list size.
            List<String> groupedIds = new ArrayList<>();
            List<List<SimpleLocation>> groups = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                SimpleLocation location1 = this.locations.get(i);
                String id1 = location1.getLocationId();
                // Locations are told apart by getLocationId, so a second entry sharing an id is
                // skipped and never drawn.
                if (!groupedIds.contains(id1)) {
                    List<SimpleLocation> group = new ArrayList<>();

                    groupedIds.add(id1);
                    group.add(location1);

                    for (int j = 0; j < count; j++) {
                        SimpleLocation location2 = this.locations.get(j);
                        String id2 = location2.getLocationId();
                        if (!groupedIds.contains(id2)) {
                            double distance = this.calDistance(location1.getLat(), location1.getLng(), location2.getLat(), location2.getLng());
                            if (distance <= maxDistance) {
                                groupedIds.add(id2);
                                group.add(location2);
                            }
                        }
                    }
                    groups.add(group);
                }
            }
            // Clearing waits until grouping is done, then drops all markers and overlays before
            // the badges are redrawn.
            aMap.clear();

            for (int i = 0; i < groups.size(); i++) {

                List<SimpleLocation> group = groups.get(i);
                // The seed stands for its group: it places the badge and its count is overwritten
                // with the group size, which the click handler reads later.
                SimpleLocation location = group.get(0);
                location.setCount(group.size());
                // A failure on one badge is logged and skipped so the remaining groups still draw.
                try {
                    showMarkerOptions(location);
                } catch (Exception e) {
                    Log.e("TAG", "error in showMarkerOptions ....", e);
                }
            }
        }
    }

    /**
     * Inflates the badge layout, renders it into a bitmap icon at the location, and attaches the
     * location to the marker for the click handler.
     */
    private void showMarkerOptions(SimpleLocation location) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.map_marker_layout, null);
        TextView countIcon = (TextView) layout.findViewById(R.id.countIcon);

        LatLng point = new LatLng(location.getLat(), location.getLng());
        countIcon.setText(String.valueOf(location.getCount()));

        MarkerOptions markerOption = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromView(layout));

        Marker marker = aMap.addMarker(markerOption);
        marker.setObject(location);
    }

    /**
     * Straight-line distance in metres between two coordinates, computed by AMapUtils.
     */
    private double calDistance(double latA, double lngA, double latB, double lngB) {
        LatLng a = new LatLng(latA, lngA);
        LatLng b = new LatLng(latB, lngB);
        return AMapUtils.calculateLineDistance(a, b);
    }

    /**
     * Grouping radius in metres that shrinks as the view zooms in; each bound is an exclusive
     * upper limit, so zoom 12.9 gives 4000 and 13 gives 1000, and at 17 or more only points within
     * 10 m merge.
     */
    private int getMaxDistance(float zoomLevel) {
        if (zoomLevel < 5) {
            return 1000000;
        } else if (zoomLevel < 7) {
            return 300000;
        } else if (zoomLevel < 10) {
            return 40000;
        } else if (zoomLevel < 13) {
            return 4000;
        } else if (zoomLevel < 15) {
            return 1000;
        } else if (zoomLevel < 17) {
            return 500;
        } else {
            return 10;
        }
    }
}
