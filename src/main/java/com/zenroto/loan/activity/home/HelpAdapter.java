/*
 * Feeds a list view with one row per AddressItem, showing its phone and name. Each row is inflated
 * once, scaled by ScreenAdapter and then recycled, with its two text views cached in a ViewHolder
 * kept as the row's tag.
 */
package com.zenroto.loan.activity.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.a.a.a.util.ScreenAdapter;

import com.zenroto.loan.R;
import com.zenroto.loan.model.AddressItem;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear once the
     * adapter is told the data changed.
     */
    private List<AddressItem> items;
    private Context context;
    class ViewHolder {
        TextView phoneView;
        TextView nameView;
    }
    public HelpAdapter(Context context, List<AddressItem> items){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if(this.items == null){
            this.items = new ArrayList<AddressItem>();
        }
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int i) {
        return items.get(i);
    }
    @Override
    public long getItemId(int i) {
        // The row position doubles as its id; for example, the third row has id 2.
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.listitem_help, null);
            LinearLayout root = (LinearLayout)view.findViewById(R.id.ll_root_item_help_bg);
            // Scaling runs only here, on a newly inflated row; recycled rows skip this branch and
            // keep the scaling they already have.
            ScreenAdapter.adaptViewGroup(root);
            holder.phoneView = (TextView)view.findViewById(R.id.tv_help_phone);
            holder.nameView = (TextView)view.findViewById(R.id.tv_help_name);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        holder.phoneView.setText(items.get(i).getPhone());
        holder.nameView.setText(items.get(i).getName());
        return view;
    }
}
