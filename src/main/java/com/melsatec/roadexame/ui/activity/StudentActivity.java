/*
 * Lists a coach's students on six pager pages in this order: consult, subjects one to four,
 * graduate. Each page is a FragmentStudent given a TabId from "0" to "5" and the shared uiHandler.
 * A header row of six tabs shows each page's name and head count, and tapping a tab switches
 * pages. namesArr, numbersArr, fragmentsList and the count-map keys all use the same index, which
 * the page listener uses to highlight the active tab. Counts and lists are reloaded when a child
 * screen returns RESULT_OK, or when a fragment sends message 2 through uiHandler.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.RoadShareFragmentPagerAdapter;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.ui.fragment.FragmentStudent;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 学员列表Activity
 */
public class StudentActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = StudentActivity.class.getSimpleName();

	/**
	 * Head-count labels for the six tabs, filled by userCount.
	 */
	private TextView tv_consult_number, tv_one_number, tv_two_number,
			tv_three_number, tv_four_number, tv_graduate_number;

	/**
	 * Tab name labels; coloured together with the matching count label when a page is selected.
	 */
	private TextView tv_kemu_one, tv_kemu_two, tv_kemu_three, tv_kemu_four, tv_tab_consult, tv_tab_graduate;

	private Resources resources;
	private int currIndex = 0;

	private ImageView ivBottomLine;

	/**
	 * st_fragment_1 to st_fragment_6 are the clickable tab cells for pages 0 to 5; ll_new_student
	 * opens manual student entry.
	 */
	private LinearLayout st_fragment_1, st_fragment_2, st_fragment_3,
			st_fragment_4, st_fragment_5, st_fragment_6, ll_new_student;

	private StudentDao studentDao;

	/**
	 * Fragment 集合
	 */
	private ArrayList<Fragment> fragmentsList;
	private ViewPager mPager;

	/**
	 * Both arrays are indexed by page position, 0 to 5, matching fragmentsList.
	 */
	private TextView[] namesArr;
	private TextView[] numbersArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student);

		resources = this.getResources();
		studentDao = StudentDao.getInstance(appContext);

		// InitTextView must run first because InitViewPager colours entries of namesArr and
		// numbersArr; the click handlers read mPager only when tapped, by which time it is set.
		InitTextView();
		InitViewPager();
	}

	/**
	 * 初始化头部视图
	 */
	private void InitTextView() {
		LinearLayout back = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StudentActivity.this.finish();
			}
		});

		LinearLayout setting_head_right_btn = (LinearLayout) findViewById(R.id.setting_head_right_btn);
		setting_head_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// The current page index goes to the child screen, which hands it back in its
				// result so onActivityResult knows which list to refresh.
				bundle.putInt("pageIdx", mPager.getCurrentItem());
				UIHelper.startActivityForResult(StudentActivity.this,
						MobilePhoneContactsActivity.class, bundle, 1);
			}
		});

		tv_tab_consult = (TextView) findViewById(R.id.tv_tab_consult);
		tv_consult_number = (TextView) findViewById(R.id.tv_consult_number);
		tv_kemu_one = (TextView) findViewById(R.id.tv_kemu_one);
		tv_one_number = (TextView) findViewById(R.id.tv_one_number);
		tv_kemu_two = (TextView) findViewById(R.id.tv_kemu_two);
		tv_two_number = (TextView) findViewById(R.id.tv_two_number);
		tv_kemu_three = (TextView) findViewById(R.id.tv_kemu_three);
		tv_three_number = (TextView) findViewById(R.id.tv_three_number);
		tv_kemu_four = (TextView) findViewById(R.id.tv_kemu_four);
		tv_four_number = (TextView) findViewById(R.id.tv_four_number);
		tv_graduate_number = (TextView) findViewById(R.id.tv_graduate_number);
		tv_tab_graduate = (TextView) findViewById(R.id.tv_tab_graduate);

		st_fragment_1 = (LinearLayout) findViewById(R.id.st_fragment_1);
		st_fragment_2 = (LinearLayout) findViewById(R.id.st_fragment_2);
		st_fragment_3 = (LinearLayout) findViewById(R.id.st_fragment_3);
		st_fragment_4 = (LinearLayout) findViewById(R.id.st_fragment_4);
		st_fragment_5 = (LinearLayout) findViewById(R.id.st_fragment_5);
		st_fragment_6 = (LinearLayout) findViewById(R.id.st_fragment_6);

		ll_new_student = (LinearLayout) findViewById(R.id.ll_new_student);
		ll_new_student.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// TYPE "manuallyAdd" starts StudentCompileActivity in manual-add mode, using the
				// same request code 1 and pageIdx handoff as the contacts screen.
				bundle.putString("TYPE", "manuallyAdd");
				bundle.putInt("pageIdx", mPager.getCurrentItem());
				UIHelper.startActivityForResult(StudentActivity.this,
						StudentCompileActivity.class, bundle, 1);

			}
		});

		namesArr = new TextView[] { tv_tab_consult, tv_kemu_one,
				tv_kemu_two, tv_kemu_three, tv_kemu_four, tv_tab_graduate };
		numbersArr = new TextView[] { tv_consult_number, tv_one_number,
				tv_two_number, tv_three_number, tv_four_number, tv_graduate_number };

		st_fragment_1.setOnClickListener(new MyOnClickListener(0));
		st_fragment_2.setOnClickListener(new MyOnClickListener(1));
		st_fragment_3.setOnClickListener(new MyOnClickListener(2));
		st_fragment_4.setOnClickListener(new MyOnClickListener(3));
		st_fragment_5.setOnClickListener(new MyOnClickListener(4));
		st_fragment_6.setOnClickListener(new MyOnClickListener(5));

		// Fills in the head counts as soon as the labels exist.
		userCount();
	}

	/**
	 * Looks up per-tab student counts for the logged-in coach (USER_ID, or 0 when none is stored);
	 * a tab with no map entry shows "0", so the map {"1": 3} shows 3 on subject one and 0 on the
	 * rest.
	 */
	public void userCount() {
		Map<String, Integer> map = studentDao.getSubjecUserCountMap(Integer
				.parseInt(ConfigDao.get().get("USER_ID", "0")));

		tv_consult_number.setText(map.get("0") == null ? "0" : map.get("0")
				.toString());
		tv_one_number.setText(map.get("1") == null ? "0" : map.get("1")
				.toString());
		tv_two_number.setText(map.get("2") == null ? "0" : map.get("2")
				.toString());
		tv_three_number.setText(map.get("3") == null ? "0" : map.get("3")
				.toString());
		tv_four_number.setText(map.get("4") == null ? "0" : map.get("4")
				.toString());
		tv_graduate_number.setText(map.get("5") == null ? "0" : map.get("5")
				.toString());
	}

	/**
	 * 初始化ViewPager视图
	 */
	private void InitViewPager() {

		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		// fragment对应的tab标签id列表
		String[] fragment_tab_ids = { "0", "1", "2", "3", "4", "5" };

		// Each fragment gets its own map whose TabId tells it which tab's students to list.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("TabId", fragment_tab_ids[0]);

		Map<String, Object> paramMap2 = new HashMap<String, Object>();
		paramMap2.put("TabId", fragment_tab_ids[1]);

		Map<String, Object> paramMap3 = new HashMap<String, Object>();
		paramMap3.put("TabId", fragment_tab_ids[2]);

		Map<String, Object> paramMap4 = new HashMap<String, Object>();
		paramMap4.put("TabId", fragment_tab_ids[3]);

		Map<String, Object> paramMap5 = new HashMap<String, Object>();
		paramMap5.put("TabId", fragment_tab_ids[4]);
		
		Map<String, Object> paramMap6 = new HashMap<String, Object>();
		paramMap6.put("TabId", fragment_tab_ids[5]);

		// uiHandler is passed to every fragment so any of them can trigger a count and list
		// refresh in this activity.
		Fragment consultfragment = FragmentStudent.newInstance(
				"Hello Consult.", paramMap, uiHandler);

		Fragment oneFragment = FragmentStudent.newInstance("Hello one kemu.",
				paramMap2, uiHandler);
		Fragment twoFragment = FragmentStudent.newInstance("Hello Two.",
				paramMap3, uiHandler);
		Fragment threeFragment = FragmentStudent.newInstance("Hello Three.",
				paramMap4, uiHandler);
		Fragment fourFragment = FragmentStudent.newInstance("Hello Four.",
				paramMap5, uiHandler);
		
		Fragment graduateFragment = FragmentStudent.newInstance("Hello Graduate.",
				paramMap6, uiHandler);

		fragmentsList.add(consultfragment);
		fragmentsList.add(oneFragment);
		fragmentsList.add(twoFragment);
		fragmentsList.add(threeFragment);
		fragmentsList.add(fourFragment);
		fragmentsList.add(graduateFragment);
		// Pages are added in the same order as the header tabs, so page index, tab index and TabId
		// value all agree.
		mPager.setAdapter(new RoadShareFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));

		// An optional "tabId" extra picks the starting page; it must be a numeric string from "0"
		// to "5".
		String tabId = getIntent().getStringExtra("tabId");

		if (tabId != null) {
			// The page listener is not attached yet, so onPageSelected will not run here and the
			// tab colours are set by hand below.
			mPager.setCurrentItem(Integer.parseInt(tabId));
			for (int i = 0; i < namesArr.length; i++) {
				namesArr[i].setTextColor(resources.getColor(R.color.not_selected));
				numbersArr[i]
						.setTextColor(resources.getColor(R.color.not_selected));

			}
			namesArr[Integer.parseInt(tabId)].setTextColor(resources
					.getColor(R.color.tab_pitch_on));
			numbersArr[Integer.parseInt(tabId)].setTextColor(resources
					.getColor(R.color.tab_pitch_on));

		} else {
			// Without a tabId the first page is shown and the tab colours are left as they are.
			mPager.setCurrentItem(0);
		}
		// Attached last, so only later page changes trigger the recolouring.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 注册 Handle
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 2 is handled; any other what value is ignored.
			switch (msg.what) {
			case 2: { // 重新指定分类刷新数据
				// 刷新人数
				userCount();
				((FragmentStudent) fragmentsList.get(mPager.getCurrentItem()))
						.refreshListData();

				// msg.obj must be a StudentBean whose subject is a page index from 0 to 5, so the
				// list of the student's own category is reloaded as well as the visible page.
				FragmentStudent fragment = (FragmentStudent) fragmentsList
						.get(((StudentBean) msg.obj).getSubject());
				fragment.refreshListData();
			}
				break;
			}
		}
	};

	/**
	 * ViewPager切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Each case highlights the tab at position and greys the other five, using the same index
		 * for name and count labels.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				namesArr[0].setTextColor(resources.getColor(R.color.tab_pitch_on));
				numbersArr[0].setTextColor(resources.getColor(R.color.tab_pitch_on));
				for (int j = 1; j < namesArr.length; j++) {
					namesArr[j].setTextColor(resources
							.getColor(R.color.not_selected));
					numbersArr[j].setTextColor(resources
							.getColor(R.color.not_selected));
				}
				break;
			case 1:
				namesArr[1].setTextColor(resources.getColor(R.color.tab_pitch_on));
				numbersArr[1]
						.setTextColor(resources.getColor(R.color.tab_pitch_on));
				for (int j = 0; j < namesArr.length; j++) {
					if (j != 1) {
						namesArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
						numbersArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
					}
				}
				break;
			case 2:
				namesArr[2].setTextColor(resources.getColor(R.color.tab_pitch_on));
				numbersArr[2]
						.setTextColor(resources.getColor(R.color.tab_pitch_on));
				for (int j = 0; j < namesArr.length; j++) {
					if (j != 2) {
						namesArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
						numbersArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
					}
				}
				break;
			case 3:
				namesArr[3].setTextColor(resources.getColor(R.color.tab_pitch_on));
				numbersArr[3]
						.setTextColor(resources.getColor(R.color.tab_pitch_on));
				for (int j = 0; j < namesArr.length; j++) {
					if (j != 3) {
						namesArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
						numbersArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
					}
				}
				break;

			case 4:
				namesArr[4].setTextColor(resources.getColor(R.color.tab_pitch_on));
				numbersArr[4]
						.setTextColor(resources.getColor(R.color.tab_pitch_on));
				for (int j = 0; j < namesArr.length; j++) {
					if (j != 4) {
						namesArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
						numbersArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
					}
				}
				break;
			case 5:
				namesArr[5].setTextColor(resources.getColor(R.color.tab_pitch_on));
				numbersArr[5]
						.setTextColor(resources.getColor(R.color.tab_pitch_on));
				for (int j = 0; j < namesArr.length; j++) {
					if (j != 5) {
						namesArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
						numbersArr[j].setTextColor(resources
								.getColor(R.color.not_selected));
					}
				}
				break;
			}
			// Remembers the last selected page.
			currIndex = position;
		}

	}

	/**
	 * 头部按钮切换 ViewPager
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * The page index this tab cell switches to, fixed when the listener is created.
		 */
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Changing the page makes the ViewPager call onPageSelected, which updates the tab
			// colours.
			mPager.setCurrentItem(index);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK refreshes; other result codes leave the screen unchanged.
		if (resultCode == RESULT_OK) {
			String tabId = data.getExtras().getString("tabId");
			// pageIdx is the index this activity put into the launch bundle, so it names the page
			// that was visible when the child screen opened.
			int pageIdx = data.getExtras().getInt("pageIdx");

			// 刷新人数
			userCount();
			((FragmentStudent) fragmentsList.get(pageIdx)).refreshListData();
		}
	}

	/**
	 * 拦截返回键，按下时直接关闭当前界面。
	 * 
	 * @return true 已经处理该次事件，系统将不处理；false 将交由系统处理按键事件。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs on every key press, before the key is checked.
		Trace.e("->用户在主界面点击返回键...");

		// Only a BACK press is consumed; it closes the screen and returns true, while every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
