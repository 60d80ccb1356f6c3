package app.resources;

public final class StyleIds {
    public static final int CornerCut = 2131886377;
    public static final int CustomBottomSheet = 2131886378;
    public static final int CustomBottomSheetDialog = 2131886379;
    public static final int CustomShapeAppearanceBottomSheetDialog = 2131886380;
    public static final int Divider = 2131886388;
    /**
     * SCBSwitch and SCBSwitchOrderDetails hold adjacent values, 2131886552 and 2131886553.
     */
    public static final int SCBSwitch = 2131886552;
    public static final int SCBSwitchOrderDetails = 2131886553;
    public static final int TabTextStyleMain = 2131886611;
    public static final int Theme_Community = 2131886772;
    public static final int Theme_Transparent = 2131886856;
    public static final int checkBoxStyle = 2131887824;
    public static final int tab_text = 2131887840;

}
