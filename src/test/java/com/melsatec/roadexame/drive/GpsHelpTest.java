/*
 * Opens the GPS check from the route recorder screen and follows it into the help articles.
 * BaiduLineSettingActivity is started with a saved route's id, name and user id extras, and its
 * btn_gps_check opens GpsHelpActivity. The test reads that screen's labels as PhoneGps changes the
 * satellite report. The header button then leads to the article list, and the first article's
 * title and WebView HTML are checked.
 */
package com.melsatec.roadexame.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.PhoneGps;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.ArticleDetailActivity;
import com.melsatec.roadexame.ui.activity.ArticleListActivity;
import com.melsatec.roadexame.ui.activity.BaiduLineSettingActivity;
import com.melsatec.roadexame.ui.activity.GpsHelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 27: GPS diagnosis from the route recorder, then the help articles. */
@RunWith(RobolectricTestRunner.class)
public class GpsHelpTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void satellitesAreCountedAndHelpArticlesOpen() {
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        // A one-point route is enough, since only its id and name are passed on.
        int road = Drive.route("东门线", 2);
        Host.open(new Intent(Host.app(), BaiduLineSettingActivity.class).putExtra("lineId", String.valueOf(road))
                .putExtra("lineName", "东门线").putExtra("user_id", "0")).findViewById(R.id.btn_gps_check).performClick();
        Activity gps = Ui.opened(GpsHelpActivity.class);
        // The GPS and network checks pass before any satellites are reported.
        assertEquals("通过", Ui.text(gps, R.id.gps_status));
        assertEquals("通过", Ui.text(gps, R.id.network_status));
        // Two satellites is below the three the result text asks for, so it warns.
        PhoneGps.satellites(2, 2);
        assertEquals("2颗", Ui.text(gps, R.id.setlite_num));
        assertTrue(Ui.text(gps, R.id.test_gps_result).contains("可通信卫星少于3颗"));
        // Seven satellites bring the result text back to normal.
        PhoneGps.satellites(7, 4);
        assertEquals("7颗", Ui.text(gps, R.id.setlite_num));
        assertTrue(Ui.text(gps, R.id.test_gps_result).startsWith("定位环境正常"));

        gps.findViewById(R.id.setting_head_right_btn).performClick();
        Activity articles = Ui.opened(ArticleListActivity.class);
        // Host.run lets the article list load before it is read.
        Host.run(2000);
        ListView lv = (ListView) articles.findViewById(R.id.article_list);
        shadowOf(lv).populateItems();
        assertEquals(2, lv.getAdapter().getCount() - 2); // the category's two articles, between header and footer
        // Position 1 is the first article, just after the header row.
        shadowOf(lv).performItemClick(1);
        Activity article = Ui.opened(ArticleDetailActivity.class);
        Host.run(2000);
        assertEquals("GPS信号弱怎么办", Ui.text(article, R.id.article_title));
        // The body is read from the last loadDataWithBaseURL call that the WebView shadow
        // recorded.
        String html = shadowOf((WebView) article.findViewById(R.id.article_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("请到空旷处"));
    }
}
