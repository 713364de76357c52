package fr.alvatix.aviation;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4 (issue 5): the map, through MapFragment as MainActivity creates it. */
public class MapTest extends AppTest {

    @Test
    public void probe() throws Exception {
        MainActivity main = start();
        settle(1500);
        MapFragment map = main.getMapFragment();
        System.out.println("PROBE ready=" + map.isReady() + " fonds=" + AppState.getInstance().fonds.size()
                + " displayed=" + map.displayedFonds.keySet() + " view=" + map.getView().getWidth() + "x" + map.getView().getHeight()
                + " zoom=" + map.mapControl.currentMapZoom(null) + " pos=" + map.mapControl.getPositionGeo());
    }
}
