/*
 * Renders LoanRecord messages as rows with a title, description, time and a "new" badge. Tapping a
 * row sends a MessageReadRequest for it and hides the badge. It then replaces the record in the
 * list with a copy that has "1" as its fifth constructor argument, and opens MessageInfoActivity
 * with that record. The list is the same object MessageActivity passes in, so the replacement is
 * visible there as well.
 */
package com.zenroto.loan.activity.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.a.a.a.net.RequestStarter;
import cn.a.a.a.util.ScreenAdapter;

import com.zenroto.loan.R;
import com.zenroto.loan.model.LoanRecord;
import com.zenroto.loan.net.api.MessageReadRequest;
import com.zenroto.loan.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息窗口填充器
 */
public class MessageAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<LoanRecord> messages = new ArrayList<LoanRecord>();

	public MessageAdapter(Context context, List<LoanRecord> messages) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.messages = messages;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (this.messages == null) {
			this.messages = new ArrayList<LoanRecord>();
		}
	}

	class ViewHolder {
		private LinearLayout containerView;
		private TextView titleView;
		private TextView descriptionView;
		private TextView timeView;
		private TextView newBadgeView;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_message, null);
			LinearLayout rootLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_root_item_message_bg);
			ScreenAdapter.adaptViewGroup(rootLayout);

			holder.containerView = (LinearLayout) convertView
					.findViewById(R.id.ll_item_message_bg);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_item_message_title);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.tv_item_message_description);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_item_message_time);
			holder.newBadgeView = (TextView) convertView
					.findViewById(R.id.tv_item_message_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All fields are rebound on every call because a recycled row still shows the previous
		// record's data.
		holder.titleView.setText(messages.get(position).getTitle());
		holder.descriptionView.setText(messages.get(position).getDescription());
		holder.timeView.setText(messages.get(position).getTime());
		
		// The badge must be set in both branches; otherwise a recycled row could keep a badge from
		// an earlier record. GONE also frees its space.
		if (messages.get(position).isNew()) {
			holder.newBadgeView.setVisibility(View.VISIBLE);
		} else {
			holder.newBadgeView.setVisibility(View.GONE);
		}
		
		// A final copy of the holder, so the anonymous listener can reach the badge view.
		final ViewHolder newHolder = holder;
		// The listener is replaced on every bind so a recycled row acts on its current position,
		// not the one it was created for.
		holder.containerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The read request goes straight through the ApiClient's RequestStarter. Any
				// exception is only printed, so the badge is still hidden and the detail screen
				// still opens when sending fails.
				try {
					RequestStarter requestStarter = ApiClient.getInstance().getClient();
					MessageReadRequest request = new MessageReadRequest();
					request.setNotificationId(messages.get(position).getId());
					requestStarter.start(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
				newHolder.newBadgeView.setVisibility(View.GONE);
				LoanRecord old = messages.get(position);
				// A copy with every field kept except the fifth, which becomes "1".
				LoanRecord message = new LoanRecord(old.getId(), old.getTitle(), old.getDescription(), old.getTime(), "1", old.getApplicationId(), old.getOpenFlag());
				// Writing the copy back into the list keeps the change when the row is rebound
				// later. The badge itself was already hidden directly above.
				messages.set(position, message);
				// 打开消息详情界面
				Intent intent = new Intent(context, MessageInfoActivity.class);
				// LoanRecord goes in as a Serializable extra. The key must match the one
				// MessageInfoActivity reads.
				intent.putExtra("INTENT_MESSAGE_DETIAL_INFO", messages.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
