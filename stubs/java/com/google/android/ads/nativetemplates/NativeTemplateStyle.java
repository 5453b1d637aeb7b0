// Stand-in for the native ad templates module's NativeTemplateStyle (com.google.android.ads.nativetemplates): only the main background colour the app sets.
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    final int mainBackgroundColor;

    NativeTemplateStyle(int mainBackgroundColor) {
        this.mainBackgroundColor = mainBackgroundColor;
    }

    public static class Builder {
        int mainBackgroundColor;

        public Builder() {
        }

        public Builder withMainBackgroundColor(int mainBackgroundColor) {
            this.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle(mainBackgroundColor);
        }
    }
}
