/*
 * Sorts message list entries by display name using locale-aware collation. A null display name is
 * treated as "", which collates before any non-empty name.
 */
package com.belrozo.videobox.view.mm;

import androidx.annotation.NonNull;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CollatorNameComparator implements Comparator<MessageList.MessageListEntry> {
    private Collator collator;

    public CollatorNameComparator(@NonNull Locale locale) {
        this.collator = Collator.getInstance(locale);
        // At PRIMARY strength, names that differ only in case, and usually only in accents,
        // compare as 0.
        this.collator.setStrength(Collator.PRIMARY);
    }

    @NonNull
    private String getSortName(@NonNull MessageList.MessageListEntry item) {
        String displayName = item.getDisplayName();
        return displayName == null ? "" : displayName;
    }

    @Override
    public int compare(@NonNull MessageList.MessageListEntry item1, @NonNull MessageList.MessageListEntry item2) {
        // The identity check skips the collator when an entry is compared with itself.
        if (item1 == item2) {
            return 0;
        }
        return this.collator.compare(getSortName(item1), getSortName(item2));
    }
}
