// Stand-in for the header-dialog library (not served): its Builder hands the dialog on to
// material-dialogs, with the header colour on the title and the icon shown for HEADER_WITH_ICON.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public final class MaterialStyledDialog {
    private MaterialStyledDialog() {
    }

    public static class Builder {
        private final MaterialDialog.Builder builder;
        private Style style = Style.HEADER_WITH_ICON;
        private Integer icon;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(String description) {
            builder.content(description);
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            // This stub uses the header colour only to tint the title text. The library itself
            // paints it as the background of the dialog's header.
            builder.titleColorRes(colorRes);
            return this;
        }

        public Builder setIcon(Integer iconRes) {
            icon = iconRes;
            return this;
        }

        public Builder setPositiveText(String text) {
            builder.positiveText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder setNegativeText(String text) {
            builder.negativeText(text);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        public MaterialDialog show() {
            if (style == Style.HEADER_WITH_ICON && icon != null) {
                builder.iconRes(icon);
            }
            return builder.show();
        }
    }
}
