/*
 * Lists feedback choices as rows, each with a name and a checkbox, and writes every toggle back to
 * the matching FeedBackBean so the caller's list holds the current choices. Any number of rows can
 * be checked at once. The list object passed in is kept rather than copied, so changes to it show
 * up after a notify call.
 */
package com.ml.mladsdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ml.mladsdk.R;
import com.ml.mladsdk.config.FeedBackBean;

import java.util.List;

public class FeedBackAdapter extends RecyclerView.Adapter<FeedBackAdapter.WithdrawHolder> {

    private Activity mContext;
    private List<FeedBackBean> mDataList;

    public FeedBackAdapter(Activity context, List<FeedBackBean> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    @NonNull
    @Override
    public WithdrawHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback, parent, false);
        return new WithdrawHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawHolder holder, int position) {
        final FeedBackBean feedBackBean = mDataList.get(position);

        holder.tv_name.setText(feedBackBean.getName());

        // The checkbox is set from the bean on every bind because holders are reused for other
        // rows. The old row's listener is dropped first, so setting it leaves that row's bean as
        // it is.
        holder.cb_check.setOnCheckedChangeListener(null);
        // The checked state is always taken from the bean, so a recycled row never shows the
        // previous row's tick.
        if (feedBackBean.isCheck()) {
            holder.cb_check.setChecked(true);
        } else {
            holder.cb_check.setChecked(false);
        }

        // The listener captures this bind's bean, so a toggle updates only the row currently shown
        // in the holder.
        holder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                feedBackBean.setCheck(isChecked);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up the row's name and checkbox once per inflated view, so later binds reuse them.
     */
    static class WithdrawHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tv_name;
        CheckBox cb_check;

        public WithdrawHolder(View view) {
            super(view);
            rootView = view;
            tv_name = rootView.findViewById(R.id.tv_name);
            cb_check = rootView.findViewById(R.id.cb_check);
        }
    }

}
