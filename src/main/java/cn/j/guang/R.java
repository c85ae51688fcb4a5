package cn.j.guang;

public final class R {

	public static final class style {
		public static final int ADCheckBox = 0x7f0c0000;
		public static final int AnimationActivity = 0x7f0c0001;
		public static final int BackButtonStyle = 0x7f0c0002;
		public static final int BottomDialog = 0x7f0c0003;
		public static final int BottomDialogAnimation = 0x7f0c0004;
		public static final int CalendarCell = 0x7f0c0005;
		public static final int CalendarCell_CalendarDate = 0x7f0c0006;
		public static final int CalendarCell_DayHeader = 0x7f0c0007;
		public static final int CalendarTitle = 0x7f0c0008;
		public static final int DialogType = 0x7f0c0009;
		public static final int MyCheckBox = 0x7f0c000a;
		public static final int MyTheme = 0x7f0c000b;
		public static final int NumberProgressBar_Default = 0x7f0c000c;
		public static final int PhotoSelectCheckBox = 0x7f0c000d;
		public static final int Theme_UMDefault = 0x7f0c000e;
		public static final int Theme_UMDialog = 0x7f0c000f;
		public static final int TtgHLine = 0x7f0c0010;
		public static final int TtgVLine = 0x7f0c0011;
		public static final int alibc_auth_dialog = 0x7f0c0012;
		public static final int back_button_style = 0x7f0c0013;
		public static final int base_button_style = 0x7f0c0014;
		public static final int basic_widget = 0x7f0c0015;
		public static final int circle_tab_bottom = 0x7f0c0016;
		public static final int common_title_txt = 0x7f0c0017;
		public static final int dialog_sharemenu_textview = 0x7f0c0018;
		public static final int emoji_point_rdp = 0x7f0c0019;
		public static final int emoji_tab_rdp = 0x7f0c001a;
		public static final int iconFont = 0x7f0c001b;
		public static final int iconFont_jump = 0x7f0c001c;
		public static final int input_box = 0x7f0c001d;
		public static final int left_button_style = 0x7f0c001e;
		public static final int myIvIcon = 0x7f0c001f;
		public static final int myTvText = 0x7f0c0020;
		public static final int mylyInfo = 0x7f0c0021;
		public static final int mystyle_ratingbar = 0x7f0c0022;
		public static final int right_button_style = 0x7f0c0023;
		public static final int style_banner_shop_tab_item = 0x7f0c0024;
		public static final int tab_corner_sns = 0x7f0c0025;
		public static final int tab_item_background = 0x7f0c0026;
		public static final int tab_item_text_style = 0x7f0c0027;
		public static final int tae_sdk_login_qr_activity_style = 0x7f0c0028;
		public static final int title_bar_style = 0x7f0c0029;
		public static final int title_text_style = 0x7f0c002a;
		public static final int ttg_load = 0x7f0c002b;
		public static final int ttg_load_fullscreen = 0x7f0c002c;
		public static final int umeng_socialize_action_bar_item_im = 0x7f0c002d;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f0c002e;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f0c002f;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f0c0030;
		public static final int umeng_socialize_dialog_animations = 0x7f0c0031;
		public static final int umeng_socialize_divider = 0x7f0c0032;
		public static final int umeng_socialize_edit_padding = 0x7f0c0033;
		public static final int umeng_socialize_list_item = 0x7f0c0034;
		public static final int umeng_socialize_popup_dialog = 0x7f0c0035;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f0c0036;
		public static final int umeng_socialize_shareboard_animation = 0x7f0c0037;
		public static final int windowbg = 0x7f0c0038;
	}

