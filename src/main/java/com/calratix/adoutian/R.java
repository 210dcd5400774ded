package com.calratix.adoutian;

public final class R {
  private R() {}

  public static final class anim {
    public static final int popup_anim_in = 0x7f010020;

    public static final int popup_anim_out = 0x7f010021;

    public static final int slide_in_bottom = 0x7f010032;

    public static final int slide_in_left = 0x7f010033;

    public static final int slide_in_right = 0x7f010034;

    public static final int slide_in_top = 0x7f010035;

    public static final int slide_out_bottom = 0x7f010036;

    public static final int slide_out_left = 0x7f010037;

    public static final int slide_out_right = 0x7f010038;

    private anim() {}
  }

  public static final class color {
    public static final int black = 0x7f060021;

    public static final int normal = 0x7f060242;

    public static final int purple_200 = 0x7f060279;

    public static final int purple_500 = 0x7f06027a;

    public static final int purple_700 = 0x7f06027b;

    public static final int teal_200 = 0x7f060289;

    public static final int teal_700 = 0x7f06028a;

    public static final int white = 0x7f060290;

    private color() {}
  }

  public static final class drawable {
    public static final int banner_view_round = 0x7f080057;

    public static final int book_choice_pop_bg = 0x7f080059;

    public static final int cancel_cate_create_round = 0x7f080062;

    public static final int cate_border = 0x7f080063;

    public static final int cate_favor_btn_bg = 0x7f080064;

    public static final int cate_unfavor_btn_bg = 0x7f080065;

    public static final int create_book_movie_btn_bg = 0x7f080066;

    public static final int create_btn_round = 0x7f080067;

    public static final int create_cate_btn_round = 0x7f080068;

    public static final int create_img_cate_btn_bg = 0x7f080069;

    public static final int create_img_cate_btn_public_bg = 0x7f08006a;

    public static final int guide_in_btn_bg = 0x7f0800bf;

    public static final int home_head_cell_bg = 0x7f0800c0;

    public static final int ic_foreground = 0x7f0800c2;

    public static final int ic_launch_background = 0x7f0800c4;

    public static final int location_tip_bg = 0x7f0800cd;

    public static final int login_btn_round = 0x7f0800ce;

    public static final int login_see_btn_bg = 0x7f0800cf;

    public static final int logout_border = 0x7f0800d0;

    public static final int map_line = 0x7f0800d9;

    public static final int map_line_texture = 0x7f080154;

    public static final int mark_count_bg = 0x7f0800da;

    public static final int meet_movie_book_bg = 0x7f0800e5;

    public static final int pm_record_other_bg = 0x7f0800fd;

    public static final int pm_record_self_bg = 0x7f0800fe;

    public static final int point_marker_bg = 0x7f0800ff;

    public static final int point_marker_mask_bg = 0x7f080100;

    public static final int pop_create_cate_round = 0x7f080101;

    public static final int privacy_dialog_continue_btn_bg = 0x7f080102;

    public static final int private_cate_border = 0x7f080155;

    public static final int private_cate_choice_bg = 0x7f080103;

    public static final int public_cate_border = 0x7f080104;

    public static final int public_cate_choice_bg = 0x7f080141;

    public static final int registercode_countdown_background = 0x7f080142;

    public static final int rounded_send_blog = 0x7f080143;

    public static final int rounded_send_img = 0x7f080144;

    public static final int rounded_send_vlog = 0x7f080145;

    public static final int search_pop_close_bg = 0x7f080146;

    public static final int search_view_bg = 0x7f080147;

    public static final int send_location_choice_bg = 0x7f080148;

    public static final int send_location_round = 0x7f080149;

    public static final int small_round = 0x7f08014a;

    public static final int stat_card_border = 0x7f08014b;

    public static final int unlogin_btn_rounded = 0x7f080150;

    public static final int user_foot_line_btn_bg = 0x7f080151;

    public static final int user_foot_stat_bg = 0x7f080152;

    public static final int userpage_dash_bg = 0x7f080153;

    private drawable() {}
  }

  public static final class font {
    public static final int kaiti = 0x7f090000;

    private font() {}
  }

  public static final class id {
    public static final int accessBtn = 0x7f0a000f;

    public static final int addrDistrict = 0x7f0a0010;

    public static final int addrName = 0x7f0a0011;

    public static final int allowBtn = 0x7f0a004e;

    public static final int area = 0x7f0a0055;

