/*
 * Holds one wind reading as shorts; toString zero-pads the heading, so 45, 12 and -5 give "045° |
 * 12 kts | -5°C".
 */
package fr.alvatix.aviation;

import java.util.Locale;

public final class WindInfo {
  public short latCode;
  public short lonCode;
  public short temperature;
  public short heading;
  public short speed;

  @Override
  public final String toString() {
    return String.format(Locale.US, "%03d° | %d kts | %d°C", this.heading, this.speed, this.temperature);
  }
}
