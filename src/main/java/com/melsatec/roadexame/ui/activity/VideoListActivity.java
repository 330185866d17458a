/*
 * Shows a paged list of videos for the category id passed in the "video_type" extra, and plays a
 * chosen video, downloading it first when needed. Pages are fetched by GetArticleListAsyncTask
 * into lvData, which the adapter displays. The list view's tag holds the load state (MORE, LOADING
 * or FULL), so the resume, scroll-to-bottom and pull-to-refresh paths start no new load while one
 * is marked as loading. A tap on a row plays a local file if there is one. Otherwise it goes
 * through initMovies, which checks the network type, then downloadMovies, which checks login and
 * coins, spends coins on the server, and then downloads and plays the file.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.Api;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.ListViewVideoAdapter;
import com.melsatec.roadexame.asynctask.http.ChangeCoinsDownloadVideoAsyncTask;
import com.melsatec.roadexame.asynctask.http.GetArticleListAsyncTask;
import com.melsatec.roadexame.bean.Article;
import com.melsatec.roadexame.bean.ArticleList;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.common.DownloadManager;
import com.melsatec.roadexame.util.NetWorkHelper;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.ConfirmDialog;
import com.melsatec.roadexame.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频列表界面
 * 
*/
public class VideoListActivity extends BaseActivity{
	
	private static final String TAG = "ArticleListActivity";
	/**
	 * Action codes passed to loadListData; they decide whether lvData is cleared, whether
	 * pageIndex is rolled back on error, and how the list is reset after success.
	 */
	public static final int LISTVIEW_ACTION_INIT = 0x01;
	public static final int LISTVIEW_ACTION_REFRESH = 0x02;
	public static final int LISTVIEW_ACTION_SCROLL = 0x03;
	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 0x04;
	/**
	 * Load states stored as the list view's tag; only MORE lets a scroll to the bottom fetch
	 * another page, and LOADING stops onResume from starting the first load twice.
	 */
	public static final int LISTVIEW_DATA_MORE = 0x01;
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	public static final int LISTVIEW_DATA_FULL = 0x03;
	public static final int LISTVIEW_DATA_EMPTY = 0x04;
	private PullToRefreshListView lvArticle;
	private ListViewVideoAdapter lvArticleAdapter;
	private TextView lvArticle_foot_more;
	private ProgressBar lvArticle_foot_progress;
	
	private List<Article> lvData = new ArrayList<>();
	private View lvArticle_footer;
	private int pageSize = 20;
	/**
	 * One-based page number sent to the server; it is incremented before a scroll load,
	 * decremented if that load fails, and reset to 1 on pull-to-refresh.
	 */
	private int pageIndex = 1;
	private int categroyId;//栏目id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_list);
		// Falls back to Constants.KM3_VIDEO when the starting intent carries no "video_type"
		// extra.
		categroyId = getIntent().getIntExtra("video_type", Constants.KM3_VIDEO);
		String title = getIntent().getStringExtra("title");
		// 初始化控件
		initElement();
		// 初始化动作
		initAction();
		
