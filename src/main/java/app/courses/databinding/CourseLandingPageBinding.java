/*
 * Gives typed access to the views of the course landing page layout, so callers can use fields
 * instead of id lookups. The layout is inflated or taken as a view tree, then bind looks up each
 * required child by id, in a fixed order, and stops at the first one that is absent. If every
 * child is found, the private constructor stores the references in public final fields and getRoot
 * returns the swipe-refresh root. If one is absent, bind throws a NullPointerException naming that
 * child's resource id, and no binding object is made.
 */
package app.courses.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.idlestar.ratingstar.RatingStarView;
import com.sebt.courses.R;
import com.galridex.reader.customviews.ContentWrappingViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/**
 * A binding can only come from bind, or from the inflate overloads that end in bind. So every
 * field on a live instance points at a view that bind found under the same root.
 */
public final class CourseLandingPageBinding implements ViewBinding {
  /**
   * The outermost view of the layout. bind casts the view it is given to this type, so the
   * layout's root element must be a SwipeRefreshLayout or the cast fails.
   */
  private final SwipeRefreshLayout rootView;

  public final MaterialCardView aboutCreatorCard;

  public final AppCompatTextView aboutCreatorLabel;

  public final RatingStarView addUserRatingBar;

  public final AppCompatImageView back;

  public final AppCompatImageView back2;

  /**
   * A plain View with no subtype, so it exposes only base View operations such as visibility and
   * background.
   */
  public final View backgroundView;

  public final LinearLayoutCompat bottomSection;

  public final MaterialButton btnPostReview;

  public final MaterialButton btnViewMore;

  public final MaterialButton btnViewMoreReviews;

  public final MaterialButton buyButton;

  public final MaterialCardView certificateCard;

  public final DotsIndicator dotsIndicator;

  /**
   * Typed only as View, like backgroundView and inactiveTabIndicator, because bind looks it up
   * without a narrower type.
   */
  public final View emptyView;

  public final AppCompatEditText etWriteAReview;

  public final MaterialCardView faqsCard;

  public final FrameLayout flBackShare;

  public final FrameLayout flProfilePics;

  public final AppCompatTextView highlightsLabel;

  public final AppCompatImageView imgAboutCreator;

  public final AppCompatImageView imgCertificate;

  /**
   * Also a plain View. It is separate from stickyTabs and is found by its own id.
   */
  public final View inactiveTabIndicator;

  public final LinearLayoutCompat llBestCoupon;

  public final LinearLayoutCompat llKeyHighlights;

  public final LinearLayoutCompat llLearnerCount;

  public final LinearLayout llMembership;

  public final LinearLayoutCompat llOutcomes;

  public final LinearLayoutCompat llRatingsHeader;

  public final MaterialCardView modulesCard;

  public final AppCompatTextView outcomeLabel;

  public final Chip packageChip;

  public final NestedScrollView parentNestedScrollView;

  public final AppCompatImageView profilePic1;

  public final AppCompatImageView profilePic2;

  public final AppCompatImageView profilePic3;

  public final MaterialCardView ratingsCard;

  public final AppCompatTextView ratingsLabel;

  public final RelativeLayout rootLayout;

  public final RecyclerView rvCourseToc;

  public final RecyclerView rvFaqs;

  public final RecyclerView rvPackageCourses;

  public final RecyclerView rvRatings;

  public final AppCompatImageView shareIcon;

  public final AppCompatImageView shareIcon2;

  /**
   * Holds a second binding object, not a view. bind builds it from the child found under
   * shimmer_layout_vertical, so its own fields give access to that included subtree.
   */
  public final ShimmerLayoutVerticalBinding shimmerLayoutVertical;

  public final TabLayout stickyTabs;

  /**
   * Refers to the same object as rootView. bind fills it with the cast root and does not look it
   * up by id, so the two fields can be used interchangeably.
   */
  public final SwipeRefreshLayout swipeRefresh;

  public final DotsIndicator testimonialDotsIndicator;

  public final AppCompatTextView testimonialLabel;

  /**
   * A custom ViewPager subtype. bind looks it up the same way as vpSlider, but the field keeps its
   * own declared type.
   */
  public final ContentWrappingViewPager testimonialSlider;

  public final AppCompatTextView txtBestCoupon;

  public final AppCompatTextView txtCertificate;

