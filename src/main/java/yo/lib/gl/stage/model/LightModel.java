package yo.lib.gl.stage.model;

import rs.lib.mp.time.Moment;
import rs.lib.util.MathUtil;

/**
 * The scene's light at a moment, from the local hour: full day light from 8 to 17, night from 21
 * to 4, mixed in between.
 */
public class LightModel {
    private static final int DAY = 0xffffff;
    private static final int NIGHT = 0x404060;
    private final Moment moment;

    public LightModel(Moment moment) {
        this.moment = moment;
    }

    /** 1 in full daylight, 0 at night. */
    public float getDaylight() {
        // floorMod keeps times before 1970 inside the day too; 06:30 gives 6.5.
        float hour = (Math.floorMod(moment.getLocalTime(), 86400000L)) / 3600000f;
        return hour < 12 ? MathUtil.map(hour, 4, 8, 0, 1) : MathUtil.map(hour, 17, 21, 1, 0);
    }

    public boolean isDarkForHuman() {
        return getDaylight() < 0.5f;
    }

    public int getAmbientLightColor() {
        float d = getDaylight();
        int c = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (NIGHT >> shift) & 0xff;
            int b = (DAY >> shift) & 0xff;
            // Each channel is mixed, low byte first: green at d = 0.5 is 64 + 191 * 0.5, rounded
            // to 160.
            c |= Math.round(a + (b - a) * d) << shift;
        }
        return c;
    }
}
