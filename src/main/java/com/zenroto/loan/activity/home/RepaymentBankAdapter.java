/*
 * Binds a list of BankInfo items to list rows, each showing a bank logo loaded asynchronously from
 * a URL plus the bank name. Each row is inflated and scaled only when the list has no recycled
 * view to offer. Its child views are cached in a ViewHolder kept as the row's tag, so recycled
 * rows skip the lookups.
 */
package com.zenroto.loan.activity.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenroto.loan.R;
import com.zenroto.loan.custmizeviews.CheckableLayout;
import com.zenroto.loan.model.BankInfo;
import com.zenroto.loan.util.ImageOptionsFactory;

import cn.a.a.a.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class RepaymentBankAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private List<BankInfo> items = new ArrayList<BankInfo>();
	private DisplayImageOptions imageOptions;

	public RepaymentBankAdapter(Context context, List<BankInfo> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The caller's list replaces the initial empty one and is not copied, so it must not be
		// null: getCount calls size on it directly.
		this.items = items;
		this.imageOptions = ImageOptionsFactory.getDisplayOptions();
	}

	class ViewHolder {
		private ImageView logoView;
		private TextView nameView;
		private CheckBox checkBox;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, not any identifier taken from the bank record.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_repayment_bank,
					null);
			CheckableLayout rootLayout = (CheckableLayout) convertView
					.findViewById(R.id.rl_root_item_repayment_bg);
			// Screen scaling runs only on a freshly inflated row; a recycled row was already
			// scaled when it was first created.
			ScreenAdapter.adaptViewGroup(rootLayout);

			holder.logoView = (ImageView) convertView
					.findViewById(R.id.iv_item_repayment_logo);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_item_repayment_change);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_item_repayment_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The item's logo URL is treated as a path and appended to the fixed host string.
		String bankUrl = "https://app.loanservice.example" + items.get(position).getLogoUrl();
		// Loading goes through the shared ImageLoader singleton with the common display options
		// and no progress listener.
		ImageLoader.getInstance().displayImage(bankUrl, holder.logoView,
				imageOptions, null);
		holder.nameView.setText(items.get(position).getName());
		return convertView;
	}
}
