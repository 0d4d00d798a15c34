/*
 * Transparent view stacked on a CropPageView that forwards all drawing and touch to it.
 */
package com.quabevel.mobilesheetspro.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import unnamed.CropPageView;

/**
 * Lies over a crop page view: draws its crop rectangle and handles and hands the touches to it,
 * so the handles can be dragged.
 */
public final class CropPageOverlay extends View {
    public final CropPageView cropView;

    public CropPageOverlay(Context context, CropPageView cropView) {
        super(context);
        this.cropView = cropView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        cropView.drawOverlay(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, ACTION_DOWN included, keeps the following moves and the
        // up coming to this view, so the crop view receives the whole drag.
        cropView.handleTouch(event.getX(), event.getY(), event.getActionMasked());
        return true;
    }
}
