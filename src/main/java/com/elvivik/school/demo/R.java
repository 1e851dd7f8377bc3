package com.elvivik.school.demo;

public final class R {

    public static final class color {
        public static final int black = 2131165185;
        public static final int list_item_selected = 2131165186;
        public static final int transparent = 2131165187;
        public static final int white = 2131165184;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230724;
        public static final int activity_vertical_margin = 2131230725;
        public static final int broadcast_name__marginTop = 2131230731;
        public static final int broadcast_name_textSize = 2131230767;
        public static final int button_text_size = 2131230795;
        public static final int column_title_textsize = 2131230789;
        public static final int comment_delete_paddingright = 2131230736;
        public static final int comment_edit_bg_height = 2131230737;
        public static final int comment_edit_height = 2131230733;
        public static final int comment_edit_margin = 2131230734;
        public static final int comment_edit_textsize = 2131230735;
        public static final int comment_result_textsize = 2131230738;
        public static final int default_image_margin_left = 2131230752;
        public static final int demandlist_textsize = 2131230773;
        public static final int desk_right_widht = 2131230790;
        public static final int detail_btn_margin_left = 2131230750;
        public static final int dialog_height = 2131230720;
        public static final int dialog_text_size = 2131230723;
        public static final int dialog_text_to_bar = 2131230722;
        public static final int dialog_width = 2131230721;
        public static final int epg_item_height = 2131230761;
        public static final int group_marginTop = 2131230732;
        public static final int group_textsize = 2131230771;
        public static final int head_image_height = 2131230762;
        public static final int headtitle_textsize = 2131230772;
        public static final int horizontal_margin = 2131230787;
        public static final int images_date_left_pading = 2131230766;
        public static final int images_grid_view_horizontal_space = 2131230786;
        public static final int images_grid_view_vertical_space = 2131230796;
        public static final int images_menu_height = 2131230794;
        public static final int images_title_character_size = 2131230765;
        public static final int layout_marginLeft_headtitle = 2131230727;
        public static final int layout_margin_commom = 2131230791;
        public static final int layout_margin_commom_inner = 2131230792;
        public static final int layout_margin_headtitle = 2131230726;
        public static final int layout_margin_headtop = 2131230728;
        public static final int live_icon_height = 2131230758;
        public static final int live_padding_left_right = 2131230757;
        public static final int live_playing_textSize = 2131230781;
        public static final int live_title_textSize = 2131230780;
        public static final int live_unplay_textSize = 2131230782;
        public static final int main_imge_height = 2131230783;
        public static final int main_imge_width = 2131230784;
        public static final int more_accout_nocell_textSize = 2131230779;
        public static final int more_accout_padding = 2131230754;
        public static final int more_listview_height = 2131230746;
        public static final int morelist_textsize = 2131230729;
        public static final int no_cell_tip_margin_top = 2131230745;
        public static final int padding_navigation = 2131230785;
        public static final int paike_item_title_textsize = 2131230769;
        public static final int playcontrol_margin = 2131230730;
        public static final int search_item_padding = 2131230747;
        public static final int search_padding_left = 2131230756;
        public static final int search_textsize = 2131230778;
        public static final int share_set_margin_left = 2131230741;
        public static final int share_set_margin_top = 2131230742;
        public static final int share_textcount_height = 2131230739;
        public static final int text_lineSpacingExtra = 2131230740;
        public static final int textsize_13 = 2131230774;
        public static final int textsize_15 = 2131230775;
        public static final int textsize_vedio_name = 2131230777;
        public static final int title_button_text_size = 2131230793;
        public static final int update_head_height = 2131230755;
        public static final int vedio_item_margin_bottom = 2131230743;
        public static final int vedio_item_time_margin_bottom = 2131230744;
        public static final int vedio_item_time_textsize = 2131230770;
        public static final int vedio_item_title_textsize = 2131230768;
        public static final int vertical_margin = 2131230788;
        public static final int verticalbar_height = 2131230764;
        public static final int verticalbar_width = 2131230763;
        public static final int video_comment_rating_height = 2131230760;
        public static final int video_item_height = 2131230751;
        public static final int video_item_margin_left = 2131230748;
        public static final int video_item_margin_right = 2131230749;
        public static final int video_item_rating_height = 2131230759;
        public static final int video_item_title_margin_left = 2131230753;
        public static final int weibo_textsize = 2131230776;
    }

    public static final class drawable {
        public static final int back = 2130837558;
        public static final int base_loading_small_icon = 2130837559;
        public static final int center_bottom_selector = 2130837572;
        public static final int center_item_selector = 2130837573;
        public static final int center_top_selector = 2130837574;
        public static final int edit_curse = 2130837675;
        public static final int enter_door;
        public static final int go_left = 2130837686;
        public static final int go_next = 2130837687;
        public static final int go_right = 2130837688;
        public static final int ic_launcher = 2130837743;
        public static final int list_bg_bottom = 2130837767;
        public static final int list_bg_item = 2130837768;
        public static final int list_bg_top = 2130837769;
        public static final int list_divider = 2130837770;
        public static final int login_btn = 2130837775;
        public static final int mediacontroller_seekbar = 2130837839;
        public static final int mediacontroller_seekbar_thumb = 2130837840;
        public static final int out_door;
        public static final int pause;
        public static final int play;
        public static final int player_bottom_bg = 2130837895;
        public static final int search = 2130837999;
        public static final int start1 = 2130838070;
        public static final int start2 = 2130838071;
        public static final int start3 = 2130838072;
        public static final int start_bg = 2130838073;
        public static final int startgbg_white = 2130838074;
        public static final int top_bg = 2130838121;
        public static final int video_loadingbg = 2130838126;
        public static final int wait_dialog_bg = 2130838127;
        public static final int xlistview_arrow = 2130838150;

