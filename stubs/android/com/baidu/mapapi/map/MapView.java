package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (a renderer, served only as AARs with native libraries that no JVM loads): a plain view that draws the markers and the device location of its BaiduMap on a flat
 * projection around the map's centre, and turns a tap into the point under it.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /** Pixels for one degree at the current zoom (256 pixels span the world at zoom 0). */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
    }

    LatLng pointAt(float x, float y) {
        LatLng centre = map.getMapStatus().target;
        return new LatLng(centre.latitude - (y - getHeight() / 2f) / pixelsPerDegree(),
                centre.longitude + (x - getWidth() / 2f) / pixelsPerDegree());
    }

    private float xOf(LatLng point) {
        return (float) (getWidth() / 2f + (point.longitude - map.getMapStatus().target.longitude) * pixelsPerDegree());
    }

    private float yOf(LatLng point) {
        return (float) (getHeight() / 2f - (point.latitude - map.getMapStatus().target.latitude) * pixelsPerDegree());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event, pointAt(event.getX(), event.getY()));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        MyLocationData location = map.getShownLocation();
        if (location != null) {
            paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
            canvas.drawCircle(xOf(new LatLng(location.latitude, location.longitude)),
                    yOf(new LatLng(location.latitude, location.longitude)), 12, paint);
        }
        for (MarkerOptions marker : map.getOverlays()) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.getIcon().resId);
            if (icon != null) {
                canvas.drawBitmap(icon, xOf(marker.getPosition()) - icon.getWidth() / 2f,
                        yOf(marker.getPosition()) - icon.getHeight(), paint);
            }
        }
    }
}
