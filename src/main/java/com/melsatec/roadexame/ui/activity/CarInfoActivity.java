/*
 * Edits six text values and three spinner choices that are stored through ConfigDao under fixed
 * string keys. initView fills the form from the stored values. saveItem requires all six text
 * fields and then writes all nine values back. A spinner is restored by finding its stored text in
 * the matching string-array resource.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

public class CarInfoActivity extends BaseActivity {

	LinearLayout btn_header_left, btn_header_right;
	private EditText zjsb, cdb1, cdb2, cdb3, cdb4, cdb5;
	private Spinner tmkd, clzj, bpb;
	private Button save_button;
	/**
	 * Used for writing. Reading goes through the static ConfigDao.get(key).
	 */
	ConfigDao configDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_info);
		configDao = ConfigDao.get(this.appContext);
		initView();
		initAction();
	}

	private void initView() {
		save_button = (Button) this.findViewById(R.id.save_button);
		btn_header_left = (LinearLayout) this.findViewById(R.id.btn_header_left);
		btn_header_right = (LinearLayout) this.findViewById(R.id.btn_header_right);

		zjsb = (EditText) this.findViewById(R.id.zjsb);
		cdb1 = (EditText) this.findViewById(R.id.cdb1);
		cdb2 = (EditText) this.findViewById(R.id.cdb2);
		cdb3 = (EditText) this.findViewById(R.id.cdb3);
		cdb4 = (EditText) this.findViewById(R.id.cdb4);
		cdb5 = (EditText) this.findViewById(R.id.cdb5);

		tmkd = (Spinner) this.findViewById(R.id.tmkd);
		clzj = (Spinner) this.findViewById(R.id.clzj);
		bpb = (Spinner) this.findViewById(R.id.bpb);

		// A stored value is applied only if it is non-empty; otherwise the field keeps its layout
		// default.
		if (!StringUtil.isEmpty(ConfigDao.get("zjsb"))) {
			zjsb.setText(ConfigDao.get("zjsb"));
		}

		if (!StringUtil.isEmpty(ConfigDao.get("cdb1"))) {
			cdb1.setText(ConfigDao.get("cdb1"));
		}

		if (!StringUtil.isEmpty(ConfigDao.get("cdb2"))) {
			cdb2.setText(ConfigDao.get("cdb2"));
		}

		if (!StringUtil.isEmpty(ConfigDao.get("cdb3"))) {
			cdb3.setText(ConfigDao.get("cdb3"));
		}

		if (!StringUtil.isEmpty(ConfigDao.get("cdb4"))) {
			cdb4.setText(ConfigDao.get("cdb4"));
		}

		if (!StringUtil.isEmpty(ConfigDao.get("cdb5"))) {
			cdb5.setText(ConfigDao.get("cdb5"));
		}

		// The index of the matching entry in the resource array becomes the spinner position. If
		// several entries match, the last one wins; with no match the spinner keeps its default
		// selection.
		String[] arrtmkd = appContext.getResources().getStringArray(R.array.tmkd);
		if (!StringUtil.isEmpty(ConfigDao.get("tmkd"))) {
			for (int i = 0; i < arrtmkd.length; i++) {
				if (StringUtil.isEqual(arrtmkd[i], ConfigDao.get("tmkd"))) {
					tmkd.setSelection(i);
				}
			}
		}
		String[] arrbpb = appContext.getResources().getStringArray(R.array.bpb);
		if (!StringUtil.isEmpty(ConfigDao.get("bpb"))) {
			for (int i = 0; i < arrbpb.length; i++) {
				if (StringUtil.isEqual(arrbpb[i], ConfigDao.get("bpb"))) {
					bpb.setSelection(i);
				}
			}
		}
		String[] arrclzj = appContext.getResources().getStringArray(R.array.clzj);
		if (!StringUtil.isEmpty(ConfigDao.get("clzj"))) {
			for (int i=0;i<arrclzj.length;i++) {
				if (StringUtil.isEqual(arrclzj[i], ConfigDao.get("clzj"))) {
					clzj.setSelection(i);
				}
			}
		}
	}

	private void initAction() {
		btn_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveItem();
			}
		});
	}

	private void saveItem() {
		// Checks stop at the first empty field, in order, so one toast names one missing field.
		// Nothing is saved unless all six are filled.
		if (StringUtil.isEmpty(zjsb.getText().toString())) {
			showShortToast("请输入主减速比");
			return;
		}
		if (StringUtil.isEmpty(cdb1.getText().toString())) {
			showShortToast("请输入1挡传动比");
			return;
		}
		if (StringUtil.isEmpty(cdb2.getText().toString())) {
			showShortToast("请输入2挡传动比");
			return;
		}
		if (StringUtil.isEmpty(cdb3.getText().toString())) {
			showShortToast("请输入3挡传动比");
			return;
		}
		if (StringUtil.isEmpty(cdb4.getText().toString())) {
			showShortToast("请输入4挡传动比");
			return;
		}
		if (StringUtil.isEmpty(cdb5.getText().toString())) {
			showShortToast("请输入5挡传动比");
			return;
		}

		configDao.saveConfig("zjsb", zjsb.getText().toString());
		configDao.saveConfig("cdb1", cdb1.getText().toString());
		configDao.saveConfig("cdb2", cdb2.getText().toString());
		configDao.saveConfig("cdb3", cdb3.getText().toString());
		configDao.saveConfig("cdb4", cdb4.getText().toString());
		configDao.saveConfig("cdb5", cdb5.getText().toString());

		// Spinners are saved as item text, the form initView compares against the resource arrays
		// when reloading.
		configDao.saveConfig("tmkd", tmkd.getSelectedItem().toString());
		configDao.saveConfig("bpb", bpb.getSelectedItem().toString());
		configDao.saveConfig("clzj", clzj.getSelectedItem().toString());
		// Confirmation only; the screen stays open after saving.
		UIHelper.ToastMessage(appContext, "保存成功!");

	}
}
