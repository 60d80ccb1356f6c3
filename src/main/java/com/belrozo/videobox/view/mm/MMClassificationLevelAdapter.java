package com.belrozo.videobox.view.mm;

/** The rows of the classification label picker besides the labels themselves. */
public class MMClassificationLevelAdapter {
    /** The account's default label. */
    public static class DefaultLabelItem {
        public String name;
    }

    /** The row that opens the choice of another label. */
    public static class SelectLabelItem {
    }

    public static class TitleItem {
        public final String title;

        public TitleItem(String title) {
            this.title = title;
        }
    }
}
