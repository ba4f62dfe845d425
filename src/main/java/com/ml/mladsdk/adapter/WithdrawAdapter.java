/*
 * Draws each cash-out option as a card with a name, a description, an optional tag and a selection
 * mark taken from the bean's check flag. The adapter keeps no selection of its own. A card tap is
 * passed to the registered ItemClickListener with its position, and the owner changes the flags
 * and calls notifyDataSetChanged to redraw.
 */
package com.ml.mladsdk.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ml.mladsdk.R;
import com.ml.mladsdk.config.DataBean;

import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.WithdrawHolder> {

    private Activity mContext;
    private List<DataBean> mDataList;

    public WithdrawAdapter(Activity context, List<DataBean> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    @NonNull
    @Override
    public WithdrawHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_withdraw_layout, parent, false);
        return new WithdrawHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawHolder holder, final int position) {
        final DataBean dataBean = mDataList.get(position);

        holder.tv_name.setText(dataBean.getName());

        holder.tv_desc.setText(dataBean.getDesc());

        // With no mark, the tag becomes INVISIBLE rather than GONE, so it still takes its space.
        // Its text is also cleared, so a recycled card shows no old tag.
        if (!TextUtils.isEmpty(dataBean.getMark())) {
            holder.tv_tag.setVisibility(View.VISIBLE);
            holder.tv_tag.setText(dataBean.getMark());
        } else {
            holder.tv_tag.setVisibility(View.INVISIBLE);
            holder.tv_tag.setText("");
        }

        // Checked cards get the orange outline and the tick, and the others get the gray outline.
        // Both branches set the views, so recycled holders are always reset.
        if (dataBean.isCheck()) {
            holder.ll_content.setBackgroundResource(R.drawable.shape_5_corners_stroke_orange);
            holder.iv_select.setVisibility(View.VISIBLE);
        } else {
            holder.ll_content.setBackgroundResource(R.drawable.shape_5_corners_stroke_gray);
            holder.iv_select.setVisibility(View.INVISIBLE);
        }

        holder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; if no listener is set, taps are
                // ignored.
                if (mListener != null) {
                    mListener.onItemClick(v, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Finds the card views once per inflated layout.
     */
    static class WithdrawHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout ll_content;
        TextView tv_name;
        TextView tv_desc;
        TextView tv_tag;
        ImageView iv_select;

        public WithdrawHolder(View view) {
            super(view);
            rootView = view;
            ll_content = rootView.findViewById(R.id.ll_content);
            tv_name = rootView.findViewById(R.id.tv_name);
            tv_desc = rootView.findViewById(R.id.tv_desc);
            iv_select = rootView.findViewById(R.id.iv_select);
            tv_tag = rootView.findViewById(R.id.tv_tag);
        }
    }


    /**
     * item点击回调接口
     */
    public interface ItemClickListener {
        void onItemClick(View itemView, int position);
    }
    /**
     * Set by the owner after construction; it stays null until setOnItemClickListener is called.
     */
    private ItemClickListener mListener;

    /**
     * 设置item点击监听
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

}
