/*
 * Tests cover the light practice screen. Tapping a grid light speaks INTRO and then that light's
 * pieces 5 seconds apart, and a random exam wraps drawn phrases between fixed opening and closing
 * lines. Other checks cover the stop button and a store holding a single light. Each check
 * advances time with Voice.wait and reads the growing Ui.spoken log.
 */
package com.melsatec.roadexame.voice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.LightBean;
import com.melsatec.roadexame.dao.LightDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 10: light-test voice practice (LightVoiceActivity). */
@RunWith(RobolectricTestRunner.class)
public class LightVoiceTest {
    /**
     * Shared with LightPromptTest, which expects this same intro when the light exam is started
     * from the kemu 3 manual grid.
     */
    static final String INTRO = "下面将进行模拟夜间行驶灯光的考试,请在5秒内作出相应的灯光操作.";

    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void tappedLightIsSpokenPieceByPieceAndRandomExamFollows() {
        Activity light = Ui.follow(Voice.home(), R.id.btn_light_voice);
        Ui.tapRow((GridView) light.findViewById(R.id.lightvoice_grid), 0);
        assertEquals(asList(INTRO), Ui.spoken());
        Voice.wait(4);
        assertEquals(1, Ui.spoken().size());
        Voice.wait(1); // 5 s between the pieces of a light
        assertEquals("请开启前照灯.", Ui.spoken().get(1));
        Voice.wait(60);
        List<String> s = Ui.spoken();
        assertEquals(s.toString(), 8, s.size());
        assertEquals("模拟夜间考试完成，请关闭所有灯光.", s.get(7));

        Ui.tap(light, R.id.img_random);
        Voice.wait(60);
        List<String> exam = Ui.spoken().subList(8, Ui.spoken().size());
        assertEquals(asList(INTRO, "请开启前照灯."), exam.subList(0, 2));
        assertEquals("模拟夜间考试完成，请关闭所有灯光,请起步,继续完成考试.", exam.get(exam.size() - 1));
        // between them up to five distinct light phrases drawn from the stored lights
        List<String> drawn = exam.subList(2, exam.size() - 1);
        assertTrue(exam.toString(), drawn.size() >= 1 && drawn.size() <= 5 && drawn.size() == drawn.stream().distinct().count());
        assertTrue(exam.toString(), drawn.stream().allMatch(p -> p.startsWith("夜间") || p.equals("请开启前照灯.") || p.equals("路边临时停车.")));
    }

    @Test
    public void stopSilencesTheRestOfTheLight() {
        Activity light = Ui.follow(Voice.home(), R.id.btn_light_voice);
        Ui.tapRow((GridView) light.findViewById(R.id.lightvoice_grid), 1);
        Voice.wait(5);
        assertEquals(2, Ui.spoken().size());
        Ui.tap(light, R.id.img_finish);
        Voice.wait(60);
        assertEquals(2, Ui.spoken().size());
    }

    @Test
    public void randomExamSpeaksTheOnlyStoredPhrase() {
        Activity main = Voice.home();
        LightBean only = new LightBean();
        only.setName("灯光指令一");
        only.setContent("开始;夜间会车;结束");
        new LightDao(main).recoveryLight(asList(only));
        Activity light = Ui.follow(main, R.id.btn_light_voice);
        Ui.tap(light, R.id.img_random);
        Voice.wait(60);
        assertTrue(Ui.spoken().toString(), Ui.spoken().contains("夜间会车."));
    }
}
