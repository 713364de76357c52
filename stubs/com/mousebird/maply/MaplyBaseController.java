/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; the controller base. It keeps the objects and layers the app adds (every add returns a
   non-null ComponentObject; removeObject accepts null), owns the working thread and the content view,
   which shows a plain background and draws no tiles or objects. */
package com.mousebird.maply;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaplyBaseController {
    public enum ThreadMode {ThreadAny, ThreadCurrent}

    /** How a texture is made from a bitmap (defaults only). */
    public static class TextureSettings {
        public TextureSettings() {
        }
    }

    final Activity activity;
    final List<ComponentObject> components = Collections.synchronizedList(new ArrayList<>());
    final List<Layer> layers = Collections.synchronizedList(new ArrayList<>());
    final LayerThread workingThread = new LayerThread("Maply working thread");
    View contentView;

    MaplyBaseController(Activity activity) {
        this.activity = activity;
    }

    public View getContentView() {
        return contentView;
    }

    public LayerThread getWorkingThread() {
        return workingThread;
    }

    private ComponentObject add(List<?> objs, BaseInfo info) {
        ComponentObject comp = new ComponentObject(objs, info == null || info.enable);
        components.add(comp);
        if (contentView != null) {
            contentView.postInvalidate();
        }
        return comp;
    }

    /**
     * The thread mode is ignored by every add method and by removeObject in this stub, which
     * changes its list at once on the calling thread, whereas the library uses the mode to decide
     * whether the work is done on the calling thread.
     */
    public ComponentObject addScreenMarker(ScreenMarker marker, MarkerInfo info, ThreadMode mode) {
        return add(Collections.singletonList(marker), info);
    }

    public ComponentObject addScreenMarkers(List<? extends ScreenMarker> markers, MarkerInfo info, ThreadMode mode) {
        return add(markers, info);
    }

    public ComponentObject addScreenLabel(ScreenLabel label, LabelInfo info, ThreadMode mode) {
        return add(Collections.singletonList(label), info);
    }

    public ComponentObject addScreenLabels(List<? extends ScreenLabel> labels, LabelInfo info, ThreadMode mode) {
        return add(labels, info);
    }

    public ComponentObject addVectors(List<? extends VectorObject> vecs, VectorInfo info, ThreadMode mode) {
        return add(vecs, info);
    }

    public ComponentObject addWideVector(VectorObject vec, WideVectorInfo info, ThreadMode mode) {
        return add(Collections.singletonList(vec), info);
    }

    public ComponentObject addWideVectors(List<? extends VectorObject> vecs, WideVectorInfo info, ThreadMode mode) {
        return add(vecs, info);
    }

    public ComponentObject addStickers(List<? extends Sticker> stickers, StickerInfo info, ThreadMode mode) {
        return add(stickers, info);
    }

    /**
     * The settings and mode are ignored and the bitmap is only kept, while the library builds a
     * texture for its renderer from the bitmap.
     */
    public MaplyTexture addTexture(Bitmap bitmap, TextureSettings settings, ThreadMode mode) {
        return new MaplyTexture(bitmap);
    }

    public void removeObject(ComponentObject comp, ThreadMode mode) {
        if (comp != null) {
            components.remove(comp);
        }
    }

    void enableObjects(List<ComponentObject> comps, boolean enable) {
        for (ComponentObject comp : comps) {
            if (comp != null) {
                comp.enable = enable;
            }
        }
    }

    public void addLayer(Layer layer) {
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
            layer.startLayer(this);
            layer.viewUpdated();
        }
    }

    public void removeLayer(Layer layer) {
        if (layer != null && layers.remove(layer)) {
            layer.stopLayer();
        }
    }

    /** Tells every layer that the view changed. */
    void updateLayers() {
        Layer[] all;
        synchronized (layers) {
            all = layers.toArray(new Layer[0]);
        }
        for (Layer layer : all) {
            layer.viewUpdated();
        }
    }

    /** Objects of the enabled groups, in the order they were added. */
    List<Object> visibleObjects() {
        List<Object> out = new ArrayList<>();
        synchronized (components) {
            for (ComponentObject comp : components) {
                if (comp.enable) {
                    out.addAll(comp.objects);
                }
            }
        }
        return out;
    }

    void shutdown() {
        workingThread.quitSafely();
    }
}
