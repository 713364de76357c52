/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; the fragment that hosts a map controller. onCreateView makes the controller (flat map) and
   its content view; controlHasStarted is called once, on the main thread, when that view is first laid out.
   The gesture callbacks do nothing unless overridden. */
package com.mousebird.maply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class GlobeMapFragment extends Fragment implements MapController.GestureDelegate {
    public enum MapDisplayType {Globe, Map}

    protected MapController mapControl;
    protected MaplyBaseController baseControl;

    protected MapDisplayType chooseDisplayType() {
        return MapDisplayType.Map;
    }

    protected void preControlCreated() {
    }

    public void controlHasStarted() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapControl == null) {
            preControlCreated();
            chooseDisplayType();
            mapControl = new MapController(requireActivity());
            mapControl.gestureDelegate = this;
            mapControl.startRunnable = this::controlHasStarted;
            baseControl = mapControl;
        }
        View view = baseControl.getContentView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if (mapControl != null) {
            mapControl.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void userDidSelect(MapController mapControl, SelectedObject[] selObjs, Point2d loc, Point2d screenLoc) {
    }

    @Override
    public void userDidTap(MapController mapControl, Point2d loc, Point2d screenLoc) {
    }

    @Override
    public void userDidLongPress(MapController mapController, SelectedObject[] selObjs, Point2d loc, Point2d screenLoc) {
    }

    @Override
    public void mapDidStartMoving(MapController mapControl, boolean userMotion) {
    }

    @Override
    public void mapDidStopMoving(MapController mapControl, Point3d[] corners, boolean userMotion) {
    }

    @Override
    public void mapDidMove(MapController mapControl, Point3d[] corners, boolean userMotion) {
    }
}
