/*
 * Stand-in for the textutillib library (not served by any registry here): an EditText that takes
 * topics as coloured "#name#" text.
 */
package com.shuyu.textutillib;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.shuyu.textutillib.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

public class RichEditText extends EditText {
    private int colorTopic = Color.BLUE;
    private List<TopicModel> topicModels = new ArrayList<>();

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setColorTopic(int colorTopic) {
        this.colorTopic = colorTopic;
    }

    /**
     * The list that each inserted topic is added to.
     */
    void setTopicModels(List<TopicModel> topicModels) {
        this.topicModels = topicModels;
    }

    /**
     * Inserts "#name#" at the cursor in the topic colour.
     */
    public void resolveTopicResult(TopicModel topicModel) {
        String topic = "#" + topicModel.getTopicName() + "#";
        int start = Math.max(getSelectionStart(), 0);
        Editable text = getText();
        text.insert(start, topic);
        text.setSpan(new ForegroundColorSpan(colorTopic), start, start + topic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        topicModels.add(topicModel);
    }

    /**
     * The text as typed, topics included as "#name#".
     */
    public String getRealText() {
        return getText().toString();
    }
}
