/*
 * Supplies the cells of a chat member grid: one cell per buddy, then, unless the grid is editable
 * or read-only, an Add button cell and, when the remove button is on and there are at least two
 * buddies, a Remove button cell. getCount decides how many cells exist, and caps them at
 * BuddyGridConfig.MAX_ITEM_COUNT when a column count is set. getItem maps each position to a buddy
 * or to the ADD_TAG or REMOVE_TAG marker, and getItemViewType and getView dispatch on that result.
 * Taps are forwarded to the owning MMChatBuddiesGridView, and nothing here notifies the grid when
 * buddies or flags change.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrozo.videobox.fragment.BuddyGridConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.zoom.proguard.LocaleUtils;
import us.zoom.videomeetings.R;

class MMChatBuddiesGridAdapter extends BaseAdapter {
    private static final String ADD_TAG = "Add";
    private static final String REMOVE_TAG = "Remove";
    private static final int ITEM_TYPE_BUDDY = 0;
    private static final int ITEM_TYPE_ADD = 1;
    private static final int ITEM_TYPE_REMOVE = 2;
    private static final int VIEW_TYPE_ADD = 1;
    private static final int VIEW_TYPE_REMOVE = 2;
    /**
     * Buddies in display order; grid positions from 0 upward map straight onto this list before
     * any button cells.
     */
    private List<MMBuddyItem> buddyItems;
    private Context context;
    private MMChatBuddiesGridView gridView;
    /**
     * Only the first entry is compared with each buddy's jid; null or empty means no buddy is
     * highlighted.
     */
    private List<String> highlightJids;
    private boolean isReadOnly;
    private boolean isEditable;
    private boolean showRemoveButton;
    /**
     * Above zero, getCount caps the total cells at BuddyGridConfig.MAX_ITEM_COUNT; zero means no
     * cap.
     */
    private int columnCount;

    public MMChatBuddiesGridAdapter(Context context, MMChatBuddiesGridView gridView) {
        assert (context != null);
        buddyItems = new ArrayList<>();
        isReadOnly = false;
        isEditable = false;
        showRemoveButton = false;
        columnCount = 0;
        this.context = context;
        this.gridView = gridView;
    }

    public void clearBuddies() {
        buddyItems.clear();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void addBuddy(MMBuddyItem buddyItem) {
        assert (buddyItem != null);
        buddyItems.add(buddyItem);
    }

    public void setHighlightJids(List<String> highlightJids) {
        this.highlightJids = highlightJids;
    }

    public void setShowRemoveButton(boolean showRemoveButton) {
        this.showRemoveButton = showRemoveButton;
    }

    /**
     * Returning false makes the grid ask isEnabled per position, where buddy cells report
     * disabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns a copy, so callers can change the result without changing the grid's contents.
     */
    public List<MMBuddyItem> getBuddies() {
        List<MMBuddyItem> buddyItems = new ArrayList<>();
        buddyItems.addAll(this.buddyItems);
        return buddyItems;
    }

    /**
     * A recycled view is reused only when tagged ADD_TAG; anything else is replaced by a freshly
     * inflated Add layout, and the click listener is set again on every call.
     */
    private View getAddView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || !ADD_TAG.equals(view.getTag())) {
            view = LayoutInflater.from(context).inflate(R.layout.zm_mm_chat_add_buddy_btn, parent, false);
            view.setTag(ADD_TAG);
        }
        View btnAdd = view.findViewById(R.id.imageButton);
        if (btnAdd != null) {
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gridView.onClickAddBuddy();
                }
            });
        }
        return view;
    }

    /**
     * Reuses convertView only when it is already a buddy cell; listeners are set on every call so
     * a recycled cell reports the buddy it now shows.
     */
    private View getBuddyView(final MMBuddyItem buddyItem, View convertView) {
        MMChatBuddyItemView buddyItemView = null;
        if (convertView instanceof MMChatBuddyItemView) {
            buddyItemView = (MMChatBuddyItemView) convertView;
        } else {
            buddyItemView = new MMChatBuddyItemView(context);
        }
        buddyItemView.setScreenName(buddyItem.getScreenName());
        // Example: highlightJids [a, b] marks only buddy a, because only the first entry is
        // checked.
        buddyItemView.setAdditionalInfo(highlightJids != null && highlightJids.size() > 0 && highlightJids.get(0).equals(buddyItem.buddyJid));
        buddyItemView.setScreenNameDescription(buddyItem.getScreenName(), highlightJids != null && highlightJids.size() > 0 && highlightJids.get(0).equals(buddyItem.buddyJid));
        // Removal is offered only in editable, non-read-only mode, and never for the current user
        // or a robot.
        buddyItemView.setRemoveEnabled(!this.isReadOnly && this.isEditable && !buddyItem.isMySelf() && !buddyItem.isRobot());
        buddyItemView.setOnButtonRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridView.onClickRemoveBuddy(buddyItem);
            }
        });
        buddyItemView.setOnAvatarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridView.onClickBuddyAvatar(buddyItem);
            }
        });
        // isInEditMode is true inside layout tools, where avatar loading is skipped.
        if (!buddyItemView.isInEditMode()) {
            buddyItemView.bindAvatar(context, buddyItem);
        }
        return buddyItemView;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Same reuse rule as getAddView, keyed on REMOVE_TAG and the remove button layout.
     */
    private View getRemoveView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || !REMOVE_TAG.equals(view.getTag())) {
            view = LayoutInflater.from(context).inflate(R.layout.zm_mm_chat_remove_buddy_btn, parent, false);
            view.setTag(REMOVE_TAG);
        }
        View btnRemove = view.findViewById(R.id.imageButton);
        if (btnRemove != null) {
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gridView.onClickRemoveBuddies();
                }
            });
        }
        return view;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public boolean isEditable() {
        return this.isEditable;
    }

    public boolean isReadOnly() {
        return this.isReadOnly;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void sortBuddies() {
        Collections.sort(buddyItems, new BuddyNameComparator(LocaleUtils.getLocale()));
    }

    /**
     * Example without a column cap, remove button on and not editable: 3 buddies give 5 cells, 1
     * buddy gives 2. With a cap, once buddies exceed MAX_ITEM_COUNT - 2 the count stays at
     * MAX_ITEM_COUNT, so only the first MAX_ITEM_COUNT - 2 buddies appear.
     */
    @Override
    public int getCount() {
        if (columnCount > 0) {
            if (showRemoveButton) {
                // Editable or read-only mode adds no button cells, yet the buddy count is still
                // held to MAX_ITEM_COUNT - 2.
                if (this.isEditable || this.isReadOnly) {
                    return Math.min(buddyItems.size(), BuddyGridConfig.MAX_ITEM_COUNT - 2);
                }
                if (buddyItems.size() <= 1) {
                    return buddyItems.size() + 1;
                }
                return (buddyItems.size() <= BuddyGridConfig.MAX_ITEM_COUNT - 2 ? buddyItems.size() + 2 : BuddyGridConfig.MAX_ITEM_COUNT);
            } else {
                if (this.isEditable || this.isReadOnly) {
                    return Math.min(buddyItems.size(), BuddyGridConfig.MAX_ITEM_COUNT - 1);
                }
                return (buddyItems.size() <= BuddyGridConfig.MAX_ITEM_COUNT - 1 ? buddyItems.size() + 1 : BuddyGridConfig.MAX_ITEM_COUNT);
            }
        } else {
            if (this.isEditable || this.isReadOnly) {
                return buddyItems.size();
            }
            if (showRemoveButton) {
                if (buddyItems.size() <= 1) {
                    return buddyItems.size() + 1;
                }
                return buddyItems.size() + 2;
            } else {
                return buddyItems.size() + 1;
            }
        }
    }

    /**
     * Buttons occupy the last positions of getCount, so they are located from count rather than
     * from the list size; e.g. 3 buddies with the remove button give count 5, Add at 3 and Remove
     * at 4.
     */
    @Override
    public Object getItem(int position) {
        int count = getCount();
        if ((position < 0) || (position >= count)) {
            return null;
        } else if (this.isEditable || this.isReadOnly) {
        } else if (showRemoveButton) {
            // With one buddy or none, getCount adds only the Add cell.
            if (buddyItems.size() <= 1) {
                if (position == count - 1) {
                    return ADD_TAG;
                }
            } else {
                if (position == count - 2) {
                    return ADD_TAG;
                }
                if (position == count - 1) {
                    return REMOVE_TAG;
                }
            }
        } else if (position == count - 1) {
            return ADD_TAG;
        }
        // Every position reaching here is below buddyItems.size(), in capped and uncapped modes
        // alike.
        return buddyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An out-of-range position gives null from getItem and falls through to ITEM_TYPE_BUDDY.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (!(item instanceof MMBuddyItem)) {
            if (ADD_TAG.equals(item)) {
                return VIEW_TYPE_ADD;
            } else if (REMOVE_TAG.equals(item)) {
                return VIEW_TYPE_REMOVE;
            }
        }
        return ITEM_TYPE_BUDDY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Also returns null for any item that is neither a buddy nor a button marker.
        if ((position < 0) || (position >= getCount())) {
            return null;
        }
        Object item = getItem(position);
        if (item instanceof MMBuddyItem) {
            return getBuddyView((MMBuddyItem) item, convertView);
        } else if (ADD_TAG.equals(item)) {
            return getAddView(convertView, parent);
        } else if (REMOVE_TAG.equals(item)) {
            return getRemoveView(convertView, parent);
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Covers the three values getItemViewType returns: buddy 0, Add 1, Remove 2.
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only Add and Remove cells are enabled; buddy cells rely on their own avatar and
        // remove-button listeners.
        return getItemViewType(position) != 0;
    }
}
