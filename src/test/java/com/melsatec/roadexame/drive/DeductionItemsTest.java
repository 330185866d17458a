/*
 * Drives the deduction-item editor under Robolectric, starting from the 科目三 settings screen. The
 * test adds a category, adds an item to that category and checks the score limit on save. The
 * private list helper reopens the list each time and flattens every row into "title right-text"
 * lines, so the test can compare what the user sees after each save.
 */
package com.melsatec.roadexame.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.ActivityDeductionCagetoryEdit;
import com.melsatec.roadexame.ui.activity.ActivityDeductionEdit;
import com.melsatec.roadexame.ui.activity.ActivityDeductionList;
import com.melsatec.roadexame.ui.activity.Kemu3SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: editing the deduction items (categories and items with their scores). */
@RunWith(RobolectricTestRunner.class)
public class DeductionItemsTest {
    @After
    public void wipe() {
        // Runs after every test, failed ones included, so categories and items saved here do not
        // carry over into the next test.
        Host.wipeData();
    }

    /** The list as the user sees it: one line per category or item. */
    private static Activity list(Activity settings, StringBuilder rows) {
        // Each call clicks edit_score again and takes the newly opened list, so the rows reflect
        // everything saved before this call.
        settings.findViewById(R.id.edit_score).performClick();
        Activity list = Ui.opened(ActivityDeductionList.class);
        ListView lv = (ListView) list.findViewById(R.id.deducion_listView);
        ListAdapter a = lv.getAdapter();
        // A null convertView makes getView build a fresh row for each position. A row whose
        // right-hand text is empty still gets the separating space before its newline.
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            rows.append(((TextView) row.findViewById(R.id.textTitle)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.text_right_content)).getText()).append('\n');
        }
        return list;
    }

    @Test
    public void newCategoryWithAnItemShowsInTheList() {
        // The device location is set before start, at the coordinates the driving tests use.
        Host.prepareDevice(Drive.LAT, Drive.LNG);
        Host.start();
        Activity settings = Host.open(new Intent(Host.app(), Kemu3SettingActivity.class));
        Activity list = list(settings, new StringBuilder());

        // The header's right button opens the category editor.
        list.findViewById(R.id.btn_header_right).performClick();
        Activity category = Ui.opened(ActivityDeductionCagetoryEdit.class);
        ((EditText) category.findViewById(R.id.edt_name)).setText("模拟灯光");
        category.findViewById(R.id.save_button).performClick();
        // A finishing editor is how the test knows the save was accepted, since the screen closes
        // itself.
        assertTrue(category.isFinishing());

        list = list(settings, new StringBuilder());
        ListView lv = (ListView) list.findViewById(R.id.deducion_listView);
        // The new category is expected as the last row, so it is read at getCount() - 1.
        View section = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        assertEquals("模拟灯光", ((TextView) section.findViewById(R.id.textTitle)).getText().toString());
        section.findViewById(R.id.btn_add_deduction).performClick();
        Activity item = Ui.opened(ActivityDeductionEdit.class);
        ((EditText) item.findViewById(R.id.edt_reason)).setText("会车时不按规定使用灯光，不合格");
        // The short name is filled from the reason as it is typed, here with the reason's first
        // four characters.
        assertEquals("会车时不", ((EditText) item.findViewById(R.id.edt_short_name)).getText().toString());
        ((EditText) item.findViewById(R.id.edt_score)).setText("101");
        item.findViewById(R.id.save_button).performClick();
        // With 101 the editor must stay open; 100, the top of the range, is then accepted.
        assertFalse(item.isFinishing()); // 0..100 only
        ((EditText) item.findViewById(R.id.edt_score)).setText("100");
        item.findViewById(R.id.save_button).performClick();
        assertTrue(item.isFinishing());

        StringBuilder rows = new StringBuilder();
        list(settings, rows);
        // The category row has empty right-hand text, and the item row shows the full reason with
        // 扣100分. Passing the rows as the message prints the whole list on failure.
        assertTrue(rows.toString(), rows.toString().endsWith("模拟灯光 \n会车时不按规定使用灯光，不合格 扣100分\n"));
    }
}
