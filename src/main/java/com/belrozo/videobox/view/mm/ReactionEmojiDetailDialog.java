/*
 * Shows the emoji reactions on one chat message in a bottom-sheet dialog, with a tab row over a
 * pager and one tab label per emoji. The nested builder collects the size, message, selected emoji
 * key, context, page limit and read-only flag, and build copies them onto a new dialog through
 * private setters. When the dialog is created, the sheet's size comes from the largest reaction
 * count unless a width or height was given. When the view is created, the adapter, pager and tabs
 * are wired together and the page for the selected key is opened.
 */
package com.belrozo.videobox.view.mm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import us.zoom.proguard.BaseDialogFragment;
import us.zoom.proguard.BottomSheetDialog;
import us.zoom.proguard.DensityUtils;
import us.zoom.proguard.EmojiReaction;
import us.zoom.proguard.ReactionEmojiPagerAdapter;
import us.zoom.proguard.StringUtils;
import us.zoom.uicommon.widget.view.ZMViewPager;
import us.zoom.videomeetings.R;

public class ReactionEmojiDetailDialog extends BaseDialogFragment implements TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>{
  private static final String TAG = "ReactionEmojiDetailDialog";

  private TabLayout tabLayout;
  private ZMViewPager viewPager;
  private Context context;
  /**
   * Zero means no size was given, so onCreateDialog uses a fraction of the display instead.
   */
  private int width = 0;
  private int height = 0;
  /**
   * Stays 5 unless the builder passes a nonzero limit.
   */
  private int pageLimit = 5;
  private String selectedEmojiKey;
  private MMMessageItem messageItem;
  private Boolean readOnly;
  private ReactionEmojiPagerAdapter pagerAdapter;

  /**
   * Scans every reaction and keeps the highest count. It gives 0 with no message item or with a
   * null or empty list. For example, counts 2, 7 and 3 give 7.
   */
  private long getMaxReactionCount() {
    if (messageItem == null) {
      return 0;
    }
    List<EmojiReaction> reactions = messageItem.getEmojiReactions();
    long max = 0;
    if (reactions != null && reactions.size() != 0) {
      for (EmojiReaction reaction : reactions) {
        if (reaction.getCount() > max) {
          max = reaction.getCount();
        }
      }
    }
    return max;
  }

  /**
   * Nothing is checked here. Each call to build makes a separate dialog from the current values.
   */
  public static class Builder {
    private int width = 0;
    private int height = 0;
    private MMMessageItem messageItem;
    private String selectedEmojiKey;
    private Context context;
    /**
     * Stays 0 unless setPageLimit is called, and the dialog ignores 0 and keeps its own default.
     */
    private int pageLimit;
    private Boolean readOnly;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setWidth(int width) {
      this.width = width;
      return this;
    }

    public Builder setHeight(int height) {
      this.height = height;
      return this;
    }

    public Builder setMessageItem(MMMessageItem messageItem) {
      this.messageItem = messageItem;
      return this;
    }

    public Builder setReadOnly(Boolean readOnly) {
      this.readOnly = readOnly;
      return this;
    }

    public Builder setSelectedEmojiKey(String selectedEmojiKey) {
      this.selectedEmojiKey = selectedEmojiKey;
      return this;
    }

    public ReactionEmojiDetailDialog build() {
      return fromBuilder(this);
    }

    /**
     * Builds the dialog, shows it, and returns it so the caller can hold a reference.
     */
    public ReactionEmojiDetailDialog showDialog(final FragmentManager fragmentManager) {
      ReactionEmojiDetailDialog dialog = build();
      dialog.showDialog(fragmentManager);
      return dialog;
    }

    public Builder setPageLimit(int pageLimit) {
      this.pageLimit = pageLimit;
      return this;
    }
  }

  public static Builder builder(Context context) {
    return new Builder(context);
  }

  private void setPageLimit(int pageLimit) {
    // Only 0 is skipped, so a negative limit still reaches the pager.
    if (pageLimit == 0) {
      return;
    }
    this.pageLimit = pageLimit;
  }

  private void setDialogSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  private void setMessageItem(MMMessageItem messageItem) {
    this.messageItem = messageItem;
  }

  private void setReadOnly(Boolean readOnly) {
    this.readOnly = readOnly;
  }

