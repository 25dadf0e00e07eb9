package com.xw.repo;

/**
 * Part of the BubbleSeekBar stand-in (see BubbleSeekBar): collects the settings that build()
 * hands to the bar.
 */
public class BubbleConfigBuilder {
    final BubbleSeekBar bar;
    float min;
    float max = 100;
    float progress;
    int sectionCount = 10;
    int trackColor = 0xFFBDBDBD;
    int secondTrackColor = 0xFF1E88E5;
    int thumbColor = 0xFF1E88E5;
    int sectionTextColor = 0xFF616161;
    int sectionTextSize = 14;
    int thumbTextSize = 14;
    boolean showSectionText;
    boolean showSectionMark;
    boolean showThumbText;
    boolean snapToSection;
    boolean touchToSeek;

    BubbleConfigBuilder(BubbleSeekBar bar) {
        this.bar = bar;
    }

    public BubbleConfigBuilder min(float min) {
        this.min = min;
        return this;
    }

    public BubbleConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    public BubbleConfigBuilder progress(float progress) {
        this.progress = progress;
        return this;
    }

    public BubbleConfigBuilder sectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
        return this;
    }

    public BubbleConfigBuilder trackColor(int trackColor) {
        this.trackColor = trackColor;
        return this;
    }

    public BubbleConfigBuilder secondTrackColor(int secondTrackColor) {
        this.secondTrackColor = secondTrackColor;
        return this;
    }

    public BubbleConfigBuilder thumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        return this;
    }

    public BubbleConfigBuilder showSectionText() {
        this.showSectionText = true;
        return this;
    }

    /** On release the thumb moves to the nearest section mark. */
    public BubbleConfigBuilder autoAdjustSectionMark() {
        this.snapToSection = true;
        return this;
    }

    public BubbleConfigBuilder sectionTextColor(int sectionTextColor) {
        this.sectionTextColor = sectionTextColor;
        return this;
    }

    public BubbleConfigBuilder sectionTextSize(int sectionTextSize) {
        this.sectionTextSize = sectionTextSize;
        return this;
    }

    public BubbleConfigBuilder showThumbText() {
        this.showThumbText = true;
        return this;
    }

    public BubbleConfigBuilder thumbTextSize(int thumbTextSize) {
        this.thumbTextSize = thumbTextSize;
        return this;
    }

    public BubbleConfigBuilder showSectionMark() {
        this.showSectionMark = true;
        return this;
    }

    /** The thumb moves from section mark to section mark only. */
    public BubbleConfigBuilder seekStepSection() {
        // This sets the same flag as autoAdjustSectionMark, so in this stub the thumb still moves
        // freely while dragged and only snaps to a mark on release, unlike BubbleSeekBar, where
        // the progress steps by whole sections during the drag.
        this.snapToSection = true;
        return this;
    }

    public BubbleConfigBuilder touchToSeek() {
        this.touchToSeek = true;
        return this;
    }

    /** The texts are drawn below the marks whatever the position asked. */
    public BubbleConfigBuilder sectionTextPosition(int position) {
        return this;
    }

    public void build() {
        bar.config(this);
    }
}
