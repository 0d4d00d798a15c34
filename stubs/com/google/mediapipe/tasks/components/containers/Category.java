// Stand-in for MediaPipe's Category (not served by the registry): a named score.
package com.google.mediapipe.tasks.components.containers;

/**
 * Only name and score, unlike MediaPipe's, which also has index and display name.
 */
public class Category {
    public final String categoryName;
    public final float score;

    public Category(String categoryName, float score) {
        this.categoryName = categoryName;
        this.score = score;
    }

    public String categoryName() {
        return this.categoryName;
    }

    public float score() {
        return this.score;
    }
}
