/*
 * Serves four unrelated roles, chosen by constructor, and its four fields change meaning with
 * each. Built for SdvfrService, it holds a 4096-byte receive buffer. decodeFrames cuts
 * 0x7E-delimited frames out of that buffer, removes byte stuffing, checks the CRC, builds an ADS-B
 * message by id and passes the result to the service's shared location and callback. Built for
 * MainActivity, it mirrors three annotation-filter preferences that loadFilter reads and the save
 * methods write back. Built with a TextStyleTarget, applyTypeface pushes a weighted typeface onto
 * a weakly held TextView; built with a Bitmap or Source, it only records those inputs.
 */
package fr.alvatix.aviation;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import avionics.adsb.AdsbMessage;
import avionics.adsb.DeviceReportMessage;
import avionics.adsb.HeartbeatMessage;
import avionics.adsb.OwnshipGeometricAltitudeMessage;
import avionics.adsb.OwnshipMessage;
import avionics.adsb.TrafficReportMessage;
import okio.Source;
import text.TextStyleTarget;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public final class FrameDecoder {
    /**
     * Holds the service, the activity, the text style target or the image Source, depending on the
     * constructor; each method casts it back to the type its constructor stored.
     */
    public final Object owner;
    /**
     * Count of valid bytes in the decoder buffer; in the other roles, the first filter value, the
     * typeface weight or the load source code.
     */
    public int length;
    /**
     * The byte buffer, the filter type string, the weak TextView reference or the Bitmap,
     * depending on the constructor.
     */
    public Object buffer;
    /**
     * Index of an opening flag whose frame still awaits its closing flag, or -1; in the other
     * roles, the second filter value or the style/orientation bits.
     */
    public int frameStart;

    public FrameDecoder(SdvfrService owner) {
        this.length = 0;
        // Fixed 4096-byte capacity; after each frame the leftover bytes are moved into a fresh
        // array of the same size.
        this.buffer = new byte[4096];
        this.frameStart = -1;
        this.owner = owner;
    }

    public void decodeFrames() {
        byte[] data = (byte[]) this.buffer;
        // Scanning starts just past a pending opening flag, so on a later call the first flag
        // found closes the pending frame instead of opening a new one.
        int end = this.frameStart + 1;
        // Look for the next flag byte (0x7E)
        while (true) {
            // The scan runs to the array's capacity, not to length.
            if (end >= data.length) {
                end = -1;
                break;
            }
            if (data[end] == 126) {
                break;
            }
            end++;
        }

        // With no pending frame, the flag found is an opening one. Its index is saved so an
        // incomplete frame resumes on the next call, and the search goes on for the closing flag.
        if (end != -1 && this.frameStart == -1) {
            // Opening flag found: remember it and look for the closing one
            this.frameStart = end;
            do {
                if (++end >= data.length) {
                    end = -1;
                    break;
                }
            } while (data[end] != 126);
        }

        // end is now the closing flag's index, and the copied frame includes both flags; e.g.
        // flags at 3 and 12 give frameLength 10.
        if (end != -1) {
            int start = this.frameStart;
            int span = end - start;
            int frameLength = span + 1;
            byte[] frame = new byte[frameLength];
            System.arraycopy((byte[]) this.buffer, start, frame, 0, frameLength);
            AdsbMessage message = null;
            // Five bytes is two flags plus at least a message id and two CRC bytes; shorter frames
            // build no message but are still consumed below.
            if (frameLength >= 5) {
                // payloadLength leaves out both flags: for flags at 3 and 12, span is 9 and the
                // payload is the 8 bytes at 4..11.
                int payloadLength = span - 1;
                byte[] escaped = new byte[payloadLength];
                System.arraycopy(frame, 1, escaped, 0, payloadLength);

                // Remove byte stuffing: 0x7D followed by a byte XOR 0x20
                byte[] unescaped = new byte[payloadLength];
                int count = 0;
                for (int i = 0; i < payloadLength; i++) {
                    byte value = escaped[i];
                    // An escape byte in the last position has nothing to unescape, so unstuffing
                    // stops there and drops it; e.g. 7D 5E decodes to 7E and 7D 5D decodes to 7D.
                    if (value == 125) {
                        if (++i >= payloadLength) {
                            break;
                        }
                        value = (byte) (escaped[i] ^ 0x20);
                    }
                    unescaped[count] = value;
                    count++;
                }

                // The last two bytes hold the CRC, least significant byte first
                byte[] checked = null;
                // At least one byte must precede the two CRC bytes; e.g. with count 30 the CRC
                // sits in bytes 28 and 29 and covers bytes 0..27.
                if (count >= 3) {
                    int crcPosition = count - 2;
                    int received = ((unescaped[count - 1] & 0xff) << 8) + (unescaped[crcPosition] & 0xff);
                    int crc = 0;
                    for (int i = 0; i < crcPosition; i++) {
                        int current = crc & 0xffff;
                        // Table-driven 16-bit CRC: & binds tighter than ^, so the shifted value is
                        // masked first and then XORed with the data byte and the table entry
                        // indexed by the high byte.
                        crc = current << 8 & 0xffff ^ (unescaped[i] & 0xff ^ AdsbMessage.crcTable[current >> 8]);
                    }
                    // On a mismatch the frame is only logged; no message is built.
                    if (crc == received) {
                        checked = new byte[count];
                        System.arraycopy(unescaped, 0, checked, 0, count);
                    } else {
                        Log.d("MessageFactory", "CRC failed");
                    }
                }

                if (checked != null) {
                    int messageId = checked[0] & 0xff;
                    // The body leaves out the id byte and the two CRC bytes, so a 30-byte checked
                    // frame yields a 27-byte body.
                    byte[] body = new byte[checked.length - 3];
                    System.arraycopy(checked, 1, body, 0, checked.length - 3);
                    // Ids 0, 10, 11, 20 and 122 produce messages; 7, 30 and 31 are logged as
                    // unsupported; 76, 83, 101 and 204 are dropped without a log; any other id is
                    // logged as unknown.
                    if (messageId != 0) {
                        if (messageId != 7) {
                            if (messageId != 20) {
                                if (messageId != 76 && messageId != 83 && messageId != 101) {
                                    if (messageId != 122) {
                                        if (messageId != 204) {
                                            if (messageId != 10) {
                                                if (messageId != 11) {
                                                    if (messageId != 30) {
                                                        if (messageId != 31) {
                                                            Log.d("MessageFactory", "UNKNOWN = " + Integer.toHexString(messageId).toUpperCase());
                                                        } else {
                                                            Log.d("MessageFactory", "Long UAT report message not supported");
                                                        }
                                                    } else {
                                                        Log.d("MessageFactory", "Basic UAT report message not supported");
                                                    }
                                                } else {
                                                    message = new OwnshipGeometricAltitudeMessage();
                                                }
                                            } else {
                                                message = new OwnshipMessage();
                                            }
                                        }
                                    } else {
                                        message = new DeviceReportMessage();
                                    }
                                }
                            } else {
                                message = new TrafficReportMessage();
                            }
                        } else {
                            Log.d("MessageFactory", "Uplink message not supported");
                        }
                    } else {
                        message = new HeartbeatMessage();
                    }

                    if (message != null) {
                        // A body too short for its message type surfaces as
                        // IndexOutOfBoundsException from parse, and the message is discarded.
                        try {
                            message.parse(body);
                        } catch (IndexOutOfBoundsException e) {
                            Log.d("MessageFactory", "Message too short: " + body.length);
                            message = null;
                        }
                    }
                }
            }

            if (message != null) {
                SdvfrService service = (SdvfrService) this.owner;
                RequestCallback callback = service.callback;
                // onFinished is signalled for every decoded message, before the type-specific
                // handling.
                if (callback != null) {
                    callback.onFinished();
                }

                // location is the service's external fix: ownship messages fill it, and traffic
                // reports read its tag as the ownship altitude.
                GpsLocation location = service.extLocation;
                if (message instanceof TrafficReportMessage) {
                    TrafficReportMessage traffic = (TrafficReportMessage) message;
                    // Feet to metres
                    int altitude = (int) Math.round(traffic.altitude * 0.3048);
                    // With an external GPS, the reference is the last ownship altitude stored in
                    // location.tag; otherwise it is the app's origin altitude, truncated to int.
                    if (service.externalGps) {
                        traffic.relativeVertical = altitude - location.tag;
                    } else {
                        traffic.relativeVertical = altitude - (int) AppState.getInstance().origin.altitude;
                    }

                    RequestCallback trafficCallback = service.callback;
                    if (trafficCallback != null) {
                        trafficCallback.onSelected(traffic);
                    }
                } else if (message instanceof OwnshipMessage) {
                    OwnshipMessage ownship = (OwnshipMessage) message;
                    location.setLongitude(ownship.longitude);
                    location.setLatitude(ownship.latitude);
                    location.setBearing(ownship.direction);
                    location.setSpeed(ownship.horizVelocity);
                    location.tag = ownship.altitude;
                    // The location object is updated in every case, but it is pushed to the
                    // service only when the external GPS is in use.
                    if (service.externalGps) {
                        service.updatePosition(location);
                    }
                } else if (message instanceof OwnshipGeometricAltitudeMessage) {
                    location.setAltitude(((OwnshipGeometricAltitudeMessage) message).altitudeWGS84);
                }
            }

            // Keep the bytes following the frame and go on with them
            int remaining = this.length - end - 1;
            byte[] rest = new byte[4096];
            System.arraycopy((byte[]) this.buffer, end + 1, rest, 0, remaining);
            this.buffer = rest;
            this.length = remaining;
            // With frameStart reset, the next scan treats the first flag it meets as an opening
            // flag.
            this.frameStart = -1;
            // Recursion handles further frames already in the buffer, one call level per frame; it
            // stops when nothing remains or no complete frame is found.
            if (remaining > 0) {
                this.decodeFrames();
            }
        }
    }

    /**
     * Activity role: the fields are filled straight from preferences by loadFilter.
     */
    public FrameDecoder(MainActivity owner) {
        this.owner = owner;
        this.loadFilter();
    }

    public void applyTypeface(Typeface tf) {
        // Weight and italic are applied only from API 28, where Typeface.create accepts a weight;
        // a weight of -1 leaves the typeface as given. Bit 2 of the style value selects italic, so
        // style 3 gives italic.
        if (Build.VERSION.SDK_INT >= 28) {
            int weight = this.length;
            if (weight != -1) {
                boolean italic = (this.frameStart & 2) != 0;
                tf = Typeface.create(tf, weight, italic);
            }
        }

        TextStyleTarget owner = (TextStyleTarget) this.owner;
        // Nothing is applied once the target is inactive; while it is active, the typeface is also
        // stored on the target.
        if (owner.active) {
            owner.typeface = tf;
            // The TextView is held weakly and may already be gone; in that case the typeface is
            // only stored on the target.
            TextView view = (TextView) ((WeakReference) this.buffer).get();
            if (view != null) {
                // A view that is already laid out gets setTypeface posted to its message queue;
                // otherwise the typeface is set immediately. The values are copied into locals so
                // the lambda can capture them.
                if (view.isLaidOut()) {
                    int textStyle = owner.textStyle;
                    Typeface typeface = tf;
                    view.post(() -> view.setTypeface(typeface, textStyle));
                } else {
                    view.setTypeface(tf, owner.textStyle);
                }
            }
        }
    }

    /**
     * An unset type defaults to "ALL", and unset values default to -1.
     */
    public void loadFilter() {
        this.buffer = AppSettings.getInstance().prefs.getString("UW_FILTER_ANNO_TYPE", "ALL");
        this.length = AppSettings.getInstance().prefs.getInt("UW_FILTER_ANNO_VALUE1", -1);
        this.frameStart = AppSettings.getInstance().prefs.getInt("UW_FILTER_ANNO_VALUE2", -1);
    }

    public void saveFilterType(String type) {
        AppSettings.getInstance().prefsEditor.putString("UW_FILTER_ANNO_TYPE", type);
        AppSettings.getInstance().prefsEditor.commit();
        // Reloading after the commit keeps the fields equal to what is stored.
        this.loadFilter();
    }

    /**
     * par names the preference key, so the same method writes either filter value.
     */
    public void saveFilterValue(int value, String par) {
        AppSettings.getInstance().prefsEditor.putInt(par, value);
        AppSettings.getInstance().prefsEditor.commit();
        this.loadFilter();
    }

    public FrameDecoder(Source source, int from) {
        // A null source fails here with NullPointerException before the main constructor runs; the
        // image is passed as null.
        this((Bitmap) null, requireSource(source), from, 0);
    }

    private static Source requireSource(Source source) {
        if (source == null) {
            throw new NullPointerException("source == null");
        }
        return source;
    }

    public FrameDecoder(Bitmap image, Source source, int from, int orientation) {
        boolean hasImage;
        if (image != null) {
            hasImage = true;
        } else {
            hasImage = false;
        }

        boolean hasSource;
        if (source != null) {
            hasSource = true;
        } else {
            hasSource = false;
        }

        // Exactly one of image and source must be given
        if (hasImage != hasSource) {
            this.buffer = image;
            this.owner = source;
            // A from of 0 is rejected as a missing load source. When both or neither of image and
            // source are given, the constructor throws AssertionError instead.
            if (from != 0) {
                this.length = from;
                this.frameStart = orientation;
            } else {
                throw new NullPointerException("loadedFrom == null");
            }
        } else {
            throw new AssertionError();
        }
    }

    public FrameDecoder(TextStyleTarget style, int textStyle, int orientation, WeakReference textView) {
        // Stores the inputs applyTypeface reads: textStyle becomes the weight, orientation the
        // style bits, and textView the weakly held target.
        this.owner = style;
        this.length = textStyle;
        this.frameStart = orientation;
        this.buffer = textView;
    }
}
