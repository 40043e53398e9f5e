// Stand-in for the header-dialog library's style enum (not served): what the dialog's header shows.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON,
    HEADER_WITH_TITLE
}
