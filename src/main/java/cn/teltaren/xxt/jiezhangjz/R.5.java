package cn.teltaren.xxt.jiezhangjz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

	public static final class style {
		public static final int ActivityBaseStyle = 0x7f0b0004;
		public static final int AlertDialog = 0x7f0b001f;
		public static final int AlertDialogBottom = 0x7f0b0021;
		public static final int AlertDialogTop = 0x7f0b0023;
		public static final int AlertDialogTopJZ = 0x7f0b0024;
		public static final int AlertDialogTopJZ1 = 0x7f0b0025;
		public static final int AnimBottom = 0x7f0b0020;
		public static final int AnimTop = 0x7f0b0022;
		public static final int AppBaseTheme = 0x7f0b0002;
		public static final int AppTheme = 0x7f0b0003;
		public static final int BaseTabItemStyle = 0x7f0b0005;
		public static final int BigBtnPrimaryTheme = 0x7f0b0010;
		public static final int BigBtnTheme = 0x7f0b000f;
		public static final int ButtonWithIconNoTextStyle = 0x7f0b0031;
		public static final int ButtonWithIconStyle = 0x7f0b0030;
		public static final int ChatDateTimeStyle = 0x7f0b002c;
		public static final int ChatFromTextViewStyle = 0x7f0b002e;
		public static final int ChatToTextViewStyle = 0x7f0b002d;
		public static final int ClassGroupTabStyle = 0x7f0b001e;
		public static final int ContactGroupTabStyle = 0x7f0b001d;
		public static final int EditTheme = 0x7f0b0012;
		public static final int FeedbackIcoTheme = 0x7f0b002b;
		public static final int ListTheme = 0x7f0b001b;
		public static final int MainTabItemStyle = 0x7f0b0006;
		public static final int MassSMSListViewStyle = 0x7f0b0032;
		public static final int MediaController_SeekBar = 0x7f0b0001;
		public static final int MessageAddAttachmentTxtTheme = 0x7f0b003a;
		public static final int PopupAnimStyle = 0x7f0b0039;
		public static final int PopupItemStyle = 0x7f0b0037;
		public static final int PopupItemStyleJZ = 0x7f0b0038;
		public static final int PopupLineStyle = 0x7f0b0035;
		public static final int PopupLineStyleJZ = 0x7f0b0036;
		public static final int PopupStyle = 0x7f0b0033;
		public static final int PopupStyleJZ = 0x7f0b0034;
		public static final int ProgressBarTheme = 0x7f0b002f;
		public static final int PublicButtonStyle = 0x7f0b000c;
		public static final int PublicEditViewStyle = 0x7f0b0011;
		public static final int PublicListViewItemStyle = 0x7f0b0019;
		public static final int PublicListViewStyle = 0x7f0b001a;
		public static final int PublicSpinnerStyle = 0x7f0b000e;
		public static final int PublicUserHeadNomalStyle = 0x7f0b000d;
		public static final int PullListViewStyle = 0x7f0b001c;
		public static final int SettingItemCenterTheme = 0x7f0b0028;
		public static final int SettingItemExitTheme = 0x7f0b002a;
		public static final int SettingItemFirstTheme = 0x7f0b0026;
		public static final int SettingItemLastTheme = 0x7f0b0027;
		public static final int SettingItemSingleTheme = 0x7f0b0029;
		public static final int StudentCommentChooseListViewStyle = 0x7f0b003d;
		public static final int TextViewBigStyle = 0x7f0b0018;
		public static final int TextViewExtraSmallStyle = 0x7f0b0013;
		public static final int TextViewExtraSmallStyleJieZhang = 0x7f0b0015;
		public static final int TextViewNomalStyle = 0x7f0b0016;
		public static final int TextViewNomalStyle_ = 0x7f0b0017;
		public static final int TextViewSmallStyle = 0x7f0b0014;
		public static final int TitleButtonStyle = 0x7f0b0009;
		public static final int TitleOrangeButtonStyle = 0x7f0b000b;
		public static final int TitleOrangeTextStyle = 0x7f0b000a;
		public static final int TitleStyle = 0x7f0b0007;
		public static final int TitleTextStyle = 0x7f0b0008;
		public static final int base_small_progressbar_style = 0x7f0b0000;
		public static final int buttonBlueSelectorStyle = 0x7f0b003e;
		public static final int buttonGreenSelectorStyle = 0x7f0b003f;
		public static final int menu_day_btn_bg_style = 0x7f0b003b;
		public static final int menu_day_btn_bg_style_select = 0x7f0b003c;
		public static final int theme_dialog_alert = 0x7f0b0041;
		public static final int widget_text_shadow = 0x7f0b0040;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a FancyCoverFlow; the
		 * FancyCoverFlow_* constants below are offsets into this array.
		 */
		public static final int[] FancyCoverFlow = { 0x7f01001d, 0x7f01001e,
				0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022 };
		public static final int FancyCoverFlow_actionDistance = 5;
		public static final int FancyCoverFlow_maxRotation = 3;
		public static final int FancyCoverFlow_scaleDownGravity = 4;
		public static final int FancyCoverFlow_unselectedAlpha = 0;
		public static final int FancyCoverFlow_unselectedSaturation = 1;
		public static final int FancyCoverFlow_unselectedScale = 2;

		/**
		 * Attributes that can be used with a FixedGridLayout; the
		 * FixedGridLayout_* constants below are offsets into this array.
		 */
		public static final int[] FixedGridLayout = { 0x7f01001b, 0x7f01001c };
		public static final int FixedGridLayout_cell_height = 1;
		public static final int FixedGridLayout_cell_width = 0;
		/**
		 * Attributes that can be used with a PullToRefresh; the
		 * PullToRefresh_* constants below are offsets into this array.
		 */
		public static final int[] PullToRefresh = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
				0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
				0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
				0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
				0x7f010016, 0x7f010017, 0x7f010018 };
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrPullToRefreshFromBottomPullLabel = 22;
		public static final int PullToRefresh_ptrPullToRefreshPullLabel = 19;
		public static final int PullToRefresh_ptrPullToRefreshRefreshingLabel = 20;
		public static final int PullToRefresh_ptrPullToRefreshReleaseLabel = 21;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrpullToRefreshFromBottomRefreshingLabel = 23;
		public static final int PullToRefresh_ptrpullToRefreshFromBottomReleaseLabel = 24;

		/**
		 * Attributes that can be used with a SideBar; the SideBar_*
		 * constants below are offsets into this array.
		 */
		public static final int[] SideBar = { 0x7f010019, 0x7f01001a };
		public static final int SideBar_textColor = 1;
		public static final int SideBar_textSize = 0;
	};

	public static final class xml {
		public static final int preferences_twodimensionalcode = 0x7f050000;
	}
}
