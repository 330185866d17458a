/*
 * Tests the offline-authorisation screen reached from the coin shop. Its status waits for a GPS
 * fix and then shows restricted use. Choosing a term shows its end date. Buying is refused, which
 * leaves the VERSION_TYPE config at Y and checkAuthorize false. A user who never logged in is
 * turned away at once.
 */
package com.melsatec.roadexame.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.BuyCoinsActivity;
import com.melsatec.roadexame.ui.activity.OfflineAuthorizeActivity;
import com.melsatec.roadexame.util.StringUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 30: buy offline-use authorisation; the licence server refuses and the licence stays in force. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAuthorizeTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void refusedAuthorisationLeavesUseRestricted() {
        Host.prepareDevice(28.2282, 112.9388);
        Ui.register();
        Activity shop = Ui.open(BuyCoinsActivity.class);
        ViewGroup row = (ViewGroup) shop.findViewById(R.id.my_coin_offline);
        assertEquals("离线授权", ((TextView) row.getChildAt(0)).getText().toString());
        Activity offline = Ui.follow(row);
        assertTrue(offline instanceof OfflineAuthorizeActivity);
        // The status stays on waiting for GPS until the fix below is given.
        assertEquals("正在等待GPS信号", Ui.text(offline, R.id.offline_status));
        Host.fix(28.2282, 112.9388, 0f);
        Host.run(1500);
        assertEquals("授权限制", Ui.text(offline, R.id.offline_status));
        assertEquals("Y", ConfigDao.get("VERSION_TYPE"));

        offline.findViewById(R.id.days_3).performClick();
        // The expected end date is today's date timestamp plus 12 × 30 × 86400 = 31,104,000
        // seconds, that is 360 days, formatted back to a date.
        assertEquals(StringUtil.timestampToDate(StringUtil.timeTotimestamp2(
                com.melsatec.roadexame.util.DateUtil.getFormatDate("yyyy-MM-dd")) + 12L * 30 * 86400),
                Ui.text(offline, R.id.offline_endtime));
        offline.findViewById(R.id.btn_offline_authorize).performClick();
        // The purchase is confirmed through btn_1 of the last popup window.
        Shop.popupClick(R.id.btn_1);
        Host.run(2000);
        assertEquals("离线授权暂不可用,请联网使用", Ui.toast());
        assertEquals("授权限制", Ui.text(offline, R.id.offline_status));
        assertEquals("Y", ConfigDao.get("VERSION_TYPE"));
        assertFalse(Host.app().checkAuthorize());
    }

    @Test
    public void loggedOutUserIsSentAway() {
        Activity offline = Ui.open(OfflineAuthorizeActivity.class);
        // Without a login the screen finishes right away and toasts that the user must log in
        // again.
        assertTrue(offline.isFinishing());
        assertEquals("软件未登陆过,或是登陆被手动注销过.请重新登陆.", Ui.toast());
    }
}
