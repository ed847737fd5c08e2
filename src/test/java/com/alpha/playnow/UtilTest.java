/*
 * Plain JUnit tests of the duration text that Video.formatTime builds, of Util's thumbnail queue,
 * and of the icon Util.getIcon picks for a path's type.
 */
package com.alpha.playnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilTest {
    @Test
    public void durationTextShowsHoursOnlyFromAnHourOn() {
        // Milliseconds are cut to whole seconds: 7999 ms is 7 s, 0:07.
        assertEquals("0:07", new Video("/v/a.mp4", 7999).getDurationString());
        assertEquals("59:59", new Video("/v/a.mp4", 3599000).getDurationString());
        assertEquals("1:00:00", new Video("/v/a.mp4", 3600000).getDurationString());
        // 36123000 ms is 36123 s: 10 h, 2 min, 3 s.
        assertEquals("10:02:03", new Video("/v/a.mp4", 36123000).getDurationString());
    }

    @Test
    public void queueHandsEachPathOutOnceInOrderUntilCleaned() {
        Util.addNewFile("/v/a.mp4");
        Util.addNewFile("/v/b.mp4");
        // A path that is still waiting keeps its first place; the set keeps each path once.
        Util.addNewFile("/v/a.mp4");
        assertEquals("/v/a.mp4", Util.getNextThumbFileName());
        assertEquals("/v/b.mp4", Util.getNextThumbFileName());
        assertNull(Util.getNextThumbFileName());

        Util.addNewFile("/v/c.mp4");
        Util.cleanThumbnails();
        assertNull(Util.getNextThumbFileName());
    }

    @Test
    public void iconFollowsTheFileType() {
        assertEquals(R.drawable.ic_video, Util.getIcon("/v/a.mp4"));
        assertEquals(R.drawable.ic_file, Util.getIcon("/v/a.unknown"));
    }
}
