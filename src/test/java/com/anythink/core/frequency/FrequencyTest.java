/*
 * Checks the frequency rules. These cover placement and ad-source show caps, counted for the
 * current day and hour in the impression database. They also cover load caps within a time window
 * kept in shared preferences, and show pacing per placement and per unit. Rows come from
 * ImpressionManager, which stamps them with the current day and hour, or from store, with chosen
 * stamps. This lets old rows be mixed with new ones.
 */
package com.anythink.core.frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.anythink.core.common.base.Const;
import com.anythink.core.common.base.SDKContext;
import com.anythink.core.common.db.CommonSDKDBHelper;
import com.anythink.core.common.db.PlacementImpressionDao;
import com.anythink.core.common.entity.AdLoadCapBean;
import com.anythink.core.common.entity.PlacementImpressionInfo.AdSourceImpressionInfo;
import com.anythink.core.common.utils.SPUtil;
import com.anythink.core.strategy.PlacementStrategy;
import com.anythink.core.strategy.PlacementStrategy.UnitStrategy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class FrequencyTest {
    /**
     * Eight-digit day and ten-digit hour stamps long past. Rows tagged with them belong to neither
     * the current day nor the current hour.
     */
    private static final String OLD_DAY = "19700101";
    private static final String OLD_HOUR = "1970010100";
    private Context app;
    private String today;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SDKContext.getInstance().setContext(app);
        // Today's day stamp. Paired with OLD_HOUR in store, it makes a row count for the current
        // day but not the current hour.
        today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Stores an ad source's counts as if shown in the given day and hour. */
    private void store(String placementId, String unitId, String day, String hour, int dayCount, int hourCount) {
        AdSourceImpressionInfo info = new AdSourceImpressionInfo();
        info.unitId = unitId;
        info.dateTimeFormat = day;
        info.hourTimeFormat = hour;
        info.dayShowCount = dayCount;
        info.hourShowCount = hourCount;
        // Writes the row straight through the DAO, so the counts and stamps are exactly those
        // given, not incremented.
        PlacementImpressionDao.getInstance(CommonSDKDBHelper.getInstance(app)).insertOrUpdate(1, placementId, info);
    }

    /**
     * A cap of -1 means no limit, as the assertions show: with 5 shows today, a day cap of -1 is
     * never reached.
     */
    private static PlacementStrategy caps(int day, int hour) {
        PlacementStrategy s = new PlacementStrategy();
        s.dayShowCap = day;
        s.hourShowCap = hour;
        return s;
    }

    @Test
    public void placementCapsCountAllItsSourcesInTheCurrentDayAndHour() {
        ImpressionManager im = ImpressionManager.getInstance(app);
        im.recordAdSourceImpression("1", "p1", "u1");
        im.recordAdSourceImpression("1", "p1", "u1");
        im.recordAdSourceImpression("1", "p1", "u2");
        // u1 twice and u2 once count for this hour and today. u3 is today but an old hour, so it
        // adds 2 to the day only. u4 is from an old day and counts for neither. Hour: 2+1=3. Day:
        // 3+2=5.
        store("p1", "u3", today, OLD_HOUR, 2, 2);
        store("p1", "u4", OLD_DAY, OLD_HOUR, 9, 9);
        // this hour: 3 shows; today: 5 shows
        assertFalse(im.isPlacementCapped(caps(-1, 4), "p1"));
        // A cap is reached when the count equals it: 3 shows against an hour cap of 3 is capped,
        // while against 4 it is not.
        assertTrue(im.isPlacementCapped(caps(-1, 3), "p1"));
        assertFalse(im.isPlacementCapped(caps(6, -1), "p1"));
        // Either cap alone is enough: the day count 5 meets the day cap 5, though the hour count 3
        // is far below 10.
        assertTrue(im.isPlacementCapped(caps(5, 10), "p1"));
        // A placement with no rows is never capped, even with caps of 1.
        assertFalse(im.isPlacementCapped(caps(1, 1), "never-shown"));
    }

    @Test
    public void adSourceDayCountCarriesOnWhileItsHourCountRestarts() {
        ImpressionManager im = ImpressionManager.getInstance(app);
        // Today's row with an old hour: its day count 4 carries on, its hour count 9 does not.
        store("p2", "u1", today, OLD_HOUR, 4, 9);
        UnitStrategy unit = new UnitStrategy();
        unit.unitId = "u1";
        unit.hourShowCap = 1;
        // The 9 belongs to a past hour, so the current hour count is 0 and a cap of 1 is not yet
        // met.
        assertFalse(im.isAdSourceCapped("p2", unit));
        im.recordAdSourceImpression("1", "p2", "u1");
        // Recording sets the hour count to 1 and the day count to 5, so the hour cap of 1 is now
        // met.
        assertTrue(im.isAdSourceCapped("p2", unit));
        unit.hourShowCap = -1;
        unit.dayShowCap = 6;
        // Day 5 against a cap of 6 is open. One more show makes it 6, which is capped.
        assertFalse(im.isAdSourceCapped("p2", unit));
        im.recordAdSourceImpression("1", "p2", "u1");
        assertTrue(im.isAdSourceCapped("p2", unit));
        // 2, not 11: the old hour's 9 was dropped when the hour restarted.
        assertEquals(2, im.getAdSourceImpressionInfo("p2", "u1").hourShowCount);
    }

    @Test
    public void loadCapHoldsWithinItsWindowAndRestartsAfterIt() {
        LoadCapManager m = LoadCapManager.getInstance();
        PlacementStrategy s = new PlacementStrategy();
        s.loadCap = 2;
        // At most 2 loads per 60000 ms window.
        s.loadCapDuration = 60000;
        AdLoadCapBean saved = new AdLoadCapBean();
        saved.number = 2;
        saved.loadTime = System.currentTimeMillis() - 1000;
        // AdLoadCapBean.toString is the stored form, which readCache parses back below.
        SPUtil.putString(app, Const.SPU_PLACEMENT_LOAD_RECORD_NAME, "L1", saved.toString());
        // 2 loads one second ago, inside the window, so capped.
        assertTrue(m.isLoadCapped(app, "L1", s));
        // Moves the window start 121 s back, past the 60 s window, so the same 2 loads no longer
        // cap.
        saved.loadTime -= 120000;
        SPUtil.putString(app, Const.SPU_PLACEMENT_LOAD_RECORD_NAME, "L2", saved.toString());
        assertFalse(m.isLoadCapped(app, "L2", s));
        // a load after the window opens a new one counted from 1
        m.recordLoad(app, "L2", s);
        assertFalse(m.isLoadCapped(app, "L2", s));
        m.recordLoad(app, "L2", s);
        // The second load in the new window reaches 2 and caps again.
        assertTrue(m.isLoadCapped(app, "L2", s));
        AdLoadCapBean stored = new AdLoadCapBean();
        stored.readCache(SPUtil.getString(app, Const.SPU_PLACEMENT_LOAD_RECORD_NAME, "L2", ""));
        assertEquals(2, stored.number);
    }

    @Test
    public void placementPacing() {
        PlacementStrategy s = new PlacementStrategy();
        s.showPacing = 60000;
        // No show time is stored yet, so the placement is not paced.
        assertFalse(PacingManager.isPlacementPaced("P1", s));
        PacingManager.saveShowTime("P1");
        assertTrue(PacingManager.isPlacementPaced("P1", s));
        // A null strategy is treated as paced, as asserted here.
        assertTrue(PacingManager.isPlacementPaced("P1", null));
        // a show time ahead of the clock is reset to now, so the next check is paced
        SPUtil.putLong(app, Const.SPU_NAME, "pacing_P2", System.currentTimeMillis() + 3600000);
        assertFalse(PacingManager.isPlacementPaced("P2", s));
        assertTrue(PacingManager.isPlacementPaced("P2", s));
        s.showPacing = -1;
        // A pacing of -1 turns pacing off, even right after a show.
        assertFalse(PacingManager.isPlacementPaced("P2", s));
    }

    @Test
    public void unitGroupPacing() {
        PacingManager pm = PacingManager.getInstance();
        UnitStrategy unit = new UnitStrategy();
        unit.unitId = "g1";
        unit.showPacing = 60000;
        assertFalse(pm.isUnitGroupPaced("P3", unit));
        pm.saveUnitGroupShowTime("P3", "g1");
        // Waited for rather than asserted at once, unlike saveShowTime above.
        Await.until(() -> pm.isUnitGroupPaced("P3", unit));
        UnitStrategy other = new UnitStrategy();
        other.unitId = "g2";
        other.showPacing = 60000;
        // Pacing is kept per unit id, so g2 in the same placement stays open.
        assertFalse(pm.isUnitGroupPaced("P3", other));
    }
}
