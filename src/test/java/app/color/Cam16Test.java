/*
 * Round-trip check: each ARGB colour turned into CAM16 and back under the default viewing
 * conditions, or rebuilt from its lightness, chroma and hue, must come back as the exact same int.
 */
package app.color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Cam16Test {

  @Test
  public void givesBackTheColourItWasMadeFrom() {
    for (int color : new int[]{0xFF3366CC, 0xFFFF0000, 0xFF00FF00, 0xFFFFFFFF, 0xFF000000, 0xFF808080}) {
      assertEquals(color, Cam16.fromInt(color).toInt(ColorViewingConditions.DEFAULT));
    }
    Cam16 blue = Cam16.fromInt(0xFF3366CC);
    assertEquals(0xFF3366CC, Cam16.fromJch(blue.lightness, blue.chroma, blue.hue).toInt(ColorViewingConditions.DEFAULT));
  }
}
