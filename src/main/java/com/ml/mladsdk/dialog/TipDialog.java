/*
 * A confirmation dialog with a title, a description and up to two actions. It is inflated from
 * dialog_tip at a fixed 270 by 145 dp and cannot be closed by the back key or an outside tap.
 * Views are bound in init, so the setters can be called right after construction. Both buttons
 * dismiss the dialog and, when an OnSubmitListener is set, report which one was pressed.
 */
package com.ml.mladsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ml.mladsdk.R;
import com.ml.utils.DensityUtils;

public class TipDialog extends Dialog {

    private TextView tv_cancel;
    private TextView tv_submit;
    private TextView tv_title;
    private TextView tv_desc;
    private View rootView;
    private Context mActivity;
    private View vv_line;
    private View view_bottom;

    public TipDialog(@NonNull Context context) {
        super(context, R.style.ChooseImageDialogTheme);
        mActivity = context;
        init();
        setCancelable(false);
    }

    private void init() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_tip, null);
        setContentView(rootView);
        tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tv_submit = rootView.findViewById(R.id.tv_submit);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_desc = rootView.findViewById(R.id.tv_desc);
        vv_line = rootView.findViewById(R.id.vv_line);
        view_bottom = rootView.findViewById(R.id.view_bottom);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Both sides are fixed dp values converted for the density, so long text is not given more
        // room.
        params.width = DensityUtils.dipToPx(mActivity, 270);
        params.height = DensityUtils.dipToPx(mActivity, 145);
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Click handlers are attached only when the dialog is first created, which happens on
        // show().
        initListener();

    }

    private void initListener() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSubmitListener != null) {
                    // Cancel dismisses first and then calls onCancel. Submit does the reverse: it
                    // calls onSubmit first and dismisses afterwards.
                    dismiss();
                    mOnSubmitListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSubmitListener != null) {
                    mOnSubmitListener.onSubmit();
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Shows or hides the cancel button together with vv_line, so both are always in the same
     * state.
     */
    public void setCancelVis(boolean vis) {
        if (vis) {
            tv_cancel.setVisibility(View.VISIBLE);
            vv_line.setVisibility(View.VISIBLE);
        } else {
            tv_cancel.setVisibility(View.GONE);
            vv_line.setVisibility(View.GONE);
        }
    }

    /**
     * Also forces the title visible, so calling it after setTitleVis(false) brings the title back.
     */
    public void setTv_title(String str) {
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(str);
    }

    public void setTv_submit(String str) {
        tv_submit.setText(str);
    }

    public void setTv_cancel(String str) {
        tv_cancel.setText(str);
    }

    public void setTv_desc(String str) {
        tv_desc.setText(str);
    }

    public void setTitleVis(boolean vis) {
        if (!vis) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    // true hides the bottom view, false shows it
    public void setView_bottom(boolean hide) {
        if (hide) {
            view_bottom.setVisibility(View.GONE);
        } else {
            view_bottom.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Optional and public. When none is set, both buttons only dismiss.
     */
    public OnSubmitListener mOnSubmitListener;

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        mOnSubmitListener = onSubmitListener;
    }

    public interface OnSubmitListener {
        void onCancel();

        void onSubmit();
    }
}
