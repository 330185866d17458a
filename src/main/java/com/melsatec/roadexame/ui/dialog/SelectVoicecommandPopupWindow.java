/*
 * Shows a full-screen popup for one map marker that either lists the stored voice commands as a
 * grid or shows the marker's current command details, and buttons switch between the two views.
 * The command list is loaded once, when the popup is built. show stores the marker and calls init,
 * which picks the view from whether the marker has a command, before the window appears. Choices
 * go out through onStatusChangeListener: a grid cell reports the command and marker, delete
 * reports the marker, and insert reports the marker's sequence. The seek bar only turns its
 * progress into an offset label.
 */
package com.melsatec.roadexame.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.ManuallyVoiceButtonGridAdapter;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.view.BaiduMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectVoicecommandPopupWindow extends BasePopupWindow {

    private Button insert_voice_command;
    private Button delete_voice_command;
    private Button change_voice_command;
    private LinearLayout btn_close;
    private Context context;
    private TextView select_voice_header;

    RelativeLayout popwindow_root;
    private ScrollView voice_info;

    GridView manually_voice_gridview;
    ManuallyVoiceButtonGridAdapter mAdapter;
    /**
     * Marker being edited; it stays null until show sets it, and every listener callback passes it
     * on as it is.
     */
    BaiduMarkerView marker;
    private TextView position_change;
    private SeekBar position_change_seekbar;
    private TextView voice_name;
    private TextView voice_seq;
    private TextView voice_longitude;
    private TextView voice_latitude;
    private TextView voice_radius;
    private TextView voice_direction;
    private onStatusChangeListener mOnStatusChangeListener;

    /**
     * The same list instance goes to the adapter, so a grid position indexes straight into it in
     * the item click handler.
     */
    List<CommandBean> allCommand = new ArrayList<CommandBean>();

    public SelectVoicecommandPopupWindow(Context _context) {
        super(LayoutInflater.from(_context).inflate(R.layout._popwindow_select_voice, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        context = _context;
        setAnimationStyle(R.style.Popup_Animation_PushDownButtom);
        initViews();
        initEvents();
        // The marker is still null here, so start on the grid without speaking; show() runs
        // init() for the real marker.
        manually_voice_gridview.setVisibility(View.VISIBLE);
        voice_info.setVisibility(View.GONE);
    }

    public void initViews() {
        popwindow_root = (RelativeLayout) findViewById(R.id.popwindow_root);
        manually_voice_gridview = (GridView) findViewById(R.id.manually_voice_gridview);
        delete_voice_command = (Button) findViewById(R.id.delete_voice_command);
        insert_voice_command = (Button) findViewById(R.id.insert_voice_command);
        change_voice_command = (Button) findViewById(R.id.change_voice_command);
        btn_close = (LinearLayout) findViewById(R.id.btn_close);
        select_voice_header = (TextView) findViewById(R.id.select_voice_header);

        voice_info = (ScrollView) findViewById(R.id.voice_info);
        position_change = (TextView) findViewById(R.id.position_change);
        position_change_seekbar = (SeekBar) findViewById(R.id.position_change_seekbar);
        voice_name = (TextView) findViewById(R.id.voice_name);
        voice_seq = (TextView) findViewById(R.id.voice_seq);
        voice_longitude = (TextView) findViewById(R.id.voice_longitude);
        voice_latitude = (TextView) findViewById(R.id.voice_latitude);
        voice_radius = (TextView) findViewById(R.id.voice_radius);
        voice_direction = (TextView) findViewById(R.id.voice_direction);


        // Loads the commands once per popup, filtered by the stored user id. A missing id falls
        // back to "0", while a stored non-numeric value makes parseInt throw
        // NumberFormatException.
        ComandDao db = ComandDao.getInstance(context);
        ConfigDao.get();
        allCommand = db.getKemu2AndKemu3(Integer.parseInt(ConfigDao.get("USER_ID", "0")));
        mAdapter = new ManuallyVoiceButtonGridAdapter(context, allCommand);
        manually_voice_gridview.setAdapter(mAdapter);

    }

    public void initEvents() {
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap that reaches the root layout dismisses the popup too, just as the close button
        // does.
        popwindow_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        manually_voice_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the clicked position. The listener is told first, then the command is
                // spoken with the "hand" tag, and only then does the popup close, so the listener
                // runs while the popup is still showing.
                CommandBean command = allCommand.get(arg2);
                if (mOnStatusChangeListener != null)
                    mOnStatusChangeListener.onVoiceSelected(command, marker);

                XunfeiTts.get(context).play(command, "hand");
                dismiss();

            }
        });

        delete_voice_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnStatusChangeListener != null)
                    mOnStatusChangeListener.onCommandDelete(marker);

                dismiss();
            }
        });

        insert_voice_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button doubles as "back" while the command grid is shown
                if (insert_voice_command.getText().toString().equalsIgnoreCase("返回")) {
                    manually_voice_gridview.setVisibility(View.GONE);
                    voice_info.setVisibility(View.VISIBLE);
                    // Restores the insert label so the next click on this button takes the insert
                    // branch.
                    insert_voice_command.setText("插入指令语音");
                } else {

                    if (mOnStatusChangeListener != null) {

                        // Passes only the marker's sequence number, not the marker itself.
                        mOnStatusChangeListener.onVoiceInsert(marker.getSequence());
                    }

                    dismiss();

                }


            }
        });

        change_voice_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the grid so a replacement command can be picked, and relabels the
                // insert button so it acts as back. Picking a cell then goes through the grid
                // handler, which reports the new command together with the same marker.
                manually_voice_gridview.setVisibility(View.VISIBLE);
                voice_info.setVisibility(View.GONE);
                insert_voice_command.setText("返回");

            }
        });

        position_change_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 is the centre; each 5 steps is one metre of offset
                float dis = (float) (progress - 50) / 5;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String p = decimalFormat.format(Math.abs(dis));
                if (dis == 0) {
                    position_change.setText("不偏移");
                } else if (dis > 0) {
                    position_change.setText("向下一点偏移" + p + "米");
                } else {
                    position_change.setText("向上一点偏移" + p + "米");
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * With no marker or no command, it shows the grid and speaks a prompt. Otherwise it fills the
     * name, sequence and coordinates from the marker and resets the insert label, since an earlier
     * change click may have left it reading back.
     */
    public void init() {
        if (marker == null || marker.getCommand() == null) {
            manually_voice_gridview.setVisibility(View.VISIBLE);
            voice_info.setVisibility(View.GONE);
            XunfeiTts.get(context).play("请选择这个点需要播报的指令");

        } else {

            manually_voice_gridview.setVisibility(View.GONE);
            voice_info.setVisibility(View.VISIBLE);
            voice_name.setText(marker.getCommand().getName());
            voice_seq.setText("序号:" + String.valueOf(marker.getSequence()));
            voice_longitude.setText("经度:" + String.valueOf(marker.getMarker().getPosition().longitude));
            voice_latitude.setText("纬度:" + String.valueOf(marker.getMarker().getPosition().latitude));
            insert_voice_command.setText("插入指令语音");

        }
    }

    /**
     * The marker must be stored before init runs, because init reads it to choose the view. The
     * window is anchored to the first child of the activity's content view.
     */
    public void show(Activity act, BaiduMarkerView marker) {
        this.marker = marker;
        init();
        showViewTopCenter(((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0));
    }

    public void setOnStatusChangeListener(onStatusChangeListener l) {
        mOnStatusChangeListener = l;
    }

    /**
     * Callbacks receive the marker given to show, which is null if show was passed null.
     */
    public interface onStatusChangeListener {
        void onVoiceSelected(CommandBean command, BaiduMarkerView maker);

        void onCommandDelete(BaiduMarkerView maker);

        void onVoiceInsert(int sequence);
    }

}
