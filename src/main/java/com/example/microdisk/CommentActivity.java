/*
 * Shows a shop's comments in a pull-to-refresh list and lets a logged-in user post a new one,
 * switching between a list pane and an input pane with two tab-like text buttons. onCreate builds
 * data first, then views, then listeners, and initView ends by selecting the comment tab, which
 * loads the list. Loading and posting both send GET requests through one Volley queue, built from
 * BridgeGet.baseUrl and the shopId extra. A successful post clears the input and reselects the
 * comment tab, which reloads the list. The adapter reads the shared comments list, which
 * getComments clears and refills in place.
 */
package com.example.microdisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.bridge.fourth.activity.Login;
import com.example.bridge.utils.BridgeGet;
import com.example.comment.view.ShapeLoadingDialog;
import com.jalrovan.view.PullRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity implements View.OnClickListener {
	private PullRefreshLayout swipeRefreshLayout;
	private TextView responseBtn;
	private TextView commentBtn;
	private LinearLayout responseLayout;
	private LinearLayout listLayout;
	private RelativeLayout rl_none;
	private ListView commentLv;
	private EditText inputEt;
	private Button submitBtn;
	RequestQueue mQueue;
	/**
	 * User index read from the "user_info" preferences on each submit tap; doSubmit appends it to
	 * the add URL, so it must be set before doSubmit runs.
	 */
	String uIdx;
	/**
	 * Backing list for the adapter; getComments refills this same instance in place, so the
	 * adapter never needs a new reference.
	 */
	private ArrayList<Comment> comments;
	CommentAdapter adapter;
	/**
	 * Shop id from the launching Intent's "shopId" extra, concatenated into both request URLs as
	 * it stands; a missing extra puts the text "null" into the query.
	 */
	private String shopId;
	ShapeLoadingDialog loadingDialog;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_query_layout);
		// initData must run first: initView hands the adapter to the ListView and triggers the
		// first load, which needs the queue and shopId.
		initData();
		initView();
		// Listeners come last because they need the views found in initView.
		setListener();
	}

	private void setListener() {
		responseBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		commentLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only while the first row is at index 0, so dragging
				// down in the middle of the list scrolls it instead of starting a refresh.
				if (firstVisibleItem == 0) {// 滚动到头
					swipeRefreshLayout.setEnabled(true);
				} else {// 未滚动到头
					swipeRefreshLayout.setEnabled(false);
				}
			}
		});
		
		swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Both getComments callbacks stop the refresh indicator.
				getComments();
			}
		});
	}
	/***
	 * 关闭当前页面
	 */
	public void closeDetail(View v) {
		this.finish();
	}

	/***
	 * 方法描述：初始化数据
	 */
	private void initData() {
		shopId = getIntent().getStringExtra("shopId");
		mQueue = Volley.newRequestQueue(getBaseContext());
		comments = new ArrayList<Comment>();
		adapter = new CommentAdapter();
	}

	/***
	 * 方法描述：获取评论列表
	 */
	private void getComments() {
		// Volley delivers responses on the main thread, so the callbacks below can touch views
		// directly.
		StringRequest stringRequest = new StringRequest(
				BridgeGet.baseUrl
						+ "iData/iForCustomer/interUserComment.aspx?flag=list&shopIdx="
						+ shopId, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						swipeRefreshLayout.setRefreshing(false);
						try {
							JSONObject json = new JSONObject(response);
							// Any flag other than "failure" counts as success; each row maps
							// "Column1" to the user name.
							if (json != null
									&& !json.getString("flag")
											.equalsIgnoreCase("failure")) {
								JSONArray result = json.getJSONArray("result");
								// Clearing before refilling keeps repeated reloads from
								// duplicating rows.
								comments.clear();
								for (int i = 0; i < result.length(); i++) {
									JSONObject item = result.getJSONObject(i);
									Comment comment = new Comment();
									comment.setUserName(item
											.getString("Column1"));
									comment.setCommentContent(item
											.getString("commentContent"));
									comment.setCreatedate(item
											.getString("createdate"));
									comments.add(comment);
								}
								rl_none.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}else{
								// With a failure flag the list is not cleared, so earlier rows
								// stay in the adapter while the empty-state view is shown.
								rl_none.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The list may have been cleared or partly refilled before the bad row.
							adapter.notifyDataSetChanged();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						swipeRefreshLayout.setRefreshing(false);
						Toast.makeText(getBaseContext(), "请检查网络是否畅通！",
								Toast.LENGTH_LONG).show();
					}
				});
		mQueue.add(stringRequest);
	}

	private void initView() {
		swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		responseBtn = (TextView) findViewById(R.id.btn_response);
		commentBtn = (TextView) findViewById(R.id.btn_comment);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		responseLayout = (LinearLayout) findViewById(R.id.layout_my_response);
		inputEt = (EditText) findViewById(R.id.input_et);
		listLayout = (LinearLayout) findViewById(R.id.list_layout);
		rl_none=(RelativeLayout) findViewById(R.id.rl_none);
		loadingDialog = new ShapeLoadingDialog(this);
		commentLv = (ListView) findViewById(R.id.lv_comments);
		commentLv.setAdapter(adapter);
		// Selecting the comment tab here performs the first getComments call.
		onClick(commentBtn);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_response:
			// The active tab is red (#e34c2d) and the other black; each branch sets both colours
			// and both visibilities, so one tap fully swaps the state.
			responseBtn.setTextColor(Color.parseColor("#e34c2d"));
			commentBtn.setTextColor(Color.parseColor("#000000"));
			responseLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_comment:
			commentBtn.setTextColor(Color.parseColor("#e34c2d"));
			responseBtn.setTextColor(Color.parseColor("#000000"));
			listLayout.setVisibility(View.VISIBLE);
			responseLayout.setVisibility(View.GONE);
			// The keyboard is hidden when leaving the input pane for the list.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// 关闭软键盘
			imm.hideSoftInputFromWindow(getWindow().peekDecorView()
					.getWindowToken(), 0);
			// Every switch to this tab reloads, so a new post shows up after doSubmit reselects
			// it.
			getComments();
			break;
		// 提交评论
		case R.id.btn_submit:
			// Login state is re-read on every tap, so a login done in the Login screen applies on
			// the next tap without recreating this activity.
			sp = getSharedPreferences("user_info", MODE_PRIVATE);
			uIdx = sp.getString("uIdx", null);
			if (TextUtils.isEmpty(uIdx)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("温馨提示");
				builder.setMessage("您还未登录，请先登录后再查看");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(getBaseContext(),
										Login.class);
								startActivity(intent);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				try {
					// Encoding happens before the empty check: "" stays "" and triggers the
					// prompt, while " " becomes "+" and is submitted; "a b" is sent as "a+b".
					String inputString = URLEncoder.encode(inputEt.getText()
							.toString(), "UTF-8");
					if (TextUtils.isEmpty(inputString)) {
						Toast.makeText(getBaseContext(), "请先输入评论内容~",
								Toast.LENGTH_SHORT).show();
					} else {
						doSubmit(inputString);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/***
	 * 方法描述：执行提交
	 */
	private void doSubmit(String comment) {
		// Both callbacks dismiss the loading dialog.
		loadingDialog.show();
		// Only the comment text arrives URL-encoded from the caller; grade is fixed at 5, and
		// shopId and uIdx are appended as they stand.
		StringRequest stringRequest = new StringRequest(
				BridgeGet.baseUrl
						+ "iData/iforCustomer/interUserComment.aspx?flag=add&grade=5&shopIdx="
						+ shopId + "&comment=" + comment + "&uidx=" + uIdx,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						try {
							// A "failure" flag shows the server's errorMessage and keeps the input.
							JSONObject json = new JSONObject(response);
							if (json.getString("flag").equalsIgnoreCase("failure")) {
								Toast.makeText(getBaseContext(), json.getString("errorMessage"),
										Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A parse error is only logged and falls through to here, so anything but
						// a parsed "failure" flag is reported as success.
						Toast.makeText(getBaseContext(), "评论成功~",
								Toast.LENGTH_SHORT).show();
						inputEt.setText("");
						// Reselecting the comment tab reloads the list so the new comment appears.
						onClick(commentBtn);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						Toast.makeText(getBaseContext(), "请检查网络是否畅通！",
								Toast.LENGTH_LONG).show();
					}
				});
		mQueue.add(stringRequest);
	}

	// 评论列表listView适配器
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter holds no data of its own; it reads the activity's comments list on every
			// call, so getComments must call notifyDataSetChanged after changing it.
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id refers to a different comment after a reload
			// reorders the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentViewHolder holder;
			// Inflation and view lookups happen only for new rows; a recycled row brings its
			// holder back through the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_comment_record, null);
				holder = new CommentViewHolder();
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.timeTv = (TextView) convertView.findViewById(R.id.tv_date);
				holder.commentTv = (TextView) convertView
						.findViewById(R.id.tv_comment);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			Comment commentRecord = comments.get(position);
			if (commentRecord != null) {
				// 用户名
				if (!TextUtils.isEmpty(commentRecord.getUserName())) {
					holder.nameTv.setText(commentRecord.getUserName());
				} else {
					holder.nameTv.setText("");
				}
				// 评论内容
				if (!TextUtils
						.isEmpty(commentRecord.getCommentContent())) {
					holder.commentTv.setText(commentRecord
							.getCommentContent());
				} else {
					holder.commentTv.setText("");
				}
				// 日期
				if (!TextUtils.isEmpty(commentRecord.getCreatedate())) {
					holder.timeTv
							.setText(commentRecord.getCreatedate());
				} else {
					holder.timeTv.setText("");
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the three TextViews of one row so that getView skips findViewById when a row is
	 * reused.
	 */
	static class CommentViewHolder {
		TextView nameTv;
		TextView timeTv;
		TextView commentTv;
	}
}
