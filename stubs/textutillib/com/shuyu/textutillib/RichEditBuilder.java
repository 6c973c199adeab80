/*
 * Stand-in for the textutillib library (not served by any registry here): sets up a RichEditText
 * and reports a typed "@" or "#" to the jump listener.
 */
package com.shuyu.textutillib;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.shuyu.textutillib.listener.OnEditTextUtilJumpListener;
import com.shuyu.textutillib.model.TopicModel;

import java.util.List;

public class RichEditBuilder {
    private RichEditText editText;
    private List<TopicModel> topicModels;
    private String colorTopic;
    private OnEditTextUtilJumpListener jumpListener;

    public RichEditBuilder setEditText(RichEditText editText) {
        this.editText = editText;
        return this;
    }

    public RichEditBuilder setTopicModels(List<TopicModel> topicModels) {
        this.topicModels = topicModels;
        return this;
    }

    /**
     * This stand-in inserts no "@user" mentions, so the user list is not kept.
     */
    public RichEditBuilder setUserModels(List<Object> userModels) {
        return this;
    }

    public RichEditBuilder setColorTopic(String colorTopic) {
        this.colorTopic = colorTopic;
        return this;
    }

    public RichEditBuilder setEditTextAtUtilJumpListener(OnEditTextUtilJumpListener jumpListener) {
        this.jumpListener = jumpListener;
        return this;
    }

    public void builder() {
        editText.setTopicModels(topicModels);
        editText.setColorTopic(Color.parseColor(colorTopic));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@') {
                    jumpListener.notifyAt();
                } else if (count == 1 && s.charAt(start) == '#') {
                    jumpListener.notifyTopic();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