  public final AppCompatTextView txtCertificateDescription;

  public final AppCompatTextView txtCertificationLabel;

  /**
   * Declared as a WebView despite its name, so content goes in through WebView loading methods,
   * since WebView has no setText.
   */
  public final WebView txtCreatorLongDescription;

  public final AppCompatTextView txtCreatorName;

  public final AppCompatTextView txtCreatorShortDescription;

  /**
   * Like txtCreatorLongDescription, this is a WebView and not a text view.
   */
  public final WebView txtDescription;

  public final AppCompatTextView txtFaqsLabel;

  public final AppCompatTextView txtFirstReviewer;

  public final AppCompatTextView txtLanguage;

  public final AppCompatTextView txtLearnersCount;

  public final AppCompatTextView txtModuleCount;

  public final AppCompatTextView txtModulesLabel;

  public final AppCompatTextView txtMrp;

  public final AppCompatTextView txtOverviewLabel;

  public final AppCompatTextView txtPrice;

  public final AppCompatTextView txtRatings;

  public final AppCompatTextView txtTagline;

  public final AppCompatTextView txtTitle;

  public final AppCompatTextView txtValidity;

  public final ViewPager vpSlider;

  /**
   * Private, so bind is the only way in. It does no null checks of its own and relies on bind
   * having rejected any missing child before it is called. The argument order must match the call
   * in bind exactly, because many adjacent parameters share a type and swapping two of them would
   * still compile.
   */
  private CourseLandingPageBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialCardView aboutCreatorCard, @NonNull AppCompatTextView aboutCreatorLabel,
      @NonNull RatingStarView addUserRatingBar, @NonNull AppCompatImageView back,
      @NonNull AppCompatImageView back2, @NonNull View backgroundView,
      @NonNull LinearLayoutCompat bottomSection, @NonNull MaterialButton btnPostReview,
      @NonNull MaterialButton btnViewMore, @NonNull MaterialButton btnViewMoreReviews,
      @NonNull MaterialButton buyButton, @NonNull MaterialCardView certificateCard,
      @NonNull DotsIndicator dotsIndicator, @NonNull View emptyView,
      @NonNull AppCompatEditText etWriteAReview, @NonNull MaterialCardView faqsCard,
      @NonNull FrameLayout flBackShare, @NonNull FrameLayout flProfilePics,
      @NonNull AppCompatTextView highlightsLabel, @NonNull AppCompatImageView imgAboutCreator,
      @NonNull AppCompatImageView imgCertificate, @NonNull View inactiveTabIndicator,
      @NonNull LinearLayoutCompat llBestCoupon, @NonNull LinearLayoutCompat llKeyHighlights,
      @NonNull LinearLayoutCompat llLearnerCount, @NonNull LinearLayout llMembership,
      @NonNull LinearLayoutCompat llOutcomes, @NonNull LinearLayoutCompat llRatingsHeader,
      @NonNull MaterialCardView modulesCard, @NonNull AppCompatTextView outcomeLabel,
      @NonNull Chip packageChip, @NonNull NestedScrollView parentNestedScrollView,
      @NonNull AppCompatImageView profilePic1, @NonNull AppCompatImageView profilePic2,
      @NonNull AppCompatImageView profilePic3, @NonNull MaterialCardView ratingsCard,
      @NonNull AppCompatTextView ratingsLabel, @NonNull RelativeLayout rootLayout,
      @NonNull RecyclerView rvCourseToc, @NonNull RecyclerView rvFaqs,
      @NonNull RecyclerView rvPackageCourses, @NonNull RecyclerView rvRatings,
      @NonNull AppCompatImageView shareIcon, @NonNull AppCompatImageView shareIcon2,
      @NonNull ShimmerLayoutVerticalBinding shimmerLayoutVertical, @NonNull TabLayout stickyTabs,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull DotsIndicator testimonialDotsIndicator,
      @NonNull AppCompatTextView testimonialLabel, @NonNull ContentWrappingViewPager testimonialSlider,
      @NonNull AppCompatTextView txtBestCoupon, @NonNull AppCompatTextView txtCertificate,
      @NonNull AppCompatTextView txtCertificateDescription,
      @NonNull AppCompatTextView txtCertificationLabel,
      @NonNull WebView txtCreatorLongDescription, @NonNull AppCompatTextView txtCreatorName,
      @NonNull AppCompatTextView txtCreatorShortDescription, @NonNull WebView txtDescription,
      @NonNull AppCompatTextView txtFaqsLabel, @NonNull AppCompatTextView txtFirstReviewer,
      @NonNull AppCompatTextView txtLanguage, @NonNull AppCompatTextView txtLearnersCount,
      @NonNull AppCompatTextView txtModuleCount, @NonNull AppCompatTextView txtModulesLabel,
      @NonNull AppCompatTextView txtMrp, @NonNull AppCompatTextView txtOverviewLabel,
      @NonNull AppCompatTextView txtPrice, @NonNull AppCompatTextView txtRatings,
      @NonNull AppCompatTextView txtTagline, @NonNull AppCompatTextView txtTitle,
      @NonNull AppCompatTextView txtValidity, @NonNull ViewPager vpSlider) {
    // rootView and swipeRefresh receive the same instance. bind passes the cast root for the first
    // argument and the same cast view again as swipeRefresh.
    this.rootView = rootView;
    this.aboutCreatorCard = aboutCreatorCard;
    this.aboutCreatorLabel = aboutCreatorLabel;
    this.addUserRatingBar = addUserRatingBar;
    this.back = back;
    this.back2 = back2;
    this.backgroundView = backgroundView;
    this.bottomSection = bottomSection;
    this.btnPostReview = btnPostReview;
    this.btnViewMore = btnViewMore;
    this.btnViewMoreReviews = btnViewMoreReviews;
    this.buyButton = buyButton;
    this.certificateCard = certificateCard;
    this.dotsIndicator = dotsIndicator;
    this.emptyView = emptyView;
    this.etWriteAReview = etWriteAReview;
    this.faqsCard = faqsCard;
    this.flBackShare = flBackShare;
    this.flProfilePics = flProfilePics;
    this.highlightsLabel = highlightsLabel;
    this.imgAboutCreator = imgAboutCreator;
    this.imgCertificate = imgCertificate;
    this.inactiveTabIndicator = inactiveTabIndicator;
    this.llBestCoupon = llBestCoupon;
    this.llKeyHighlights = llKeyHighlights;
    this.llLearnerCount = llLearnerCount;
    this.llMembership = llMembership;
    this.llOutcomes = llOutcomes;
    this.llRatingsHeader = llRatingsHeader;
    this.modulesCard = modulesCard;
    this.outcomeLabel = outcomeLabel;
    this.packageChip = packageChip;
    this.parentNestedScrollView = parentNestedScrollView;
    this.profilePic1 = profilePic1;
    this.profilePic2 = profilePic2;
    this.profilePic3 = profilePic3;
    this.ratingsCard = ratingsCard;
    this.ratingsLabel = ratingsLabel;
    this.rootLayout = rootLayout;
    this.rvCourseToc = rvCourseToc;
    this.rvFaqs = rvFaqs;
    this.rvPackageCourses = rvPackageCourses;
    this.rvRatings = rvRatings;
    this.shareIcon = shareIcon;
    this.shareIcon2 = shareIcon2;
    this.shimmerLayoutVertical = shimmerLayoutVertical;
    this.stickyTabs = stickyTabs;
    this.swipeRefresh = swipeRefresh;
    this.testimonialDotsIndicator = testimonialDotsIndicator;
    this.testimonialLabel = testimonialLabel;
    this.testimonialSlider = testimonialSlider;
    this.txtBestCoupon = txtBestCoupon;
    this.txtCertificate = txtCertificate;
    this.txtCertificateDescription = txtCertificateDescription;
    this.txtCertificationLabel = txtCertificationLabel;
    this.txtCreatorLongDescription = txtCreatorLongDescription;
    this.txtCreatorName = txtCreatorName;
    this.txtCreatorShortDescription = txtCreatorShortDescription;
    this.txtDescription = txtDescription;
    this.txtFaqsLabel = txtFaqsLabel;
    this.txtFirstReviewer = txtFirstReviewer;
    this.txtLanguage = txtLanguage;
    this.txtLearnersCount = txtLearnersCount;
    this.txtModuleCount = txtModuleCount;
    this.txtModulesLabel = txtModulesLabel;
    this.txtMrp = txtMrp;
    this.txtOverviewLabel = txtOverviewLabel;
    this.txtPrice = txtPrice;
    this.txtRatings = txtRatings;
    this.txtTagline = txtTagline;
    this.txtTitle = txtTitle;
    this.txtValidity = txtValidity;
    this.vpSlider = vpSlider;
  }

  /**
   * Meets the ViewBinding contract with a narrower return type, so callers get the
   * SwipeRefreshLayout without a cast.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    // Returns the view that was passed to bind, which is what a host attaches to a window or
    // returns from its view creation.
    return rootView;
  }

  /**
   * Builds the layout with no parent, so no parent layout params are applied and nothing is
   * attached.
   */
  @NonNull
  public static CourseLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally adds it to parent, then binds it. When attachToParent is true,
   * parent must be non-null because it is dereferenced directly.
   */
  @NonNull
  public static CourseLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attach, even when attachToParent is true. The parent still supplies
    // layout params during inflation, and attaching is done by hand below, so root stays the
    // inflated layout and not the parent.
    View root = inflater.inflate(R.layout.activity_course_landing_page, parent, false);
    if (attachToParent) {
      // Adds the view as the last child of parent. Calling bind afterwards still works because
      // lookups start from root, not from parent.
      parent.addView(root);
    }
    // Any missing child makes bind throw here. By then the view may already have been added to
    // parent, since attaching comes first.
    return bind(root);
  }

  /**
   * Wraps an existing view tree, for example one inflated elsewhere. It fails with a
   * NullPointerException if any required id is absent under rootView. It fails with a
   * ClassCastException if rootView is not a SwipeRefreshLayout and the lookups before the cast all
   * succeed.
   */
  @NonNull
  public static CourseLandingPageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id still set, for the error message below.
    int id;
    // A labelled block, not a loop. The only way to reach the code after it is break missingId;
    // the normal path returns from inside it.
    missingId: {
      // id is reassigned before each lookup, so at any break it holds exactly the id that just
      // failed. If about_creator_card is missing, id equals R.id.about_creator_card at the break.
      id = R.id.about_creator_card;
      // ViewBindings.findChildViewById returns null instead of throwing when nothing matches, and
      // the result is assigned to the declared type without an explicit cast. A view with this id
      // but a different class would fail with a ClassCastException here, not with the missing-view
      // error.
      MaterialCardView aboutCreatorCard = ViewBindings.findChildViewById(rootView, id);
      // Each check like this one exits on the first absence. Only one id is reported even when
      // several are missing, and it is the earliest one in this lookup order.
      if (aboutCreatorCard == null) {
        break missingId;
      }

      id = R.id.about_creator_label;
      AppCompatTextView aboutCreatorLabel = ViewBindings.findChildViewById(rootView, id);
      if (aboutCreatorLabel == null) {
        break missingId;
      }

      id = R.id.add_user_rating_bar;
      RatingStarView addUserRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (addUserRatingBar == null) {
        break missingId;
      }

      // back and back2 are distinct ids looked up separately. Both must exist for the binding to
      // be built.
      id = R.id.back;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.back2;
      AppCompatImageView back2 = ViewBindings.findChildViewById(rootView, id);
      if (back2 == null) {
        break missingId;
      }

      // Looked up as a plain View, so any view class with this id is accepted.
      id = R.id.background_view;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.bottom_section;
      LinearLayoutCompat bottomSection = ViewBindings.findChildViewById(rootView, id);
      if (bottomSection == null) {
        break missingId;
      }

      id = R.id.btn_post_review;
      MaterialButton btnPostReview = ViewBindings.findChildViewById(rootView, id);
      if (btnPostReview == null) {
        break missingId;
      }

      id = R.id.btn_view_more;
      MaterialButton btnViewMore = ViewBindings.findChildViewById(rootView, id);
      if (btnViewMore == null) {
        break missingId;
      }

      id = R.id.btn_view_more_reviews;
      MaterialButton btnViewMoreReviews = ViewBindings.findChildViewById(rootView, id);
      if (btnViewMoreReviews == null) {
        break missingId;
      }

      id = R.id.buy_button;
      MaterialButton buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.certificate_card;
      MaterialCardView certificateCard = ViewBindings.findChildViewById(rootView, id);
      if (certificateCard == null) {
        break missingId;
      }

      id = R.id.dots_indicator;
      DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.et_write_a_review;
      AppCompatEditText etWriteAReview = ViewBindings.findChildViewById(rootView, id);
      if (etWriteAReview == null) {
        break missingId;
      }

      id = R.id.faqs_card;
      MaterialCardView faqsCard = ViewBindings.findChildViewById(rootView, id);
      if (faqsCard == null) {
        break missingId;
      }

      id = R.id.fl_back_share;
      FrameLayout flBackShare = ViewBindings.findChildViewById(rootView, id);
      if (flBackShare == null) {
        break missingId;
      }

      id = R.id.fl_profile_pics;
      FrameLayout flProfilePics = ViewBindings.findChildViewById(rootView, id);
      if (flProfilePics == null) {
        break missingId;
      }

      id = R.id.highlights_label;
      AppCompatTextView highlightsLabel = ViewBindings.findChildViewById(rootView, id);
      if (highlightsLabel == null) {
        break missingId;
      }

      id = R.id.img_about_creator;
      AppCompatImageView imgAboutCreator = ViewBindings.findChildViewById(rootView, id);
      if (imgAboutCreator == null) {
        break missingId;
      }

      id = R.id.img_certificate;
      AppCompatImageView imgCertificate = ViewBindings.findChildViewById(rootView, id);
      if (imgCertificate == null) {
        break missingId;
      }

      id = R.id.inactive_tab_indicator;
      View inactiveTabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (inactiveTabIndicator == null) {
        break missingId;
      }

      id = R.id.ll_best_coupon;
      LinearLayoutCompat llBestCoupon = ViewBindings.findChildViewById(rootView, id);
      if (llBestCoupon == null) {
        break missingId;
      }

      id = R.id.ll_key_highlights;
      LinearLayoutCompat llKeyHighlights = ViewBindings.findChildViewById(rootView, id);
      if (llKeyHighlights == null) {
        break missingId;
      }

      id = R.id.ll_learner_count;
      LinearLayoutCompat llLearnerCount = ViewBindings.findChildViewById(rootView, id);
      if (llLearnerCount == null) {
        break missingId;
      }

      // Declared as the framework LinearLayout, unlike the LinearLayoutCompat lookups around it. A
      // layout that uses the compat class for this id would fail the assignment.
      id = R.id.ll_membership;
      LinearLayout llMembership = ViewBindings.findChildViewById(rootView, id);
      if (llMembership == null) {
        break missingId;
      }

      id = R.id.ll_outcomes;
      LinearLayoutCompat llOutcomes = ViewBindings.findChildViewById(rootView, id);
      if (llOutcomes == null) {
        break missingId;
      }

      id = R.id.ll_ratings_header;
      LinearLayoutCompat llRatingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (llRatingsHeader == null) {
        break missingId;
      }

      id = R.id.modules_card;
      MaterialCardView modulesCard = ViewBindings.findChildViewById(rootView, id);
      if (modulesCard == null) {
        break missingId;
      }

      id = R.id.outcome_label;
      AppCompatTextView outcomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (outcomeLabel == null) {
        break missingId;
      }

      id = R.id.package_chip;
      Chip packageChip = ViewBindings.findChildViewById(rootView, id);
      if (packageChip == null) {
        break missingId;
      }

      // Every lookup, this scroll view included, searches from rootView, not from inside an
      // earlier result. So nesting in the layout does not change the order or outcome here.
      id = R.id.parent_nested_scroll_view;
      NestedScrollView parentNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (parentNestedScrollView == null) {
        break missingId;
      }

      id = R.id.profile_pic_1;
      AppCompatImageView profilePic1 = ViewBindings.findChildViewById(rootView, id);
      if (profilePic1 == null) {
        break missingId;
      }

      id = R.id.profile_pic_2;
      AppCompatImageView profilePic2 = ViewBindings.findChildViewById(rootView, id);
      if (profilePic2 == null) {
        break missingId;
      }

      id = R.id.profile_pic_3;
      AppCompatImageView profilePic3 = ViewBindings.findChildViewById(rootView, id);
      if (profilePic3 == null) {
        break missingId;
      }

      id = R.id.ratings_card;
      MaterialCardView ratingsCard = ViewBindings.findChildViewById(rootView, id);
      if (ratingsCard == null) {
        break missingId;
      }

      id = R.id.ratings_label;
      AppCompatTextView ratingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (ratingsLabel == null) {
        break missingId;
      }

      // A RelativeLayout found by id under the root. It is a different object from rootView and
      // swipeRefresh.
      id = R.id.root_layout;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.rv_course_toc;
      RecyclerView rvCourseToc = ViewBindings.findChildViewById(rootView, id);
      if (rvCourseToc == null) {
        break missingId;
      }

      id = R.id.rv_faqs;
      RecyclerView rvFaqs = ViewBindings.findChildViewById(rootView, id);
      if (rvFaqs == null) {
        break missingId;
      }

      id = R.id.rv_package_courses;
      RecyclerView rvPackageCourses = ViewBindings.findChildViewById(rootView, id);
      if (rvPackageCourses == null) {
        break missingId;
      }

      id = R.id.rv_ratings;
      RecyclerView rvRatings = ViewBindings.findChildViewById(rootView, id);
      if (rvRatings == null) {
        break missingId;
      }

      // shareIcon and shareIcon2 are separate required ids, the same pattern as back and back2.
      id = R.id.share_icon;
      AppCompatImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.share_icon2;
      AppCompatImageView shareIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon2 == null) {
        break missingId;
      }

      // The included layout is first found as a plain View and then bound separately on the next
      // line. A missing include therefore reports shimmer_layout_vertical through the shared error
      // path below.
      id = R.id.shimmer_layout_vertical;
      View shimmerLayoutVertical = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayoutVertical == null) {
        break missingId;
      }
      // Delegates to the nested binding's own bind with the found child as its root. Nothing here
      // catches an exception from that call, so any failure inside it passes straight out of this
      // method.
      ShimmerLayoutVerticalBinding binding_shimmerLayoutVertical = ShimmerLayoutVerticalBinding.bind(shimmerLayoutVertical);

      // This is the last lookup before the root cast. If rootView has the wrong type, every id up
      // to sticky_tabs has already been checked.
      id = R.id.sticky_tabs;
      TabLayout stickyTabs = ViewBindings.findChildViewById(rootView, id);
      if (stickyTabs == null) {
        break missingId;
      }

      // No id lookup and no null check, because the root itself fills this field. A root of
      // another class throws ClassCastException here instead of reaching the missing-view message.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // Lookups continue after the cast, so a wrong root type that also lacks a later id is
      // reported as a ClassCastException, not as that missing id.
      id = R.id.testimonial_dots_indicator;
      DotsIndicator testimonialDotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (testimonialDotsIndicator == null) {
        break missingId;
      }

      id = R.id.testimonial_label;
      AppCompatTextView testimonialLabel = ViewBindings.findChildViewById(rootView, id);
      if (testimonialLabel == null) {
        break missingId;
      }

      id = R.id.testimonial_slider;
      ContentWrappingViewPager testimonialSlider = ViewBindings.findChildViewById(rootView, id);
      if (testimonialSlider == null) {
        break missingId;
      }

      id = R.id.txt_best_coupon;
      AppCompatTextView txtBestCoupon = ViewBindings.findChildViewById(rootView, id);
      if (txtBestCoupon == null) {
        break missingId;
      }

      id = R.id.txt_certificate;
      AppCompatTextView txtCertificate = ViewBindings.findChildViewById(rootView, id);
      if (txtCertificate == null) {
        break missingId;
      }

      id = R.id.txt_certificate_description;
      AppCompatTextView txtCertificateDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtCertificateDescription == null) {
        break missingId;
      }

      id = R.id.txt_certification_label;
      AppCompatTextView txtCertificationLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtCertificationLabel == null) {
        break missingId;
      }

      // Bound as a WebView. A layout that declared a text view under this id would fail the
      // assignment rather than return null.
      id = R.id.txt_creator_long_description;
      WebView txtCreatorLongDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtCreatorLongDescription == null) {
        break missingId;
      }

      id = R.id.txt_creator_name;
      AppCompatTextView txtCreatorName = ViewBindings.findChildViewById(rootView, id);
      if (txtCreatorName == null) {
        break missingId;
      }

      id = R.id.txt_creator_short_description;
      AppCompatTextView txtCreatorShortDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtCreatorShortDescription == null) {
        break missingId;
      }

      // Also a WebView, like txt_creator_long_description.
      id = R.id.txt_description;
      WebView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txt_faqs_label;
      AppCompatTextView txtFaqsLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtFaqsLabel == null) {
        break missingId;
      }

      id = R.id.txt_first_reviewer;
      AppCompatTextView txtFirstReviewer = ViewBindings.findChildViewById(rootView, id);
      if (txtFirstReviewer == null) {
        break missingId;
      }

      id = R.id.txt_language;
      AppCompatTextView txtLanguage = ViewBindings.findChildViewById(rootView, id);
      if (txtLanguage == null) {
        break missingId;
      }

      id = R.id.txt_learners_count;
      AppCompatTextView txtLearnersCount = ViewBindings.findChildViewById(rootView, id);
      if (txtLearnersCount == null) {
        break missingId;
      }

      id = R.id.txt_module_count;
      AppCompatTextView txtModuleCount = ViewBindings.findChildViewById(rootView, id);
      if (txtModuleCount == null) {
        break missingId;
      }

      id = R.id.txt_modules_label;
      AppCompatTextView txtModulesLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtModulesLabel == null) {
        break missingId;
      }

      id = R.id.txt_mrp;
      AppCompatTextView txtMrp = ViewBindings.findChildViewById(rootView, id);
      if (txtMrp == null) {
        break missingId;
      }

      id = R.id.txt_overview_label;
      AppCompatTextView txtOverviewLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtOverviewLabel == null) {
        break missingId;
      }

      id = R.id.txt_price;
      AppCompatTextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txt_ratings;
      AppCompatTextView txtRatings = ViewBindings.findChildViewById(rootView, id);
      if (txtRatings == null) {
        break missingId;
      }

      id = R.id.txt_tagline;
      AppCompatTextView txtTagline = ViewBindings.findChildViewById(rootView, id);
      if (txtTagline == null) {
        break missingId;
      }

      id = R.id.txt_title;
      AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txt_validity;
      AppCompatTextView txtValidity = ViewBindings.findChildViewById(rootView, id);
      if (txtValidity == null) {
        break missingId;
      }

      // vp_slider is the final required id. Reaching the line after this check means every lookup
      // above returned a view.
      id = R.id.vp_slider;
      ViewPager vpSlider = ViewBindings.findChildViewById(rootView, id);
      if (vpSlider == null) {
        break missingId;
      }

      // Passes the cast root twice, once as rootView and once as swipeRefresh, and the nested
      // binding instead of the raw shimmer view. The argument order mirrors the constructor's
      // parameter list.
      return new CourseLandingPageBinding((SwipeRefreshLayout) rootView, aboutCreatorCard,
          aboutCreatorLabel, addUserRatingBar, back, back2, backgroundView, bottomSection,
          btnPostReview, btnViewMore, btnViewMoreReviews, buyButton, certificateCard, dotsIndicator,
          emptyView, etWriteAReview, faqsCard, flBackShare, flProfilePics, highlightsLabel,
          imgAboutCreator, imgCertificate, inactiveTabIndicator, llBestCoupon, llKeyHighlights,
          llLearnerCount, llMembership, llOutcomes, llRatingsHeader, modulesCard, outcomeLabel,
          packageChip, parentNestedScrollView, profilePic1, profilePic2, profilePic3, ratingsCard,
          ratingsLabel, rootLayout, rvCourseToc, rvFaqs, rvPackageCourses, rvRatings, shareIcon,
          shareIcon2, binding_shimmerLayoutVertical, stickyTabs, swipeRefresh,
          testimonialDotsIndicator, testimonialLabel, testimonialSlider, txtBestCoupon,
          txtCertificate, txtCertificateDescription, txtCertificationLabel,
          txtCreatorLongDescription, txtCreatorName, txtCreatorShortDescription, txtDescription,
          txtFaqsLabel, txtFirstReviewer, txtLanguage, txtLearnersCount, txtModuleCount,
          txtModulesLabel, txtMrp, txtOverviewLabel, txtPrice, txtRatings, txtTagline, txtTitle,
          txtValidity, vpSlider);
    }
    // Reached only through a break, so id is the failing lookup's id. getResourceName turns it
    // into a full package, type and entry name for the message, and itself throws
    // Resources.NotFoundException if the id is unknown to rootView's resources. This local shares
    // its spelling with the block label, but the two are separate names and do not clash.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used for a missing view, so callers that handle it should expect
    // that type here, not a custom exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
