/*
 * Stand-in for the textutillib library (not served by any registry here): a topic, passed between
 * screens as a Serializable extra.
 */
package com.shuyu.textutillib.model;

import java.io.Serializable;

public class TopicModel implements Serializable {
    private final String topicName;
    private final String topicId;

    public TopicModel(String topicName, String topicId) {
        this.topicName = topicName;
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }
}