        static {
            enter_door = 2130837676;
            out_door = 2130837888;
            pause = 2130837893;
            play = 2130837894;
        }
    }

    public static final class integer {
        public static final int desk_width = 2131296260;
        public static final int share_textcount = 2131296257;
        public static final int slide_animation_duration = 2131296261;
        public static final int textcount = 2131296256;
        public static final int video_detail_title_lenght = 2131296259;
        public static final int video_item_title_lenght = 2131296258;
    }

    public static final class anim {
        public static final int base_loading_small_anim = 2130968579;
        public static final int enter_in = 2130968583;
        public static final int enter_out = 2130968584;
    }

    public static final class style {
        public static final int MediaController_SeekBar = 2131427329;
        public static final int base_small_progressbar_style = 2131427328;
    }

    public static final class string {
        public static final int actionIn;
        public static final int app_name = 2131361792;
        public static final int choose_area = 2131361801;
        public static final int choose_school = 2131361800;
        public static final int loading = 2131361793;
        public static final int no_record = 2131361805;
        public static final int no_school_record = 2131361806;
        public static final int nonetwork;
        public static final int nonetwork_weak;
        public static final int play_end;
        public static final int play_fail;
        public static final int pw = 2131361816;
        public static final int record = 2131361804;
        public static final int record_tiems = 2131361807;
        public static final int school_id = 2131361815;
        public static final int showid = 2131361810;
        public static final int user_id = 2131361814;
        public static final int video_loading;
        public static final int video_loading_url;
        public static final int xlistview_footer_hint_normal = 2131361798;
        public static final int xlistview_footer_hint_ready = 2131361799;
        public static final int xlistview_header_hint_loading = 2131361796;
        public static final int xlistview_header_hint_normal = 2131361794;
        public static final int xlistview_header_hint_ready = 2131361795;
        public static final int xlistview_header_last_time = 2131361797;

        static {
            actionIn = 2131361811;
            nonetwork = 2131361802;
            nonetwork_weak = 2131361803;
            play_end = 2131361812;
            play_fail = 2131361813;
            video_loading = 2131361808;
            video_loading_url = 2131361809;
        }
    }

    public static final class raw {
        public static final int libarm;

        static {
            libarm = 2131099649;
        }
    }

    public static final class layout {
        public static final int area_listview = 2130903063;
        public static final int common_listview = 2130903108;
        public static final int common_page_item = 2130903109;
        public static final int dialog_loading = 2130903125;
        public static final int empty_data_lay = 2130903128;
        public static final int large_play_bottom = 2130903161;
        public static final int list_loading = 2130903162;
        public static final int main_player;
        public static final int record_item = 2130903265;
        public static final int start = 2130903283;
        public static final int top_title = 2130903312;
        public static final int video_category_group = 2130903313;
        public static final int xlistview_footer = 2130903316;
        public static final int xlistview_header = 2130903317;

        static {
            main_player = 2130903176;
        }
    }

    public static final class id {
        public static final int PlaybackProgressBar;
        public static final int action;
        public static final int bufpercent;
        public static final int categoryicon = 2131493858;
        public static final int classname = 2131493688;
        public static final int empty_tip = 2131493173;
        public static final int emptylist_tip = 2131493321;
        public static final int goback = 2131493857;
        public static final int gonext = 2131493671;
        public static final int hight_stream;
        public static final int list_display = 2131492950;
        public static final int load_comments_root = 2131493319;
        public static final int load_progress;
        public static final int loading_tip;
        public static final int login = 2131493762;
        public static final int low;
        public static final int mediacontroller_time_current;
        public static final int mediacontroller_time_total;
        public static final int passwd = 2131493766;
        public static final int play_controller;
        public static final int play_pause;
        public static final int playback;
        public static final int recordtimes = 2131493672;
        public static final int school_id = 2131493763;
        public static final int search = 2131493764;
        public static final int title = 2131492948;
        public static final int user_id = 2131493765;
        public static final int video_view;
        public static final int xlistview_footer_content = 2131493864;
        public static final int xlistview_footer_hint_textview = 2131493866;
        public static final int xlistview_footer_progressbar = 2131493865;
        public static final int xlistview_header_arrow = 2131493871;
        public static final int xlistview_header_content = 2131493867;
        public static final int xlistview_header_hint_textview = 2131493869;
        public static final int xlistview_header_progressbar = 2131493872;
        public static final int xlistview_header_text = 2131493868;
        public static final int xlistview_header_time = 2131493870;

        static {
            PlaybackProgressBar = 2131493318;
            action = 2131493388;
            bufpercent = 2131493390;
            hight_stream = 2131493317;
            load_progress = 2131493320;
            loading_tip = 2131493389;
            low = 2131493316;
            mediacontroller_time_current = 2131493315;
            mediacontroller_time_total = 2131493314;
            play_controller = 2131493386;
            play_pause = 2131493313;
            playback = 2131493387;
            video_view = 2131493385;
        }
    }
}
