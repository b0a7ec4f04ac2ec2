/*
 * Builds the chat input bar from an inflated layout. The send button passes trimmed text to the
 * ChatManagerKit and clears the box, and the more button toggles a panel that addAction fills.
 * setChatManager must be called before the first send, because the send handler uses the manager
 * directly.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;

/**
 * 聊天输入区：文本框和发送按钮，"更多"按钮展开添加进来的操作
 */
public class InputLayout extends LinearLayout {

    private EditText mTextInput;
    private ImageView mMoreBtn;
    private LinearLayout mMorePanel;
    private ChatManagerKit mChatManager;

    public InputLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.chat_input_layout, this);
        mTextInput = findViewById(R.id.chat_input_text);
        Button sendBtn = findViewById(R.id.chat_input_send);
        mMoreBtn = findViewById(R.id.chat_input_more);
        mMorePanel = findViewById(R.id.chat_input_more_panel);

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces or newlines counts as empty and sends
                // nothing.
                String text = mTextInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                mChatManager.sendTextMessage(text);
                // The box is cleared only after sendTextMessage returns.
                mTextInput.setText("");
            }
        });
        mMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the panel between shown and gone.
                mMorePanel.setVisibility(mMorePanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    public void setChatManager(ChatManagerKit chatManager) {
        mChatManager = chatManager;
    }

    /**
     * 加一项到"更多"面板；有操作时才显示"更多"按钮
     */
    public void addAction(final InputMoreActionUnit action) {
        // attachToRoot is false, so the panel's layout params are applied but the item is added
        // explicitly further down.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.chat_input_more_item, mMorePanel, false);
        ((ImageView) item.findViewById(R.id.chat_more_action_icon)).setImageResource(action.getIconResId());
        ((TextView) item.findViewById(R.id.chat_more_action_title)).setText(action.getTitleId());
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the action runs, so an action that opens another
                // screen leaves the panel closed on return.
                mMorePanel.setVisibility(GONE);
                action.getOnClickListener().onClick(v);
            }
        });
        mMorePanel.addView(item);
        // The more button is made visible as soon as one action has been added.
        mMoreBtn.setVisibility(VISIBLE);
    }
}
