/*
 * Shows a list of Product records in a ListView, one row per record with its number, time and a
 * result text coloured by the record. Each row is inflated once and then reused through a
 * ViewHolder kept in the view's tag, so on reuse getView only binds new text and a new click
 * listener. Tapping a row's background opens ApplicationInfoActivity with that record's id.
 */
package com.zenroto.loan.activity.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroto.loan.R;
import com.zenroto.loan.model.Product;

import java.util.ArrayList;
import java.util.List;

import cn.a.a.a.util.ScreenAdapter;

public class RecordAdapter extends BaseAdapter {
    private Context context;
    private List<Product> items;
    private LayoutInflater inflater;

    public RecordAdapter(Context context,List<Product> items) {
        this.context = context;
        this.items = items;
        this.inflater=LayoutInflater.from(context);
        // A null list is swapped for an empty one, so getCount returns 0 instead of throwing. A
        // non-null list is kept as the same object, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        if (items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id means whatever record sits at that position
        // at the time.
        return position;
    }
    /**
     * Holds the views looked up once per inflated row, so a reused row skips findViewById.
     */
    class ViewHolder{
        TextView numberView;
        TextView descriptionView;
        TextView timeView;
        TextView resultView;

        LinearLayout itemBgLayout;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse: inflate, scale and cache the views.
        // Otherwise the holder stored in the tag is reused.
        if (convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.listitem_record,null);
            // Scaling runs only when a row is first inflated. A reused row keeps the scaling it
            // already has.
            ScreenAdapter.adaptViewGroup((LinearLayout) convertView.findViewById(R.id.ll_root_item_record_bg));
            holder.itemBgLayout=(LinearLayout) convertView.findViewById(R.id.ll_item_record_bg);
            holder.numberView=(TextView) convertView.findViewById(R.id.tv_item_record_no);
            holder.descriptionView=(TextView) convertView.findViewById(R.id.tv_item_record_description);
            holder.timeView=(TextView) convertView.findViewById(R.id.tv_item_record_time);
            holder.resultView=(TextView) convertView.findViewById(R.id.tv_item_record_result);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }
        holder.numberView.setText(items.get(position).getNumber());
        holder.timeView.setText(items.get(position).getTime());
        // getResultColor must return a string that Color.parseColor accepts, such as "#RRGGBB".
        // Otherwise parseColor throws IllegalArgumentException and the row fails to bind.
        holder.resultView.setTextColor(Color.parseColor(items.get(position).getResultColor()));
        holder.resultView.setText(items.get(position).getResultText());

       
        // The listener is set again on every bind, so a reused row opens the record at its current
        // position and not the one it first showed. The record is read from items when the click
        // happens.
        holder.itemBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApplicationInfoActivity.class);
                intent.putExtra("INTENT_APPLICATIONINFO_ID", items.get(position).getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }


}
