/*
 * Tests that news items, banners and notices open the right screens. A tapped news item starts
 * WebViewActivity with a url extra ending in that item's news_id, and the opened page shows the
 * headline as its title. The main screen's banner pager opens either a web link or
 * EarnCoinsActivity, depending on the current page. The ScrollBanner ticker is driven by idling
 * the main looper: each turn slides in the next notice, and clicking a visible line opens that
 * notice's own url.
 */
package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.InformBean;
import com.melsatec.roadexame.bean.NewsBean;
import com.melsatec.roadexame.ui.activity.EarnCoinsActivity;
import com.melsatec.roadexame.ui.activity.NewsActivity;
import com.melsatec.roadexame.ui.activity.WebViewActivity;
import com.melsatec.roadexame.view.ScrollBanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 40: driving news, banners and notices open their pages. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void readerOpensAHeadlineFromTheNewsList() {
        Activity main = Coach.main();
        Ui.tab(main, 2);
        Activity news = Ui.follow(main, R.id.rl_news);
        Host.run(2000);
        ListView list = (ListView) news.findViewById(R.id.lv_news);
        assertEquals(2 + 2, list.getCount());
        // The item at position 2 carries news_id=2, and its page title is 夜间灯光考试技巧.
        shadowOf(list).performItemClick(2);
        Intent page = Host.runUntilStarted(2000);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("&news_id=2"));
        Activity web = Host.open(page);
        assertEquals("夜间灯光考试技巧", ((TextView) web.findViewById(R.id.main_head_title)).getText().toString());
    }

    @Test
    public void bannersOpenTheirLinkOrTheirScreen() {
        Activity main = Coach.main();
        ViewPager banners = (ViewPager) main.findViewById(R.id.voice_pager);
        // The banner page is set before each click on child 0. Page 0 starts a web page with its
        // link, and page 1 starts EarnCoinsActivity.
        banners.setCurrentItem(0);
        banners.getChildAt(0).performClick();
        Intent page = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://student.example/activity.html", page.getStringExtra("url"));
        banners.setCurrentItem(1);
        banners.getChildAt(0).performClick();
        assertEquals(EarnCoinsActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachNoticeOfTheTickerOpensItsOwnPage() {
        Activity main = Coach.main();
        ScrollBanner ticker = (ScrollBanner) main.findViewById(R.id.sb_inform);
        // Scrolling is stopped while the list is replaced and started again afterwards, so the
        // ticker cycles through these three notices only.
        ticker.stopScroll();
        List<InformBean> notices = new ArrayList<InformBean>();
        // Each notice's name and text is a single character and its url ends with that character.
        // This is what lets the loop below recognise a notice line by text length 1 and predict
        // its url.
        for (String n : new String[] {"一", "二", "三"}) {
            InformBean b = new InformBean();
            b.setName(n);
            b.setText(n);
            b.setUrl("http://student.example/" + n);
            notices.add(b);
        }
        ticker.setList(notices);
        ticker.startScroll();
        TextView line1 = (TextView) ticker.findViewById(R.id.tv_banner1), line2 = (TextView) ticker.findViewById(R.id.tv_banner2);
        StringBuilder slidIn = new StringBuilder();
        // Six turns are observed. The first idle is 1 s and each later one is 5 s.
        for (int run = 0; run < 6; run++) {
            // idles past each turn's 600 ms slide, after which the line that slid in rests at 0
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(run == 0 ? 1 : 5));
            // The line resting at translationY 0 is taken as the one that slid in this turn, and
            // its text is recorded.
            slidIn.append((line1.getTranslationY() == 0 ? line1 : line2).getText());
            for (int id : new int[] {R.id.tv_banner1, R.id.tv_banner2}) {
                TextView shown = (TextView) ticker.findViewById(id);
                // a line showing one of the three notices
                if (shown.getText().length() == 1) {
                    shown.performClick();
                    assertEquals("http://student.example/" + shown.getText(),
                            shadowOf(Host.app()).getNextStartedActivity().getStringExtra("url"));
                }
            }
        }
        // each turn brings in the next notice, in the list's order from wherever the ticker was
        assertTrue(slidIn.toString(), "一二三一二三一二".contains(slidIn));
    }

    @Test
    public void secondTabListsTheOtherKindOfNews() {
        Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Host.run(1500);
        news.findViewById(R.id.btn_news_2).performClick();
        Host.run(1500);
        ListView list = (ListView) news.findViewById(R.id.lv_news);
        assertEquals(1 + 2, list.getCount());
        // On the second tab, the item at position 1 is 学车费用说明.
        assertEquals("学车费用说明", ((NewsBean) list.getItemAtPosition(1)).getTitle());
    }
}