    public static final int authorIcon = 0x7f0a0058;

    public static final int authorName = 0x7f0a0059;

    public static final int backBtn = 0x7f0a005e;

    public static final int background = 0x7f0a005f;

    public static final int bannerTitle = 0x7f0a0060;

    public static final int bannerView = 0x7f0a0061;

    public static final int blockBtn = 0x7f0a0067;

    public static final int blogContent = 0x7f0a0069;

    public static final int blogMore = 0x7f0a006a;

    public static final int blogTitle = 0x7f0a006b;

    public static final int body = 0x7f0a006c;

    public static final int bookChoice = 0x7f0a006d;

    public static final int bookCover = 0x7f0a006e;

    public static final int bookListView = 0x7f0a006f;

    public static final int bookName = 0x7f0a0070;

    public static final int bookView = 0x7f0a0071;

    public static final int boxImg = 0x7f0a0079;

    public static final int boxText = 0x7f0a007a;

    public static final int cameraBtn = 0x7f0a0082;

    public static final int cancelBtn = 0x7f0a0083;

    public static final int cateChoiceBtn = 0x7f0a0087;

    public static final int cateChoiceList = 0x7f0a0088;

    public static final int cateChoiceTitle = 0x7f0a0089;

    public static final int cateColor = 0x7f0a008a;

    public static final int cateDash = 0x7f0a008b;

    public static final int cateDesc = 0x7f0a008c;

    public static final int cateImgIcon = 0x7f0a008d;

    public static final int cateList = 0x7f0a034c;

    public static final int cateMoreBtn = 0x7f0a034d;

    public static final int cateName = 0x7f0a008e;

    public static final int cateStat = 0x7f0a008f;

    public static final int cateSwipe = 0x7f0a0090;

    public static final int cateTypeDesc = 0x7f0a034e;

    public static final int category = 0x7f0a0091;

    public static final int categoryTitle = 0x7f0a0092;

    public static final int changeLoginBtn = 0x7f0a009c;

    public static final int changeRegBtn = 0x7f0a009d;

    public static final int choiceBtn = 0x7f0a00a5;

    public static final int choiceIcon = 0x7f0a00a6;

    public static final int choiceMap = 0x7f0a00a7;

    public static final int clockIcon = 0x7f0a00ad;

    public static final int closeBtn = 0x7f0a00af;

    public static final int codeCountDownBtn = 0x7f0a00b1;

    public static final int codeEdit = 0x7f0a00b2;

    public static final int commentBtn = 0x7f0a00b5;

    public static final int commentContent = 0x7f0a00b6;

    public static final int commentList = 0x7f0a00b7;

    public static final int commentSwipe = 0x7f0a00b8;

    public static final int configBtn = 0x7f0a00ba;

    public static final int content = 0x7f0a00be;

    public static final int countIcon = 0x7f0a00bf;

    public static final int countText = 0x7f0a00c4;

    public static final int createBlog = 0x7f0a00c6;

    public static final int createBtn = 0x7f0a00c7;

    public static final int createCate = 0x7f0a00c8;

    public static final int createCatePop = 0x7f0a00c9;

    public static final int createCatePopCancel = 0x7f0a00ca;

    public static final int createCatePopCreate = 0x7f0a00cb;

    public static final int createIconSet = 0x7f0a00cc;

    public static final int createImg = 0x7f0a00cd;

    public static final int createTime = 0x7f0a00ce;

    public static final int createTimeRight = 0x7f0a00cf;

    public static final int createVlog = 0x7f0a00d0;

    public static final int currLocation = 0x7f0a00d1;

    public static final int custom_tab_icon = 0x7f0a00d5;

    public static final int dateChoice = 0x7f0a00d8;

    public static final int dateLine = 0x7f0a00d9;

    public static final int delBtn = 0x7f0a00df;

    public static final int denyBtn = 0x7f0a00e1;

    public static final int distance = 0x7f0a00f1;

    public static final int doulistDesc = 0x7f0a00f2;

    public static final int doulistStat = 0x7f0a00f3;

    public static final int emailEdit = 0x7f0a0107;

    public static final int emailRegLayout = 0x7f0a0108;

    public static final int favorBtn = 0x7f0a0143;

    public static final int feedbackBtn = 0x7f0a0144;

    public static final int feedbackContent = 0x7f0a0145;

    public static final int floorNum = 0x7f0a0156;

