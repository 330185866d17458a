/*
 * Reads the phone's contacts into a tickable list and imports the ticked ones as students of the
 * logged-in coach. Each normalized number is kept once, and numbers the coach already has a
 * student for are dropped. The adapter reports ticks through the handler into picked, which holds
 * positions in contacts. importPicked turns those positions into student records and uploads them
 * as one JSON batch. Only after the upload succeeds are they stored locally and the screen
 * finished with a result. Contacts load either at once in onCreate or after the permission prompt
 * is answered.
 */
package com.melsatec.roadexame.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.MassSmsAdapter;
import com.melsatec.roadexame.asynctask.http.AddStudentInfoAsyncTask;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UUIDTool;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Imports phone contacts as students of the subject "pageIdx". Contacts already among the coach's
 * students are left out. The ticked ones are uploaded, then stored, and the screen returns
 * RESULT_OK with "tabId" and "pageIdx" as it got them.
 */
public class MobilePhoneContactsActivity extends BaseActivity {
	/**
	 * Rows given to the adapter. Positions in picked index into this list, so it must keep its
	 * order and size once loaded.
	 */
	private final List<StudentBean> contacts = new ArrayList<StudentBean>();
	/**
	 * Ticked positions. The sorted set ignores a repeated tick of the same row and makes the
	 * import run in list order.
	 */
	private final TreeSet<Integer> picked = new TreeSet<Integer>();
	private int coachId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_list);
		// Parsed from the stored USER_ID; a non-numeric value makes parseInt throw and onCreate
		// fail.
		coachId = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		((TextView) findViewById(R.id.main_head_title)).setText("导入通讯录学员");
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView ok = (TextView) findViewById(R.id.btn_pick_ok);
		ok.setText("导入");
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importPicked();
			}
		});
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			// Request code 1 is not checked in onRequestPermissionsResult, which looks only at the
			// first grant result.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS}, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the prompt is interrupted, counts as denied and the list
		// stays empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			ToastHelper.ToastMessage(this, "没有读取通讯录的权限");
		}
	}

	/** The adapter posts {position, "+"|"-"} as rows are ticked. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a String[] of the position as decimal text and a marker; any marker
			// other than "+" removes the position.
			String[] row = (String[]) msg.obj;
			if ("+".equals(row[1])) {
				picked.add(Integer.parseInt(row[0]));
			} else {
				picked.remove(Integer.parseInt(row[0]));
			}
		}
	};

	/**
	 * Queries name and number sorted by display name, so when two contacts share a number the one
	 * whose name sorts first is kept.
	 */
	private void loadContacts() {
		StudentDao dao = StudentDao.getInstance(this);
		Cursor c = getContentResolver().query(Phone.CONTENT_URI,
				new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
		if (c == null) {
			return;
		}
		List<String> seen = new ArrayList<String>();
		while (c.moveToNext()) {
			// Keeps only digits, then strips a leading 86 when exactly an 11-digit number starting
			// with 1 follows. For example "+86 138-0013-8000" becomes "8613800138000" and then
			// "13800138000", while "8612345" keeps its 86. A null number becomes empty and is
			// skipped below.
			String mobile = c.getString(1) == null ? "" : c.getString(1).replaceAll("[^0-9]", "").replaceFirst("^86(?=1\\d{10}$)", "");
			// Skips numbers with no digits, numbers already listed, and numbers that already
			// belong to one of this coach's students. seen is a list, so each check scans it
			// linearly.
			if (mobile.length() == 0 || seen.contains(mobile) || dao.findMobileStudent(mobile, coachId) != null) {
				continue;
			}
			seen.add(mobile);
			StudentBean student = new StudentBean();
			student.setName(c.getString(0));
			student.setMobile(mobile);
			contacts.add(student);
		}
		// The cursor is closed before the adapter is built. The adapter receives the handler so
		// ticks reach picked.
		c.close();
		((ListView) findViewById(R.id.pick_list)).setAdapter(new MassSmsAdapter(contacts, this, handler));
	}

	private void importPicked() {
		// Nothing ticked means no upload and no result.
		if (picked.isEmpty()) {
			ToastHelper.ToastMessage(this, "请选择要导入的联系人");
			return;
		}
		// The subject defaults to 0 when the caller passed no pageIdx, and the same value is
		// echoed back in the result.
		final int pageIdx = getIntent().getIntExtra("pageIdx", 0);
		final List<StudentBean> students = new ArrayList<StudentBean>();
		// The beans in contacts are filled in place, and each import pass gives them a fresh UUID.
		for (int i : picked) {
			StudentBean student = contacts.get(i);
			student.setStudent_id(UUIDTool.getUUID());
			student.setSubject(pageIdx);
			student.setCoach_id(coachId);
			students.add(student);
		}
		AddStudentInfoAsyncTask task = new AddStudentInfoAsyncTask(appContext,
				StringUtil.getJsonStringFromObj(students));
		task.setOnStatusChangeListener(new AddStudentInfoAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在上传,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				ToastHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int result) {
				dismissLoadingDialog();
				// The local insert runs only after the server accepted the batch, so a failed
				// upload leaves local storage unchanged and the screen open for another try.
				StudentDao.getInstance(appContext).batchInsertStudent(students);
				ToastHelper.ToastMessage(appContext, "已导入" + students.size() + "名学员");
				Intent intent = new Intent();
				// The value is read from the extra "TabId" and returned under "tabId".
				intent.putExtra("tabId", getIntent().getStringExtra("TabId"));
				intent.putExtra("pageIdx", pageIdx);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		task.submit();
	}
}
