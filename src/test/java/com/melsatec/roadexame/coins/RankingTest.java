/*
 * Opens the coach ranking as the home tab would, with city_code 158 and city_name 长沙 passed as
 * intent extras, and checks it before and after the user saves a coach card. Also follows the
 * ranking's promotion page to coach authentication. names flattens the ranking list into
 * name|school lines so that asserts can look for one card.
 */
package com.melsatec.roadexame.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.ui.activity.CoachAuthEditActivity;
import com.melsatec.roadexame.ui.activity.CoachCardActivity;
import com.melsatec.roadexame.ui.activity.RankingListActivity;
import com.melsatec.roadexame.ui.activity.RankingPromotionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 33: the coach ranking of the located city and of the school, and how to rank up. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void cardOpensTheRankingAndShowsMyPlace() {
        Ui.register();
        Shop.city(11);
        RankingListActivity ranking = ranking();
        // With no card, the user's place is replaced by a prompt to open a card and take part;
        // tapping it leads to the card screen.
        assertEquals("开启名片，参与排行", Ui.text(ranking, R.id.ranking_score_2));
        Activity card = Ui.follow(ranking, R.id.ranking_score_2);
        assertTrue(card instanceof CoachCardActivity);
        Activity edit = Ui.follow(card, R.id.ll_card_compile);
        Host.run(2000);
        Shop.fillCard(edit, "王教练");
        Ui.follow(edit, R.id.btn_jl_save);

        // The screen is built again rather than refreshed, so it reads the card saved just before.
        ranking = ranking();
        assertEquals("王教练", Ui.text(ranking, R.id.ranking_user_name));
        // The type line stays empty for a plain saved card.
        assertEquals("", Ui.text(ranking, R.id.ranking_user_type));
        assertTrue(Ui.text(ranking, R.id.ranking_score_2),
                Ui.text(ranking, R.id.ranking_score_2).matches("长沙排名\\d+(,真厉害！|，比上一名少\\d+分)"));
        assertTrue(names(ranking).contains("王教练|城东驾校"));
        ranking.findViewById(R.id.btn_ranking_2).performClick();
        Host.run(2000);
        assertTrue(names(ranking).contains("王教练|城东驾校"));
        // btn_ranking_2 narrows the list to the user's school: the user's own card stays and no
        // 城西驾校 card is shown.
        assertFalse(names(ranking).contains("|城西驾校"));
    }

    @Test
    public void promotionLeadsToCoachAuthentication() {
        Ui.register();
        Activity promotion = Ui.follow(ranking(), R.id.setting_head_right_btn);
        assertTrue(promotion instanceof RankingPromotionActivity);
        // A new user's card is not complete, so the status must not read 已完善.
        assertFalse(Ui.text(promotion, R.id.tv_perfect).equals("已完善"));
        promotion.findViewById(R.id.rl_card_auth).performClick();
        Intent next = Host.runUntilStarted(5000);
        assertEquals(CoachAuthEditActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The ranking screen as the home tab opens it after a location fix in 长沙. */
    static RankingListActivity ranking() {
        Intent i = new Intent(Host.app(), RankingListActivity.class).putExtra("city_code", 158).putExtra("city_name", "长沙");
        // setup runs create, start and resume with this intent, so the extras are present when the
        // screen loads.
        RankingListActivity r = Robolectric.buildActivity(RankingListActivity.class, i).setup().get();
        Host.run(2000);
        return r;
    }

    /** The ranked cards as "name|school" lines. */
    static String names(RankingListActivity r) {
        ListView l = (ListView) r.findViewById(R.id.lv_ranking);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Items that are not CoachCardBean are skipped.
            if (l.getAdapter().getItem(i) instanceof CoachCardBean) {
                CoachCardBean c = (CoachCardBean) l.getAdapter().getItem(i);
                // getShool is the bean's getter as named; because the name comes before the bar, a
                // check on "|城西驾校" matches a card of that school under any name.
                sb.append(c.getName()).append('|').append(c.getShool()).append('\n');
            }
        }
        return sb.toString();
    }
}
