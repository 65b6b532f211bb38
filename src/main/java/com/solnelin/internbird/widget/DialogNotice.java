/*
 * Confirmation dialog for clearing one kind of collection. The style chosen before showing picks
 * the warning text, and Confirm runs a CommonInterface callback before closing. Tapping outside
 * does not close it.
 */
package com.solnelin.internbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.CommonInterface;

public class DialogNotice extends Dialog {
    private Context context;
    private View mView;
    private CommonInterface commonInterface;
    private TextView tvContent;
    private Button btnCancel, btnConfirm;
    private String style;

    public DialogNotice(Context context) {
        super(context, R.style.Dialog_Sytle);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Must be set before the dialog is first shown. onCreate switches on this string, and a switch
     * on a null String throws NullPointerException.
     */
    public void setNoticeStyle(String style) {
        this.style = style;
    }

    public void setNoticeCallback(CommonInterface commonInterface) {
        this.commonInterface = commonInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData and initEvent use the views that initView finds.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_notice, null);
        setContentView(mView);
        tvContent = (TextView) mView.findViewById(R.id.tv_dContent);
        btnCancel = (Button) mView.findViewById(R.id.btn_dCancel);
        btnConfirm = (Button) mView.findViewById(R.id.btn_dConfirm);
    }

    private void initData() {
        // "det", "job" and "company" each set their own warning. Any other value keeps whatever
        // text the layout defines.
        switch (style) {
            case "det":
                tvContent.setText("系统将清空您的所有外网收藏，是否继续？");
                break;
            case "job":
                tvContent.setText("系统将清空您的所有职位收藏，是否继续？");
                break;
            case "company":
                tvContent.setText("系统将清空您的所有公司收藏，是否继续？");
                break;
        }
    }

    private void initEvent() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setNoticeCallback must have been called, since this calls the callback without a
                // null check. The callback runs before dismiss.
                commonInterface.setFirst();
                dismiss();
            }
        });
    }
}
