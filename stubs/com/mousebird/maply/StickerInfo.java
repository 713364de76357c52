/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; sticker style (kept, not applied). */
package com.mousebird.maply;

public class StickerInfo extends BaseInfo {
}
