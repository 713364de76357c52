/*
 * Paging source that places wind data on a quad paging layer between zoom 6 and 20. Each tile
 * fetch is queued on the controller's working thread as MapTask kind 4, with the shared
 * WaypointInfo. That task builds the tile's markers and calls tileDidLoad. clear and tileDidUnload
 * have empty bodies.
 */
package fr.alvatix.aviation;

import com.mousebird.maply.MaplyTileID;
import com.mousebird.maply.QuadPagingLayer;

public final class TilePagingListener implements QuadPagingLayer.PagingInterface {

	public final MapFragment mapFragment;
	public final WaypointInfo points;
	
	public TilePagingListener(MapFragment mapFragment, WaypointInfo wpts) {
		this.mapFragment = mapFragment;
		this.points = wpts;
	}
	
	@Override
	public final void clear() {
	}

	@Override
	public final void startFetchForTile(QuadPagingLayer pagingLayer, MaplyTileID mapTileId) {
		pagingLayer.maplyControl.getWorkingThread().addTask(new MapTask(this, pagingLayer, mapTileId, this.points, 4));
	}

	@Override
	public final int maxZoom() {
		return 20;
	}

	@Override
	public final int minZoom() {
		return 6;
	}

	@Override
	public final void tileDidUnload(MaplyTileID tileId) {
	}
}
