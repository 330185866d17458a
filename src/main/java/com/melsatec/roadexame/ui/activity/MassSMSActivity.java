/*
 * Lets a coach pick students and open the device's messaging app addressed to their phone numbers.
 * On creation it loads the students for the coach id held in config and shows them through
 * MassSmsAdapter. It keeps a single semicolon-joined string of chosen numbers, edited from two
 * sides. The select-all toggle rebuilds or clears the whole string, while the handler appends or
 * removes one number each time the adapter posts a message. The send button hands the current
 * string to an SMS intent.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.MassSmsAdapter;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.widget.ClearEditText;
import com.melsatec.roadexame.widget.LoadingView;

import java.util.List;
import java.util.Map;

public class MassSMSActivity extends BaseActivity {


    private Context mContext;

    private StudentDao studentDao;

    private ListView lv_subject1;

    private List<StudentBean> lst_subject1;


    private LoadingView mLoadingView;

    private ClearEditText mClearEditText;

    private LinearLayout sms_next;

    private LinearLayout btnBack;
    private TextView dialog;

    private TextView mobile_confirm;
    MassSmsAdapter adapter1;

    /**
     * Select-all state flipped by the toggle; mobile is rebuilt or emptied to match it, and the
     * new value is passed to adapter1.updateListView.
     */
    boolean ischeck = false;
    /**
     * Chosen numbers joined by ";", empty when none is chosen; the send button does nothing while
     * it is empty.
     */
    private String mobile = "";

    private Map<String, String> callRecords;
    private int coach_id;
    private LinearLayout ll_student, ll_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mass_sms);

        mContext = this;
        studentDao = StudentDao.getInstance(mContext);
        // USER_ID defaults to "0" when unset; a stored value that is not an integer makes parseInt
        // throw here, so creation fails.
        coach_id =Integer.parseInt(ConfigDao.get().get("USER_ID", "0"));
        // init must run first, because initData uses the views it looks up.
        init();
        initData();


    }


    private void init() {

        mLoadingView = (LoadingView) findViewById(R.id.loading);
        dialog = (TextView) findViewById(R.id.dialog);
        mobile_confirm = (TextView) findViewById(R.id.mobile_confirm);

        lv_subject1 = (ListView) findViewById(R.id.lv_subject1);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);

        sms_next = (LinearLayout) findViewById(R.id.sms_next);

        ll_student = (LinearLayout) findViewById(R.id.ll_student);
        ll_list = (LinearLayout) findViewById(R.id.ll_list);
    }

    private void initData() {

        lst_subject1 = studentDao.findAllStudent(coach_id);


        // The handle field is built by its field initializer before onCreate runs, so the adapter
        // receives a live Handler to post selection messages to.
        adapter1 = new MassSmsAdapter(lst_subject1, mContext, handle);
        lv_subject1.setAdapter(adapter1);

        // With no students, the empty-state panel replaces the list and the send button is hidden,
        // so nothing can be sent.
        if (lst_subject1.size() == 0) {
            ll_student.setVisibility(View.VISIBLE);
            ll_list.setVisibility(View.GONE);
            sms_next.setVisibility(View.GONE);

        }


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();

            }
        });

        lv_subject1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

            }

        });



        /**
         * 全选/反选
         */
        mobile_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning select-all on discards any single picks and rebuilds the string from the
                // whole list; turning it off empties it.
                if (!ischeck) {
                    ischeck = true;
                    mobile_confirm.setText("全选");
                    // Rebuilds the string from every student's number, adding ";" only when
                    // it already holds something. For example, students "11" and "22"
                    // give "11;22".
                    mobile = "";
                    for (int i = 0; i < lst_subject1.size(); i++) {
                        if (mobile.length() > 0) {
                            mobile = mobile + ";" + lst_subject1.get(i).getMobile();
                        } else {
                            mobile = lst_subject1.get(i).getMobile();
                        }
                    }
                } else {
                    ischeck = false;
                    mobile_confirm.setText("反选");
                    mobile = "";
                }
                adapter1.updateListView(ischeck);

            }
        });

        sms_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the messaging app only when at least one number is chosen.
                if (mobile.length() > 0) {
                    phone(mobile);
                }
            }
        });
    }

    /**
     * 接口-勾选的值
     */
    public Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with what == 1 carry a String[]: element 0 is the row position as text, and
            // element 1 is "+" to add that student's number; any other value removes it.
            if (msg.what == 1) {
                String[] sms = (String[]) msg.obj;
                if ("+".equals(sms[1])) {
                    // Same join rule as select-all: the separator is added only when the string
                    // already holds a number.
                    if (mobile.length() > 0) {
                        mobile = mobile + ";" + lst_subject1.get(Integer.parseInt(sms[0])).getMobile();
                    } else {
                        mobile = lst_subject1.get(Integer.parseInt(sms[0])).getMobile();
                    }
                } else {
                    // Removal drops the whole number between separators, then trims the outer
                    // ";". For example, "11;22;33" minus "22" becomes "11;33". Removing "11"
                    // leaves "22;33".
                    if (mobile.indexOf(lst_subject1.get(Integer.parseInt(sms[0])).getMobile()) != -1) {
                        String wrapped = (";" + mobile + ";").replace(";" + lst_subject1.get(Integer.parseInt(sms[0])).getMobile() + ";", ";");
                        // When the only number is removed, for example "11", wrapped becomes ";"
                        // (length 1) and the string becomes empty instead of being cut to a
                        // negative range.
                        mobile = wrapped.length() > 1 ? wrapped.substring(1, wrapped.length() - 1) : "";
                    }
                }
            }
        }

    };


    /**
     * 发送短信
     */
    public void phone(String moblie) {
        // All chosen numbers go into one smsto: URI separated by ";", for example "smsto:11;22";
        // ACTION_SENDTO then lets the messaging app open a draft to them with an empty sms_body.
        Uri smsToUri = Uri.parse("smsto:" + moblie);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }


}