  private static ReactionEmojiDetailDialog fromBuilder(Builder builder) {
    ReactionEmojiDetailDialog emojiDetailDialog = new ReactionEmojiDetailDialog();
    emojiDetailDialog.setDialogSize(builder.width, builder.height);
    emojiDetailDialog.setMessageItem(builder.messageItem);
    emojiDetailDialog.setSelectedEmojiKey(builder.selectedEmojiKey);
    emojiDetailDialog.setContext(builder.context);
    emojiDetailDialog.setPageLimit(builder.pageLimit);
    emojiDetailDialog.setReadOnly(builder.readOnly);
    return emojiDetailDialog;
  }

  private void setContext(Context context) {
    this.context = context;
  }

  public void showDialog(final FragmentManager fragmentManager) {
    FragmentTransaction tr = fragmentManager.beginTransaction();
    Fragment prev = fragmentManager.findFragmentByTag(TAG);
    // Removes any dialog with the same tag in the same transaction, so a second call replaces the
    // open sheet instead of stacking another one.
    if (prev != null) {
      tr.remove(prev);
    }
    // Putting the transaction on the back stack lets Back pop the whole transaction.
    tr.addToBackStack(null);
    show(tr, TAG);
  }

  public void setSelectedEmojiKey(String selectedEmojiKey) {
    this.selectedEmojiKey = selectedEmojiKey;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceSate) {
    // Falls back to the host's context when the builder was given none.
    if (context == null) {
      context = getContext();
    }
    BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.SheetDialog);

    // Fractions of the display size grow with the largest reaction count
    float horizonGrids = 0.6f;
    float verticalGrids = 0.6f;
    // A largest count of 5 or more gives 0.6 by 0.7 of the display. A count of 3 or 4 gives 0.45
    // by 0.6. Anything lower, including no reactions, gives 0.33 by 0.5.
    if (getMaxReactionCount() >= 5) {
      verticalGrids = 0.7f;
    } else if (getMaxReactionCount() >= 3) {
      horizonGrids = 0.45f;
      verticalGrids = 0.6f;
    } else {
      horizonGrids = 0.33f;
      verticalGrids = 0.5f;
    }

    // When the fragment is not attached, the dialog is returned without any size set.
    if (getContext() == null) {
      return dialog;
    }
    // The width is a fraction of the display width, the height of the display height. With a
    // largest reaction count of 4 and a 1080 x 2000 px display, the size is 486 x 1200 px.
    int w = (int) (horizonGrids * DensityUtils.getDisplayWidth(getContext()));
    int h = (int) (verticalGrids * DensityUtils.getDisplayHeight(getContext()));
    // A nonzero width or height from the builder overrides the computed size, each on its own.
    dialog.setWidth(width != 0 ? width : w);
    dialog.setHeight(height != 0 ? height : h);

    return dialog;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.zm_reaction_emoji_detail_dialog, container, false);
    this.tabLayout = root.findViewById(R.id.tablayout);
    this.viewPager = root.findViewById(R.id.viewpager);

    this.pagerAdapter = new ReactionEmojiPagerAdapter(this.context, getChildFragmentManager());
    this.pagerAdapter.setMessageItem(messageItem);
    this.viewPager.setAdapter(this.pagerAdapter);
    // Keeps this many pages on each side of the current one alive instead of recreating them.
    this.viewPager.setOffscreenPageLimit(pageLimit);
    // The pager is moved to the selected emoji before the tabs are linked, so the linked tabs
    // start on that page. An unknown key goes to whatever position the adapter returns for it.
    this.viewPager.setCurrentItem(this.pagerAdapter.getEmojiPosition(this.selectedEmojiKey));
    tabLayout.setupWithViewPager(this.viewPager);
    tabLayout.addOnTabSelectedListener(this);
    attachViewPager(this.viewPager);
    // Each tab is labelled with its emoji. A null or empty emoji leaves the tab's existing text in
    // place.
    for (int i = 0; i < pagerAdapter.getCount(); i++) {
      TabLayout.Tab currentTab = this.tabLayout.getTabAt(i);
      if (currentTab != null) {
        String emoji = this.pagerAdapter.getEmoji(i);
        if (!StringUtils.isEmptyOrNull(emoji)) {
          currentTab.setText(emoji);
        }
      }
    }

    return root;
  }

  @Override
  public void onDestroyView() {
    // Detaches this fragment as a listener before its views are torn down.
    this.tabLayout.removeOnTabSelectedListener(this);
    super.onDestroyView();
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    if (this.viewPager != null) {
      // Passing false makes the pager jump straight to the tapped page without a scroll animation.
      this.viewPager.setCurrentItem(tab.getPosition(), false);
      View root = getView();
      if (root != null) {
        // Asks the root view to measure and lay out again now that a different page is showing.
        root.requestLayout();
      }
    }
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }
}