    public static final int footCount = 0x7f0a0158;

    public static final int footImgView = 0x7f0a0159;

    public static final int footInfo = 0x7f0a034f;

    public static final int footMap = 0x7f0a0350;

    public static final int footTextView = 0x7f0a015a;

    public static final int grid = 0x7f0a0166;

    public static final int homeDash = 0x7f0a016f;

    public static final int home_container = 0x7f0a0170;

    public static final int humanTime = 0x7f0a0174;

    public static final int imageViewer = 0x7f0a017c;

    public static final int imgContent = 0x7f0a017d;

    public static final int imgCount = 0x7f0a017e;

    public static final int imgDesc = 0x7f0a017f;

    public static final int imgMeetDesc = 0x7f0a0180;

    public static final int imgPreviewer = 0x7f0a0181;

    public static final int indicatorView = 0x7f0a0184;

    public static final int intoBtn = 0x7f0a0186;

    public static final int justSeeBtn = 0x7f0a019d;

    public static final int label1 = 0x7f0a019f;

    public static final int label2 = 0x7f0a01a0;

    public static final int label3 = 0x7f0a01a1;

    public static final int label4 = 0x7f0a01a2;

    public static final int label5 = 0x7f0a01a3;

    public static final int leftAvatar = 0x7f0a01a7;

    public static final int leftMeetImg = 0x7f0a0351;

    public static final int leftMeetText = 0x7f0a0352;

    public static final int leftPM = 0x7f0a01a8;

    public static final int leftRcmImg = 0x7f0a01a9;

    public static final int leftRcmText = 0x7f0a01aa;

    public static final int likeBtn = 0x7f0a01ab;

    public static final int likeDesc = 0x7f0a01ac;

    public static final int likeIcon = 0x7f0a01ad;

    public static final int lineTypeView = 0x7f0a01b0;

    public static final int listView = 0x7f0a01b3;

    public static final int locationChoice = 0x7f0a01b7;

    public static final int locationContainer = 0x7f0a01b8;

    public static final int locationCount = 0x7f0a01b9;

    public static final int locationIcon = 0x7f0a01ba;

    public static final int locationText = 0x7f0a0353;

    public static final int locationTipView = 0x7f0a01bb;

    public static final int loginBtn = 0x7f0a01bc;

    public static final int logoutBtn = 0x7f0a01bd;

    public static final int mapView = 0x7f0a01bf;

    public static final int markImg = 0x7f0a01c0;

    public static final int markText = 0x7f0a01c1;

    public static final int maskView = 0x7f0a01c2;

    public static final int meet1 = 0x7f0a01dc;

    public static final int meet2 = 0x7f0a01dd;

    public static final int meet3 = 0x7f0a01de;

    public static final int meet4 = 0x7f0a01df;

    public static final int meetCate = 0x7f0a01e0;

    public static final int meetImg = 0x7f0a01e1;

    public static final int meetStatText = 0x7f0a01e2;

    public static final int meetText = 0x7f0a01e3;

    public static final int midMeetImg = 0x7f0a01e4;

    public static final int midMeetText = 0x7f0a01e5;

    public static final int midRcmImg = 0x7f0a01e6;

    public static final int midRcmText = 0x7f0a01e7;

    public static final int modifyBtn = 0x7f0a01e8;

    public static final int moreBtn = 0x7f0a01f0;

    public static final int movieChoice = 0x7f0a01f2;

    public static final int movieCover = 0x7f0a01f3;

    public static final int movieListView = 0x7f0a01f4;

    public static final int movieName = 0x7f0a01f5;

    public static final int movieView = 0x7f0a01f6;

    public static final int msgContent = 0x7f0a01f7;

    public static final int msgLayout = 0x7f0a01f8;

    public static final int msgSwipe = 0x7f0a01f9;

    public static final int msg_container = 0x7f0a01fa;

    public static final int nameEdit = 0x7f0a0214;

    public static final int navBar = 0x7f0a0215;

    public static final int navBarView = 0x7f0a0216;

    public static final int noDataTip = 0x7f0a0221;

    public static final int noMsgLabel = 0x7f0a0222;

    public static final int numberPicker = 0x7f0a022b;

    public static final int otherMsgList = 0x7f0a0230;

    public static final int otherMsgNav = 0x7f0a0231;

    public static final int passwordEdit = 0x7f0a023b;

    public static final int phoneEdit = 0x7f0a0241;

