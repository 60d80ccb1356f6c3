/*
 * Orders buddy items for a list: each deactivated item sorts after each active one, then audit
 * robots after the rest, then robots after non-robots. Items that tie on all three flags are
 * compared by locale collation of their sort key, or their email when the key is empty.
 */
package com.belrozo.videobox.view.mm;

import androidx.annotation.NonNull;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import us.zoom.proguard.StringUtils;

public class BuddyNameComparator implements Comparator<MMBuddyItem> {
    private Collator collator;

    public BuddyNameComparator(@NonNull Locale locale) {
        this.collator = Collator.getInstance(locale);
        // PRIMARY strength makes the collator ignore case and, in most locales, accents, so "anna"
        // and "Anna" compare equal.
        this.collator.setStrength(Collator.PRIMARY);
    }

    @NonNull
    private String getSortKeyOrEmail(@NonNull MMBuddyItem item) {
        // When sortKey is null or empty, the email is used instead, and a null email becomes "",
        // so the collator never receives null.
        String key = item.sortKey;
        if (StringUtils.isEmptyOrNull(key)) {
            key = item.email == null ? "" : item.email;
        }
        return key;
    }

    @Override
    public int compare(@NonNull MMBuddyItem item1, @NonNull MMBuddyItem item2) {
        if (item1 == item2) {
            return 0;
        }
        // The deactivated check runs first, so a deactivated human still sorts after an active
        // robot.
        if (item1.isDeactivated() && !item2.isDeactivated()) {
            return 1;
        }
        if (!item1.isDeactivated() && item2.isDeactivated()) {
            return -1;
        }
        if (item1.isAuditRobot() && !item2.isAuditRobot()) {
            return 1;
        }
        if (!item1.isAuditRobot() && item2.isAuditRobot()) {
            return -1;
        }
        if (item1.isRobot() && !item2.isRobot()) {
            return 1;
        }
        if (!item1.isRobot() && item2.isRobot()) {
            return -1;
        }
        return this.collator.compare(getSortKeyOrEmail(item1), getSortKeyOrEmail(item2));
    }
}
