/*
 * Holds typed references to the player layout's root LinearLayout and its two FrameLayout
 * sections. inflate creates the layout and passes it to bind, which finds both sections by id and
 * throws if either is absent.
 */
package app.courses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sebt.courses.R;

/**
 * View references for the player layout: the player's section above the controls' section.
 */
public final class PlayerBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FrameLayout bottomSection;

  public final FrameLayout topSection;

  private PlayerBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bottomSection,
      @NonNull FrameLayout topSection) {
    this.rootView = rootView;
    this.bottomSection = bottomSection;
    this.topSection = topSection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added afterwards, so bind runs on the layout root
    // itself. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress, so the exception names the first missing view.
    // bottom_section is checked before top_section.
    int id = R.id.bottom_section;
    FrameLayout bottomSection = ViewBindings.findChildViewById(rootView, id);
    if (bottomSection != null) {
      id = R.id.top_section;
      FrameLayout topSection = ViewBindings.findChildViewById(rootView, id);
      if (topSection != null) {
        // A root of any type other than LinearLayout fails here with ClassCastException.
        return new PlayerBinding((LinearLayout) rootView, bottomSection, topSection);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
