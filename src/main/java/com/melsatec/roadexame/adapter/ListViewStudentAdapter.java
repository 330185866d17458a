package com.melsatec.roadexame.adapter;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.DelRelationshipAsyncTask;
import com.melsatec.roadexame.asynctask.http.RelationShipAnswerAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.util.List;

/**
 * Lists users with the state of their relationship request. A pending request shows agree and
 * refuse buttons, or a cancel button, depending on who created it.
 */
public class ListViewStudentAdapter extends BaseAdapter {
	private static final String TAG = "ListViewVideoAdapter";
	private Kemu3AppContext context;// 上下文
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private List<UserInfo> listItems;// 数据集合
	private BitmapManager bmpManager;


	public ListViewStudentAdapter(Kemu3AppContext context, List<UserInfo> data, int resource) {
		Log.d(TAG, "识别器被初始化了....");
		this.context = context;
		this.listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		// The bitmap decoded from R.drawable.app is handed to BitmapManager once per adapter, not
		// per row.
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.app));
	}


	
	static class ListItemView { // 自定义控件集合
		public TextView user_list_username;
		public TextView user_list_usertype;
		public ImageView user_list_useravatar;
		public TextView user_list_school;
		public TextView user_list_signature;
		public LinearLayout layout_agree_or_refuse;
		public TextView btn_refuse;
		public TextView btn_agree;
		public TextView btn_cancel;
	}

	/***
	 * 得到项的总数
	 * 
	 * @return
	 */
	public int getCount() {
		// data is the caller's list itself, not a copy, so rows removed here also disappear from
		// the caller's list.
		return listItems.size();
	}

	/**
	 * 得到项
	 * 
	 * @param arg0
	 * @return
	 */
	public Object getItem(int arg0) {
		return null;
	}

	/***
	 * 得到项的ID
	 * 
	 * @param arg0
	 * @return
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * 开始加载视图了....
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Inflate and look up child views only for a new row. Recycled rows reuse the ListItemView
		// stored in their tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.user_list_username = (TextView) convertView.findViewById(R.id.user_list_username);
			listItemView.user_list_usertype = (TextView) convertView.findViewById(R.id.user_list_usertype);
			listItemView.user_list_useravatar = (ImageView) convertView.findViewById(R.id.user_list_useravatar);
			listItemView.user_list_school = (TextView) convertView.findViewById(R.id.user_list_school);
			listItemView.user_list_signature = (TextView) convertView.findViewById(R.id.user_list_signature);
			listItemView.layout_agree_or_refuse = (LinearLayout) convertView.findViewById(R.id.layout_agree_or_refuse);
			listItemView.btn_refuse = (TextView) convertView.findViewById(R.id.btn_refuse);
			listItemView.btn_agree = (TextView) convertView.findViewById(R.id.btn_agree);
			listItemView.btn_cancel = (TextView) convertView.findViewById(R.id.btn_cancel);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// position must be below listItems.size().
		final UserInfo post = listItems.get(position);
		listItemView.user_list_username.setTag(post);
		listItemView.user_list_username.setText(post.getUsername());
		listItemView.user_list_school.setText(post.getSchool());
		if (!StringUtil.isEmpty(post.getAvatar())) {
			listItemView.user_list_useravatar.setVisibility(View.VISIBLE);
			String avatar = "";
			// Values starting with "http" are used as full URLs. Any other value is appended to
			// the avatar host as a path.
			if (post.getAvatar().substring(0, 4).equals("http")) {
				avatar = post.getAvatar();
			} else {
				avatar =  "http://avatars.example"+post.getAvatar();
			} 
			
			bmpManager.loadBitmap(avatar, listItemView.user_list_useravatar);
		}
		
		/**
		 * 如果对方发起的请求尚未应答，则显示同意或拒绝按钮
		 */
		if (post.getRelationship_status() == Constants.RELATIONSHIP_NO_ANSWER && post.getRelationship_creater() != Integer.valueOf(context.getLoginUser().getId())) {// 如果还没回答的话
			listItemView.layout_agree_or_refuse.setVisibility(View.VISIBLE);
			listItemView.btn_cancel.setVisibility(View.GONE);
			listItemView.btn_refuse.setVisibility(View.VISIBLE);
			listItemView.btn_agree.setVisibility(View.VISIBLE);
			// Final copy so the click listeners can reach the holder of this binding.
			final ListItemView view = listItemView;
			listItemView.btn_refuse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is the one captured when this row was bound. The answer callback
					// later removes by this index.
					relationShipDeal(view.layout_agree_or_refuse, post.getRelationship_id(), Constants.RELATIONSHIP_REFUSED, position);
				}
			});
			listItemView.btn_agree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					relationShipDeal(view.layout_agree_or_refuse, post.getRelationship_id(), Constants.RELATIONSHIP_ACCEPTED, position);
				}
			});
		}else if (post.getRelationship_status() == Constants.RELATIONSHIP_NO_ANSWER && post.getRelationship_creater() == Integer.valueOf(context.getLoginUser().getId())) {// 如果还没回答的话
			listItemView.layout_agree_or_refuse.setVisibility(View.VISIBLE);
			listItemView.btn_cancel.setVisibility(View.VISIBLE);
			listItemView.btn_refuse.setVisibility(View.GONE);
			listItemView.btn_agree.setVisibility(View.GONE);
			listItemView.btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteRelationShip(post.getRelationship_id(), position);
				}

			});
		}else {
			/**
			 * 其他情况隐藏操作按钮
			 */
			listItemView.layout_agree_or_refuse.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}


	
	/**
	 * Sends the answer for relationship_id. On success the agree/refuse row is hidden. Only a
	 * refusal removes the entry at position from the list; an accepted entry stays. Errors are
	 * only shown as a toast.
	 */
	private void relationShipDeal(final View view, int relationship_id, final int relationship_answer, final int position) {
		RelationShipAnswerAsyncTask mTask = new RelationShipAnswerAsyncTask(context, relationship_id, relationship_answer);
		mTask.setOnStatusChangeListener(new RelationShipAnswerAsyncTask.onStatusChangeListener() {

			@Override
			public void onSuccessful(int relationship_status) {// 应答成功的处理措施
				Trace.e("操作成功!");
				view.setVisibility(View.GONE);
				UIHelper.ToastMessage(context, "操作成功!");
				if (Constants.RELATIONSHIP_REFUSED == relationship_answer) {
					listItems.remove(position);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String errormsg) {
				UIHelper.ToastMessage(context, errormsg);
			}

			@Override
			public void onProgress(String title) {

			}

		});
		mTask.submit();
	}


	/**
	 * 删除关系
	 * @param relationship_id
	 */
	private void deleteRelationShip(int relationship_id, final int position) {
		DelRelationshipAsyncTask mTask = new DelRelationshipAsyncTask(context, relationship_id);
		mTask.setOnStatusChangeListener(new DelRelationshipAsyncTask.onStatusChangeListener() {

			@Override
			public void onSuccessful(int relationship_id) {// 应答成功的处理措施
				UIHelper.ToastMessage(context, "删除成功");
				listItems.remove(position);
				notifyDataSetChanged();
			}

			@Override
			public void onError(String errormsg) {
				UIHelper.ToastMessage(context, errormsg);
			}

			@Override
			public void onProgress(String title) {
			}

		});
		mTask.submit();
	}
}
