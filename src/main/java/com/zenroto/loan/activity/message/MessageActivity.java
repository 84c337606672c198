/*
 * Shows a pull-to-refresh list of LoanRecord messages fetched with MessageListRequest. Pulling
 * down reloads from the start. Pulling up sends the id of the last shown record so the next page
 * is fetched. Results arrive through the onEvent handlers, and isLoadingMore decides whether a
 * response is appended to messages or replaces the list and its adapter. Pull-up is enabled only
 * after a response with at least five records.
 */
package com.zenroto.loan.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.activity.BaseActivity;
import com.zenroto.loan.activity.home.HelpActivity;
import com.zenroto.loan.model.LoanRecord;
import com.zenroto.loan.net.api.MessageListRequest;
import com.zenroto.loan.response.LoanListResponse;
import com.zenroto.loan.response.SubmitResponse;
import cn.a.a.a.net.ApiRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MessageActivity extends BaseActivity {
	private List<LoanRecord> messages = new ArrayList<LoanRecord>();
	// 列表适配器
	private MessageAdapter adapter = null;
	private PullToRefreshListView listView = null;
	/**
	 * Paging cursor: the id of the last record currently shown, sent with a pull-up request.
	 */
	private String lastMessageId = "";
	/**
	 * Set by the pull-up path and cleared by the pull-down path and after an append; the response
	 * handler reads it to choose between appending and replacing.
	 */
	private boolean isLoadingMore = false;

	public MessageActivity() {
		super(true, R.id.ll_root_message_bg);
	}

	/**
	 * 调整容器
	 */
	private void bindViews() {
		Button backButton = (Button) findViewById(R.id.btn_message_back);
		listView = (PullToRefreshListView) findViewById(R.id.swrl_message_list);
		TextView helpView = (TextView) findViewById(R.id.tv_message_help);
		
		// 后退按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 帮助按钮
		helpView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		// 只允许下拉刷新
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置上下拉刷新监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isLoadingMore = false;
				sendRequest(new MessageListRequest());
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up is only enabled after a response with five or more records, so the list
				// is not empty when this reads its last element.
				lastMessageId = messages.get(messages.size() - 1).getId();
				MessageListRequest request = new MessageListRequest();
				request.setLastId(lastMessageId);
				sendRequest(request);
				// The response handler reads this flag and appends the next page to the existing
				// list instead of replacing it.
				isLoadingMore = true;
			}

		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		bindViews();
		// The first load is the same request as a pull-down, with no last id set.
		sendRequest(new MessageListRequest());
	}

	/**
	 * Any ApiRequest event posted to this screen stops the refresh animation, so the spinner does
	 * not stay up.
	 */
	public void onEvent(ApiRequest apiRequest) {
		listView.onRefreshComplete();
	}

	public void onEvent(SubmitResponse submitResponse) {

	}

	public void onEvent(LoanListResponse loanListResponse) {
		// A non-blank success message from the server is shown in a dialog. The list below is
		// processed whether or not the response reports success.
		if (loanListResponse.isSuccess()) {
			if (StringUtils.isNotBlank(loanListResponse.getSuccessMessage())) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage(loanListResponse.getSuccessMessage());
				builder.setCancelable(true);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
		
		List<LoanRecord> records = loanListResponse.getLoanList();
		// Fewer than five records is treated as the last page. Example: 5 records switch to BOTH
		// and allow pull-up; 3 records go back to pull-down only.
		if (records.size() >= 5) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// The adapter holds this same list object, so appending in place is enough for the new
		// rows to appear after notifyDataSetChanged.
		if (isLoadingMore) {
			for (int i = 0; i < records.size(); i++) {
				messages.add(records.get(i));
			}
			isLoadingMore = false;
		} else {
			// A reload replaces the list and builds a new adapter around it. Any earlier rows, and
			// the list the previous adapter held, are dropped.
			messages = loanListResponse.getLoanList();
			adapter = new MessageAdapter(this, messages);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}
}