    public static final int phoneLoginLayout = 0x7f0a0242;

    public static final int photoBtn = 0x7f0a0243;

    public static final int playIcon = 0x7f0a0245;

    public static final int pmContent = 0x7f0a0247;

    public static final int pmContentRight = 0x7f0a0248;

    public static final int pmContentWrap = 0x7f0a0249;

    public static final int pmContentWrapRight = 0x7f0a024a;

    public static final int pmList = 0x7f0a024b;

    public static final int pmNav = 0x7f0a024c;

    public static final int pmSwipe = 0x7f0a024d;

    public static final int popImgView = 0x7f0a024e;

    public static final int privacyBtn = 0x7f0a0251;

    public static final int privateCate = 0x7f0a0252;

    public static final int publicCate = 0x7f0a0266;

    public static final int pwdEdit = 0x7f0a0267;

    public static final int pwdLoginLayout = 0x7f0a0268;

    public static final int registerBtn = 0x7f0a026d;

    public static final int reportBtn = 0x7f0a026e;

    public static final int rightArrowIcon = 0x7f0a0271;

    public static final int rightArrowIconPrivacy = 0x7f0a0272;

    public static final int rightArrowIconProfile = 0x7f0a0273;

    public static final int rightAvatar = 0x7f0a0274;

    public static final int rightMeetImg = 0x7f0a0354;

    public static final int rightMeetText = 0x7f0a0355;

    public static final int rightPM = 0x7f0a0275;

    public static final int rightRcmImg = 0x7f0a0276;

    public static final int rightRcmText = 0x7f0a0277;

    public static final int saveBtn = 0x7f0a0281;

    public static final int scrollBody = 0x7f0a0288;

    public static final int searchInput = 0x7f0a0289;

    public static final int searchView = 0x7f0a028d;

    public static final int sendBar = 0x7f0a029c;

    public static final int sendBtn = 0x7f0a029d;

    public static final int sendEdit = 0x7f0a029e;

    public static final int sendText = 0x7f0a029f;

    public static final int sendTitle = 0x7f0a02a0;

    public static final int shareFeeds = 0x7f0a02a1;

    public static final int shareFriend = 0x7f0a02a2;

    public static final int showLineBtn = 0x7f0a02a3;

    public static final int showTime = 0x7f0a02a8;

    public static final int smsRegLayout = 0x7f0a02b0;

    public static final int squareDash = 0x7f0a02bf;

    public static final int squareSwipe = 0x7f0a02c0;

    public static final int squareTitle = 0x7f0a02c1;

    public static final int subTitle = 0x7f0a02d0;

    public static final int suggestListView = 0x7f0a02d1;

    public static final int swipe_container = 0x7f0a02d6;

    public static final int timeIcon = 0x7f0a02fb;

    public static final int timeText = 0x7f0a02fc;

    public static final int title = 0x7f0a02fd;

    public static final int titleBar = 0x7f0a02fe;

    public static final int titleView = 0x7f0a0300;

    public static final int unloginBtn = 0x7f0a0324;

    public static final int updateBtn = 0x7f0a0326;

    public static final int userAvatar = 0x7f0a0328;

    public static final int userDash = 0x7f0a0329;

    public static final int userFootTitle = 0x7f0a0356;

    public static final int userFragmentLayout = 0x7f0a032a;

    public static final int userName = 0x7f0a032b;

    public static final int userSwipe = 0x7f0a032c;

    public static final int userTitle = 0x7f0a032d;

    public static final int userpage_container = 0x7f0a032e;

    public static final int versionText = 0x7f0a032f;

    public static final int videoView = 0x7f0a0332;

    public static final int viewPager = 0x7f0a0336;

    public static final int vlogDash = 0x7f0a033e;

    public static final int vlogSwipe = 0x7f0a033f;

    public static final int webView = 0x7f0a0340;

    public static final int yearChoiceBtn = 0x7f0a034b;

    private id() {}
  }

  public static final class layout {
    public static final int about_layout = 0x7f0d001c;

    public static final int banner_cycle = 0x7f0d001d;

    public static final int banner_view = 0x7f0d001e;

    public static final int book_cell = 0x7f0d001f;

    public static final int book_choice_pop = 0x7f0d0020;

    public static final int cate_cell = 0x7f0d0021;

    public static final int cate_choice_cell = 0x7f0d0022;

