/*
 * Map sticker that also holds its chart tile and component object.
 */
package fr.alvatix.aviation;

import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.Sticker;

public final class DocumentSticker extends Sticker {

	public ChartTile document;
	public ComponentObject component;
}
