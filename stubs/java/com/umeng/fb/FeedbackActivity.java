/*
 * Stand-in for the Umeng feedback SDK's feedback screen: a text box for the feedback, the contact
 * fields that the app's FeedBackListener reads (looked up by their resource names et_phone and
 * et_QQ), a send button and, when asked for, a back button. Sending runs the listener's
 * onSubmitFB, hands the text to UMFeedbackService and closes the screen.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FeedbackActivity extends Activity {
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (UMFeedbackService.goBackButtonVisible) {
            root.addView(button("返回", new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            }));
        }
        content = new EditText(this);
        content.setHint("请输入您的反馈");
        content.setMinLines(4);
        root.addView(content);
        root.addView(field("et_phone", "电话"));
        root.addView(field("et_QQ", "QQ"));
        root.addView(button("发送", new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        }));
        setContentView(root);
        if (UMFeedbackService.listener != null) {
            UMFeedbackService.listener.onResetFB(this, UMFeedbackService.contactMap, UMFeedbackService.remarkMap);
        }
    }

    private void submit() {
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "请输入您的反馈", Toast.LENGTH_SHORT).show();
            return;
        }
        if (UMFeedbackService.listener != null) {
            UMFeedbackService.listener.onSubmitFB(this);
        }
        UMFeedbackService.send(text);
        Toast.makeText(this, "反馈已发送", Toast.LENGTH_SHORT).show();
        finish();
    }

    private EditText field(String idName, String hint) {
        EditText edit = new EditText(this);
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        if (id != 0) {
            edit.setId(id);
        }
        edit.setHint(hint);
        edit.setSingleLine(true);
        return edit;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