    public static final int cate_choice_layout = 0x7f0d0023;

    public static final int cate_dash_head_cell = 0x7f0d0024;

    public static final int cate_dash_layout = 0x7f0d0025;

    public static final int category_layout = 0x7f0d00e9;

    public static final int catelist_layout = 0x7f0d00ea;

    public static final int choice_img_pop = 0x7f0d0026;

    public static final int comment_cell = 0x7f0d0027;

    public static final int comment_layout = 0x7f0d0028;

    public static final int count_marker_layout = 0x7f0d0029;

    public static final int create_blog = 0x7f0d002a;

    public static final int create_cate_layout = 0x7f0d00eb;

    public static final int create_cate_pop_view = 0x7f0d002b;

    public static final int create_img = 0x7f0d002c;

    public static final int create_vlog = 0x7f0d002d;

    public static final int doulist_head_cell = 0x7f0d003e;

    public static final int feedback_layout = 0x7f0d004a;

    public static final int full_meet_layout = 0x7f0d004b;

    public static final int guide_item_end_page = 0x7f0d004c;

    public static final int guide_item_page = 0x7f0d004d;

    public static final int guide_layout = 0x7f0d004e;

    public static final int home_fragment = 0x7f0d004f;

    public static final int home_head_cell = 0x7f0d0050;

    public static final int img_pop = 0x7f0d0051;

    public static final int last_pm_fragment = 0x7f0d0053;

    public static final int last_pm_layout = 0x7f0d0054;

    public static final int login_layout = 0x7f0d0055;

    public static final int main = 0x7f0d005a;

    public static final int map_choice_layout = 0x7f0d00ec;

    public static final int map_choice_location_layout = 0x7f0d005b;

    public static final int map_marker_layout = 0x7f0d005c;

    public static final int meet = 0x7f0d006a;

    public static final int movie_cell = 0x7f0d006b;

    public static final int movie_choice_pop = 0x7f0d006c;

    public static final int msg_fragment = 0x7f0d006d;

    public static final int navbar_item = 0x7f0d008c;

    public static final int other_msg_fragment = 0x7f0d009c;

    public static final int pm_record_cell = 0x7f0d009d;

    public static final int pm_record_layout = 0x7f0d009e;

    public static final int point_marker_layout = 0x7f0d009f;

    public static final int privacy_dialog_layout = 0x7f0d00a0;

    public static final int privacy_layout = 0x7f0d00a1;

    public static final int recomm_cate = 0x7f0d00a2;

    public static final int register_layout = 0x7f0d00b8;

    public static final int report_pop = 0x7f0d00b9;

    public static final int send_msg_pop = 0x7f0d00bd;

    public static final int send_pop_view = 0x7f0d00be;

    public static final int settings_layout = 0x7f0d00bf;

    public static final int share_meet_pop = 0x7f0d00c0;

    public static final int small_meet = 0x7f0d00c1;

    public static final int small_meet_cell = 0x7f0d00c2;

    public static final int square_fragment = 0x7f0d00c3;

    public static final int suggest_poi_layout = 0x7f0d00c4;

    public static final int unlogin_layout = 0x7f0d00d5;

    public static final int update_pwd = 0x7f0d00d6;

    public static final int user_basic_info = 0x7f0d00d7;

    public static final int user_city_layout = 0x7f0d00d8;

    public static final int user_foot_layout = 0x7f0d00d9;

    public static final int user_fragment = 0x7f0d00da;

    public static final int user_more_layout = 0x7f0d00db;

    public static final int user_msg_layout = 0x7f0d00dc;

    public static final int user_page_layout = 0x7f0d00dd;

    public static final int user_page_meet = 0x7f0d00de;

    public static final int user_profile_layout = 0x7f0d00df;

    public static final int user_stat_card_view = 0x7f0d00e0;

    public static final int user_vlogs_layout = 0x7f0d00e1;

    public static final int video_pop = 0x7f0d00e2;

    public static final int year_picker_pop = 0x7f0d00e8;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0f000c;

    public static final int ic_launcher_round = 0x7f0f000d;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f12001c;

    private string() {}
  }

  public static final class style {
    public static final int Theme_ADoutian = 0x7f130225;

    public static final int noAnimTheme = 0x7f13044b;

    public static final int popwin_anim_style = 0x7f13044c;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f150000;

    public static final int data_extraction_rules = 0x7f150001;

    private xml() {}
  }
}
