/*
 * Dialog that asks for a nickname and passes the trimmed, non-empty text to a CommonStrInter
 * callback. Tapping outside does not close it; only Cancel, or Yes with text, dismisses it.
 */
package com.solnelin.internbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.CommonStrInter;
import com.solnelin.internbird.util.ToastUtils;

public class DialogNickname extends Dialog {
    private Context context;
    private CommonStrInter commonStrInter;
    private EditText etNickName;
    private Button btnYes, btnCancel;

    public DialogNickname(Context context) {
        super(context, R.style.Dialog_Sytle);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Must be called before the user confirms a non-empty name, because the Yes handler calls the
     * callback without a null check.
     */
    public void setNickCB(CommonStrInter commonStrInter) {
        this.commonStrInter = commonStrInter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nick_name);
        etNickName = (EditText) findViewById(R.id.et_nnNickName);
        btnCancel = (Button) findViewById(R.id.btn_nnCancel);
        btnYes = (Button) findViewById(R.id.btn_nnYes);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input like "  Tom " is sent as "Tom". Whitespace-only input
                // counts as empty and shows a toast instead of closing the dialog.
                String nick = etNickName.getText().toString().trim();
                if (!TextUtils.isEmpty(nick)) {
                    commonStrInter.setStrCallback(etNickName.getText().toString().trim());
                    dismiss();
                } else {
                    ToastUtils.show(context, "请输入昵称");
                }
            }
        });
    }
}