		LinearLayout btn_header_left =  (LinearLayout) findViewById(R.id.btn_header_left);
		btn_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}			
		});
		// The header keeps the title from its layout unless a non-empty "title" extra was
		// supplied.
		if(!StringUtil.isEmpty(title)){
			 TextView  text_header_title = (TextView) findViewById(R.id.text_header_title);
			 text_header_title.setText(title);	
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Loads the first page only while the list is empty and not already loading; if page 1
		// came back empty its state is FULL, so every later resume requests page 1 again.
		if ((lvData == null || lvData.size() == 0) && StringUtil.toInt(lvArticle.getTag()) != LISTVIEW_DATA_LOADING) {
			lvArticle.setTag(LISTVIEW_DATA_LOADING);
			loadListData(pageIndex,LISTVIEW_ACTION_INIT);
		}
	};
	
	
	
	/**
	 * 初始化控件
	 */
	private void initElement() {
		initArticleListView();
	}

	/**
	 * 读取视频列表数据
	 * @param pageIndex
	 * @param action
	 */
	private void loadListData(int pageIndex,final int action) {	
		
		// 异步加载网络数据	
		GetArticleListAsyncTask handler= new GetArticleListAsyncTask(appContext, categroyId, pageIndex, pageSize);
		// Only pull-to-refresh leaves the task's refresh flag as constructed; init, scroll and
		// catalog loads set it to false.
		if (action != LISTVIEW_ACTION_REFRESH) {
			handler.setRefresh(false);
		}
		handler.setOnStatusChangeListener(new GetArticleListAsyncTask.onStatusChangeListener() {
			
			@Override
			public void onProgress(String message) {
				
			}
			
			@Override
			public void onError(String errorMessage) {
				
				UIHelper.ToastMessage(appContext,errorMessage); 
				lvArticle.onRefreshComplete();
				lvArticle_foot_progress.setVisibility(ProgressBar.GONE);
				// A failed scroll load undoes the pageIndex++ done before it, so the next scroll
				// retries the same page.
				if (action == LISTVIEW_ACTION_SCROLL) {
					VideoListActivity.this.pageIndex--;
				}
				// Resetting to MORE lets the user retry by scrolling to the bottom again.
				if (action == LISTVIEW_ACTION_SCROLL || action == LISTVIEW_ACTION_INIT) {
					lvArticle.setTag(LISTVIEW_DATA_MORE);
					lvArticle_foot_more.setText(R.string.load_more);
				}
			}
			
			@Override
			public void onSuccessful(ArticleList objList) {
				Trace.e("获取到帮助信息数量:"+objList.getList().size());
				// A refresh replaces the list with page 1; the other actions append the new page
				// to the rows already shown.
				if (action == LISTVIEW_ACTION_REFRESH) {
					lvData.clear();//清空原有数据
				}	
				lvData.addAll(objList.getList());//增加新的数据
				//判断是否有下一页数据
				if (objList.getList().size() < pageSize) {
					// A page shorter than pageSize is the last one: with pageSize 20, a page of 13
					// items marks the list FULL, while a page of exactly 20 marks it MORE so that
					// another page can be requested.
					lvArticle.setTag(LISTVIEW_DATA_FULL);
					lvArticleAdapter.notifyDataSetChanged();
					lvArticle_foot_more.setText(R.string.load_full);
				} else if (objList.getList().size() == pageSize) {
					lvArticle.setTag(LISTVIEW_DATA_MORE);
					lvArticleAdapter.notifyDataSetChanged();
					lvArticle_foot_more.setText(R.string.load_more);
				}
				Log.d(TAG, "发现了新数据........");
				//刷新列表状态
				Log.d(TAG, "隐藏了进度条");
				// After a refresh or a catalog change the list scrolls back to the top; a scroll
				// load only hides the footer spinner.
				if (action == LISTVIEW_ACTION_REFRESH) {
					//更新列表更新时间
					lvArticle.onRefreshComplete();
					// Shows the time of this refresh in the pull-to-refresh header.
					lvArticle.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lvArticle.setSelection(0);//回到顶部
				} else if (action == LISTVIEW_ACTION_CHANGE_CATALOG) {
					lvArticle.onRefreshComplete();//结束刷新状态
					lvArticle.setSelection(0);//回到顶部
				} else {
					lvArticle_foot_progress.setVisibility(ProgressBar.GONE);
				}
			}
		});
		
		// Starts the request; results arrive later through the listener set above.
		handler.submit();
	}
	/**
	 * 初始化动作
	 */
	private void initAction() {
		
	}

	/**
	 * 初始化视频列表
	 */
	private void initArticleListView() {	
		// The adapter is given lvData itself, so loadListData only has to change that list and
		// call notifyDataSetChanged.
		lvArticleAdapter = new ListViewVideoAdapter(this, lvData, R.layout.video_list_item);
		lvArticle_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvArticle_foot_more = (TextView) lvArticle_footer.findViewById(R.id.listview_foot_more);
		lvArticle_foot_progress = (ProgressBar) lvArticle_footer.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter; its position is later compared with the last
		// visible position to detect the end of the list.
		lvArticle = (PullToRefreshListView) findViewById(R.id.video_list);
		// 添加底部加载条
		lvArticle.addFooterView(lvArticle_footer);
		lvArticle.setAdapter(lvArticleAdapter);
		lvArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) { 
				Log.d(TAG, "响应事件setOnItemClickListener");
				//点击头部、底部栏无效
				if (position == 0 || view == lvArticle_footer) return;			
				// Rows other than position 0 and the footer carry their Article as the tag of the
				// title view, and the article's intro field holds the video URL.
				Article article = (Article)view.findViewById(R.id.vedio_title).getTag();
				
				String url = article.getIntro();
				if(StringUtil.isEmpty(url)){
					UIHelper.ToastMessage(appContext,"未发现视频链接!请联系我们解决问题.");
					return;
				}
				// The local file name is derived from the URL, so the same URL always maps to the
				// same cached file, and a downloaded video plays without a second download.
				String MOVIE_NAME = StringUtil.getFileNameFromUrl(url);
				if(DownloadManager.checkFileExists(MOVIE_NAME)){
					String filePath =  DownloadManager.getFilePath(MOVIE_NAME);
					startPlay(filePath);
				}else{
				   initMovies(article.getId(),url); 
				}
			}
		});
		lvArticle.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(TAG, "响应事件setOnScrollListener");
				// Forwards the event so the pull-to-refresh view can track its own state before
				// the paging check.
				lvArticle.onScrollStateChanged(view, scrollState);  
				
				//数据为空--不用继续下面代码了
				if(lvData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					Log.d(TAG, "------" + view.getPositionForView(lvArticle_footer)+"+++++"+view.getLastVisiblePosition());
					// The end is reached when the footer is the last visible row; an exception
					// from the position lookup counts as not at the end.
					if(view.getPositionForView(lvArticle_footer) == view.getLastVisiblePosition()){
						scrollEnd = true;
						Log.d(TAG, "已经滚动到了最后");
					}
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtil.toInt(lvArticle.getTag());
				// Marking the list LOADING before the request means later scroll events are
				// ignored until the load finishes and sets the tag to MORE or FULL.
				if(scrollEnd && lvDataState== LISTVIEW_DATA_MORE){
					lvArticle.setTag(LISTVIEW_DATA_LOADING);
					lvArticle_foot_more.setText(R.string.load_ing);
					lvArticle_foot_progress.setVisibility(View.VISIBLE);
					//当前pageIndex
					 pageIndex++;
					loadListData(pageIndex,LISTVIEW_ACTION_SCROLL);
				}
			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvArticle.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvArticle.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {		
			@Override
			public void onRefresh() {
				// Restarts paging from the first page; the old rows stay visible until the refresh
				// succeeds and clears lvData.
				pageIndex = 1;
				loadListData(pageIndex,LISTVIEW_ACTION_REFRESH);
			}
		});
	}
	
	private void initMovies(final int articleId,final String movieUrl){
		String movieName = StringUtil.getFileNameFromUrl(movieUrl);		
		// Checked again here, with a path built from DownloadManager.DEFAULT_PATH and the file
		// name.
		if(DownloadManager.checkFileExists(movieName)){
		   startPlay(DownloadManager.DEFAULT_PATH+movieName); 
		}else{
			//判断是否已連接网络
			if(!NetWorkHelper.isNetworkConnected(this)){
				// Without a connection nothing is downloaded and downloadMovies is never reached.
				Toast.makeText(this, "请打开无线局域网连接!", 1000).show();;
				return;
			}
			//是否WIFI下判断是否需要提示
			if(Api.isWifi(this)){
				// On Wi-Fi the download starts at once; on other connections the user must confirm
				// first, and only a submit value of 1 continues.
				downloadMovies(articleId,movieUrl);
			}else{
				//非WIFI状态下提示流量消耗
			    ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setTitle("下载提示");
				dialog.setInfo("下载将消耗较大流量,建议在WIFI环境中下载.");
				dialog.setLeftButton("取消下载");
				dialog.setRightButton("继续下载");
				
				dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {
					@Override
					public void onSubmit(int buttonLeftOrRight) { 
						if(buttonLeftOrRight==1){
							downloadMovies(articleId,movieUrl);
						}
					} 
					@Override
					public void onDismiss() {
					}
				});
				dialog.show();
			}
		}
		
	}
	/**
	 * 下载视频
	 * @param articleId
	 * @param movieUrl
	 */
	private void downloadMovies(final int articleId,final String movieUrl){
		//判断金币
		final UserInfo user = appContext.getLoginUser();
		// Downloading needs a logged-in user with an id; otherwise only a toast is shown.
		if(user!=null&&user.getId()!=null){
			// With fewer than 2 coins the download stops here, and the dialog either closes or
			// opens EarnCoinsActivity.
			if(user.getCoin()<2){
				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setTitle("金币不够啦:(");
				dialog.setInfo("金币不够,支持下我们吧亲,我们的软件活着不简单,精彩更不易.感谢您的支持!");
				dialog.setLeftButton("免费获取");
				dialog.setRightButton("立即充值");
				dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {
					@Override
					public void onSubmit(int buttonLeftOrRight) {
						if (buttonLeftOrRight == 0) {
							dialog.dismiss();
						} else {
						//跳转获取金币
							Intent intent = new Intent(VideoListActivity.this,EarnCoinsActivity.class);
							startActivity(intent);
							dialog.dismiss();
						}
					}		
					@Override
					public void onDismiss() {
						
					}
				});
				dialog.show();
				return;
			}
			
			//金币足够,准备下载
			ChangeCoinsDownloadVideoAsyncTask  task = new ChangeCoinsDownloadVideoAsyncTask(appContext, articleId);
			// The server step runs first; only its success starts the file download, and the coin
			// count it returns replaces the local user's coins.
			task.setOnStatusChangeListener(new ChangeCoinsDownloadVideoAsyncTask.onStatusChangeListener() {			
				@Override
				public void onProgress(String message) {
					showLoadingDialog("获取视频地址...");
				}			
				@Override
				public void onError(String errorMessage) {
					dismissLoadingDialog();
					UIHelper.ToastMessage(appContext,errorMessage); 
				}			
				@Override
				public void onSuccessful(int user_coins) {
					dismissLoadingDialog();
					appContext.getLoginUser().setCoin(user_coins);
					Trace.e("准备下载"+movieUrl);
					String movieName = StringUtil.getFileNameFromUrl(movieUrl);					
					Trace.e("准备下载文件名"+movieName);
					// DownloadManager saves the file under the name taken from the URL, the same
					// name the click handler checks, and onComplete plays it; the other download
					// events are ignored.
					DownloadManager dialog = new DownloadManager(VideoListActivity.this);
					dialog.setFileName(movieName);
					dialog.setUrl(movieUrl);
					dialog.setDownloadListener(new DownloadManager.DownloadListener() { 
						@Override
						public void onStart(int length) {  
						}				
						@Override
						public void onProgress(int progress) {  
						}			
						@Override
						public void onError() {  
						}			
						@Override
						public void onComplete(String filePath) {
							startPlay(filePath);
						}						
						@Override
						public void onCancel() {
						}
					});
					dialog.start();
				}
			});
			task.submit();
		}else{
			//未登录不能观看视频
			UIHelper.ToastMessage(appContext, "视频查看请先登陆!");
		}
	}
	
	private void startPlay(String filePath){
		// MyVideoActivity receives the local file path in the "path_uri" extra.
		Intent intent = new Intent(VideoListActivity.this,MyVideoActivity.class);
		intent.putExtra("path_uri", filePath); //如果是将视频文件保存在服务器的话，要先下载下来，这边放在本地的path
		startActivity(intent);
	}
	
 

}