	public static final class styleable {
		public static final int[] AbsListView = { 0x7f010011, 0x7f010012,
				0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
				0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b };
		public static final int AbsListView_cacheColorHint = 6;
		public static final int AbsListView_choiceMode = 9;
		public static final int AbsListView_drawSelectorOnTop = 1;
		public static final int AbsListView_fastScrollAlwaysVisible = 10;
		public static final int AbsListView_fastScrollEnabled = 7;
		public static final int AbsListView_listSelector = 0;
		public static final int AbsListView_scrollingCache = 3;
		public static final int AbsListView_smoothScrollbar = 8;
		public static final int AbsListView_stackFromBottom = 2;
		public static final int AbsListView_textFilterEnabled = 4;
		public static final int AbsListView_transcriptMode = 5;
		public static final int[] ArcLayout = { 0x7f01001c, 0x7f01001d,
				0x7f01001e };
		public static final int ArcLayout_childSize = 2;
		public static final int ArcLayout_fromDegrees = 0;
		public static final int ArcLayout_toDegrees = 1;
		public static final int[] CustomTheme = { 0x7f01001f };
		public static final int CustomTheme_gifMoviewViewStyle = 0;
		public static final int[] Emojicon = { 0x7f010020 };
		public static final int Emojicon_emojiconSize = 0;
		public static final int[] ExtendedListView = { 0x7f010021, 0x7f010022,
				0x7f010023 };
		public static final int ExtendedListView_scrollBarPanel = 0;
		public static final int ExtendedListView_scrollBarPanelInAnimation = 1;
		public static final int ExtendedListView_scrollBarPanelOutAnimation = 2;
		public static final int[] FancyCoverFlow = { 0x7f010024, 0x7f010025,
				0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029 };
		public static final int FancyCoverFlow_actionDistance = 5;
		public static final int FancyCoverFlow_maxRotation = 3;
		public static final int FancyCoverFlow_scaleDownGravity = 4;
		public static final int FancyCoverFlow_unselectedAlpha = 0;
		public static final int FancyCoverFlow_unselectedSaturation = 1;
		public static final int FancyCoverFlow_unselectedScale = 2;
		public static final int[] FlowLayout = { 0x7f01002a, 0x7f01002b,
				0x7f01002c, 0x7f01002d };
		public static final int[] FlowLayout_LayoutParams = { 0x7f01002e,
				0x7f01002f, 0x7f010030 };
		public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
		public static final int FlowLayout_LayoutParams_layout_newLine = 0;
		public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
		public static final int FlowLayout_debugDraw = 3;
		public static final int FlowLayout_horizontalSpacing = 0;
		public static final int FlowLayout_orientation = 2;
		public static final int FlowLayout_verticalSpacing = 1;
		public static final int[] GifMoviewView = { 0x7f010031, 0x7f010032 };
		public static final int GifMoviewView_gif = 0;
		public static final int GifMoviewView_paused = 1;
		public static final int[] GradientView = { 0x7f010033, 0x7f010034,
				0x7f010035, 0x7f010036 };
		public static final int GradientView_SlideColor = 3;
		public static final int GradientView_StringToShow = 0;
		public static final int GradientView_TextColor = 2;
		public static final int GradientView_TextSize = 1;
		public static final int[] ListView = { 0x7f010037, 0x7f010038,
				0x7f010039, 0x7f01003a, 0x7f01003b };
		public static final int ListView_dividerHeight = 0;
		public static final int ListView_footerDividersEnabled = 2;
		public static final int ListView_headerDividersEnabled = 1;
		public static final int ListView_overScrollFooter = 4;
		public static final int ListView_overScrollHeader = 3;
		public static final int[] MultiColumnListView = { 0x7f01003c,
				0x7f01003d, 0x7f01003e, 0x7f01003f };
		public static final int MultiColumnListView_plaColumnNumber = 0;
		public static final int MultiColumnListView_plaColumnPaddingLeft = 2;
		public static final int MultiColumnListView_plaColumnPaddingRight = 3;
		public static final int MultiColumnListView_plaLandscapeColumnNumber = 1;
		public static final int[] NumberProgressBar = { 0x7f010040,
				0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
				0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049 };
		public static final int NumberProgressBar_max = 1;
		public static final int NumberProgressBar_progress = 0;
		public static final int NumberProgressBar_progress_reached_bar_height = 4;
		public static final int NumberProgressBar_progress_reached_color = 3;
		public static final int NumberProgressBar_progress_text_color = 7;
		public static final int NumberProgressBar_progress_text_offset = 8;
		public static final int NumberProgressBar_progress_text_size = 6;
		public static final int NumberProgressBar_progress_text_visibility = 9;
		public static final int NumberProgressBar_progress_unreached_bar_height = 5;
		public static final int NumberProgressBar_progress_unreached_color = 2;
		public static final int[] PagerSlidingTabStrip = { 0x7f010000,
				0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
				0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
				0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e };
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int PagerSlidingTabStrip_zmsSelectedTabTextColor = 14;
		public static final int PagerSlidingTabStrip_zmsSelectedTabTextSize = 13;
		public static final int PagerSlidingTabStrip_zmsTabTextColor = 12;
		public static final int PagerSlidingTabStrip_zmsTabTextSize = 11;
		public static final int[] PullToRefresh = { 0x7f01004a, 0x7f01004b,
				0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050,
				0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055,
				0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a,
				0x7f01005b, 0x7f01005c };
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
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int[] PullToRefreshView = { 0x7f01005d, 0x7f01005e,
				0x7f01005f, 0x7f010060, 0x7f010061 };
		public static final int PullToRefreshView_ptrArrowMarginRight = 2;
		public static final int PullToRefreshView_ptrHeight = 0;
		public static final int PullToRefreshView_ptrLastUpdateTextSize = 4;
		public static final int PullToRefreshView_ptrSpinnerMarginRight = 1;
		public static final int PullToRefreshView_ptrTextSize = 3;
		public static final int[] RayLayout = { 0x7f010062 };
		public static final int RayLayout_leftHolderWidth = 0;
		public static final int[] SatelliteMenu = { 0x7f010063, 0x7f010064,
				0x7f010065, 0x7f010066, 0x7f010067 };
		public static final int SatelliteMenu_closeOnClick = 1;
		public static final int SatelliteMenu_expandDuration = 0;
		public static final int SatelliteMenu_mainImage = 4;
		public static final int SatelliteMenu_satelliteDistance = 3;
		public static final int SatelliteMenu_totalSpacingDegree = 2;
		public static final int[] SlideBar = { 0x7f010068, 0x7f010069,
				0x7f01006a, 0x7f01006b };
		public static final int SlideBar_LeftAnimationDuratioin = 2;
		public static final int SlideBar_MinDistanceToUnlock = 1;
		public static final int SlideBar_MinVelocityXToUnlock = 0;
		public static final int SlideBar_RightAnimationDuratioin = 3;
		public static final int[] SlidingMenu = { 0x7f01006c, 0x7f01006d,
				0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072,
				0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077,
				0x7f010078, 0x7f010079 };
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_selectorDrawable = 13;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		public static final int[] Themes = { 0x7f01007a };
		public static final int Themes_numberProgressBarStyle = 0;
		public static final int[] View = { 0x7f01007b, 0x7f01007c, 0x7f01007d,
				0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082,
				0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087,
				0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 0x7f01008c,
				0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091,
				0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095, 0x7f010096,
				0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b,
				0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0,
				0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5,
				0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9, 0x7f0100aa,
				0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af,
				0x7f0100b0, 0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4,
				0x7f0100b5, 0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9,
				0x7f0100ba, 0x7f0100bb, 0x7f0100bc, 0x7f0100bd };
		public static final int View_accessibilityFocusable = 66;
		public static final int View_alpha = 50;
		public static final int View_clickable = 36;
		public static final int View_contentDescription = 47;
		public static final int View_drawingCacheQuality = 40;
		public static final int View_duplicateParentState = 42;
		public static final int View_fadeScrollbars = 18;
		public static final int View_fadingEdge = 28;
		public static final int View_fadingEdgeLength = 30;
		public static final int View_filterTouchesWhenObscured = 39;
		public static final int View_fitsSystemWindows = 14;
		public static final int View_focusable = 11;
		public static final int View_focusableInTouchMode = 12;
		public static final int View_hapticFeedbackEnabled = 46;
		public static final int View_id = 0;
		public static final int View_importantForAccessibility = 65;
		public static final int View_isScrollContainer = 17;
		public static final int View_keepScreenOn = 41;
		public static final int View_layerType = 61;
		public static final int View_layoutDirection = 62;
		public static final int View_longClickable = 37;
		public static final int View_minHeight = 43;
		public static final int View_minWidth = 44;
		public static final int View_nextFocusDown = 34;
		public static final int View_nextFocusForward = 35;
		public static final int View_nextFocusLeft = 31;
		public static final int View_nextFocusRight = 32;
		public static final int View_nextFocusUp = 33;
		public static final int View_onClick = 48;
		public static final int View_overScrollMode = 49;
		public static final int View_padding = 4;
		public static final int View_paddingBottom = 8;
		public static final int View_paddingEnd = 10;
		public static final int View_paddingLeft = 5;
		public static final int View_paddingRight = 7;
		public static final int View_paddingStart = 9;
		public static final int View_paddingTop = 6;
		public static final int View_requiresFadingEdge = 29;
		public static final int View_rotation = 55;
		public static final int View_rotationX = 56;
		public static final int View_rotationY = 57;
		public static final int View_saveEnabled = 38;
		public static final int View_scaleX = 58;
		public static final int View_scaleY = 59;
		public static final int View_scrollX = 2;
		public static final int View_scrollY = 3;
		public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
		public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
		public static final int View_scrollbarDefaultDelayBeforeFade = 20;
		public static final int View_scrollbarFadeDuration = 19;
		public static final int View_scrollbarSize = 21;
		public static final int View_scrollbarStyle = 16;
		public static final int View_scrollbarThumbHorizontal = 22;
		public static final int View_scrollbarThumbVertical = 23;
		public static final int View_scrollbarTrackHorizontal = 24;
		public static final int View_scrollbarTrackVertical = 25;
		public static final int View_scrollbars = 15;
		public static final int View_soundEffectsEnabled = 45;
		public static final int View_tag = 1;
		public static final int View_textAlignment = 64;
		public static final int View_textDirection = 63;
		public static final int View_transformPivotX = 53;
		public static final int View_transformPivotY = 54;
		public static final int View_translationX = 51;
		public static final int View_translationY = 52;
		public static final int View_verticalScrollbarPosition = 60;
		public static final int View_visibility = 13;
		public static final int[] ViewGroup = { 0x7f0100be, 0x7f0100bf,
				0x7f0100c0, 0x7f0100c1, 0x7f0100c2, 0x7f0100c3, 0x7f0100c4,
				0x7f0100c5, 0x7f0100c6, 0x7f0100c7 };
		public static final int ViewGroup_addStatesFromChildren = 7;
		public static final int ViewGroup_alwaysDrawnWithCache = 6;
		public static final int ViewGroup_animateLayoutChanges = 0;
		public static final int ViewGroup_animationCache = 4;
		public static final int ViewGroup_clipChildren = 1;
		public static final int ViewGroup_clipToPadding = 2;
		public static final int ViewGroup_descendantFocusability = 8;
		public static final int ViewGroup_layoutAnimation = 3;
		public static final int ViewGroup_persistentDrawingCache = 5;
		public static final int ViewGroup_splitMotionEvents = 9;
		public static final int[] ViewPager3D = { 0x7f0100c8, 0x7f0100c9,
				0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd };
		public static final int ViewPager3D_animate_alpha = 5;
		public static final int ViewPager3D_overscroll_animation_duration = 4;
		public static final int ViewPager3D_overscroll_rotation = 0;
		public static final int ViewPager3D_overscroll_translation = 1;
		public static final int ViewPager3D_swipe_rotation = 2;
		public static final int ViewPager3D_swipe_translation = 3;
		public static final int[] calendar_cell = { 0x7f0100ce, 0x7f0100cf,
				0x7f0100d0, 0x7f0100d1, 0x7f0100d2, 0x7f0100d3 };
		public static final int calendar_cell_state_current_month = 1;
		public static final int calendar_cell_state_range_first = 3;
		public static final int calendar_cell_state_range_last = 5;
		public static final int calendar_cell_state_range_middle = 4;
		public static final int calendar_cell_state_selectable = 0;
		public static final int calendar_cell_state_today = 2;
	}
}
