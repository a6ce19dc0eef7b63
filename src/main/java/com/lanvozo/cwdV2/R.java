package com.lanvozo.cwdV2;

public final class R {

    public static final class anim {
        public static final int layout_bottom_to_top_slide = 2130968576;
        public static final int slide_right = 2130968577;
        public static final int translate_close_enter = 2130968578;
        public static final int translate_close_exit = 2130968579;
        public static final int translate_open_enter = 2130968580;
        public static final int translate_open_exit = 2130968581;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int background = 2131099660;
        public static final int bg = 2131099657;
        public static final int blue = 2131099658;
        public static final int common_bground = 2131099649;
        public static final int common_divide_line = 2131099648;
        public static final int common_text = 2131099650;
        public static final int focused = 2131099656;
        public static final int pressed = 2131099654;
        public static final int selected = 2131099655;
        public static final int status = 2131099651;
        public static final int transparent = 2131099659;
        public static final int unfocused = 2131099653;
        public static final int white = 2131099652;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_padding_zero = 2131165186;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int add = 2130837504;
        public static final int app_icon_android = 2130837505;
        public static final int app_list_corner_round = 2130837506;
        public static final int arrow = 2130837507;
        public static final int back = 2130837508;
        public static final int bg_shap = 2130837509;
        public static final int bg_shap_blue = 2130837510;
        public static final int black_bg = 2130837511;
        public static final int cancel = 2130837512;
        public static final int control_bg_pad = 2130837513;
        public static final int control_bg_phone = 2130837514;
        public static final int corner_round_fading_stroke = 2130837515;
        public static final int edit = 2130837516;
        public static final int edit_select = 2130837517;
        public static final int edit_selector = 2130837518;
        public static final int edittext_bg = 2130837519;
        public static final int enable_button = 2130837520;
        public static final int facebook_icon = 2130837521;
        public static final int foot = 2130837522;
        public static final int footer_pad = 2130837523;
        public static final int footer_phone = 2130837524;
        public static final int grounded_on = 2130837525;
        public static final int grounded_selector = 2130837526;
        public static final int icon = 2130837527;
        public static final int icon_bg = 2130837528;
        public static final int info = 2130837529;
        public static final int info_press = 2130837530;
        public static final int instant_normal = 2130837531;
        public static final int instant_select = 2130837532;
        public static final int layout_bg = 2130837533;
        public static final int line = 2130837534;
        public static final int list_bg_1398x1324 = 2130837535;
        public static final int list_bg_595x650 = 2130837536;
        public static final int list_bg_595x826 = 2130837537;
        public static final int list_selector = 2130837538;
        public static final int logo = 2130837539;
        public static final int logophone = 2130837540;
        public static final int nfc_off = 2130837541;
        public static final int nfc_on = 2130837542;
        public static final int nfc_selector = 2130837543;
        public static final int not_found_bg = 2130837544;
        public static final int off = 2130837545;
        public static final int on = 2130837546;
        public static final int pin_code_bg = 2130837547;
        public static final int power1_off = 2130837548;
        public static final int power1_on = 2130837549;
        public static final int power1_selector = 2130837550;
        public static final int power_off = 2130837551;
        public static final int power_on = 2130837552;
        public static final int power_selector = 2130837553;
        public static final int prodected_on = 2130837554;
        public static final int product_a = 2130837555;
        public static final int product_b = 2130837556;
        public static final int product_list_bg = 2130837557;
        public static final int protected_selector = 2130837558;
        public static final int proximity_normal = 2130837559;
        public static final int proximity_select = 2130837560;
        public static final int refresh = 2130837561;
        public static final int refresh_press = 2130837562;
        public static final int rounded_corners_pop = 2130837563;
        public static final int save = 2130837564;
        public static final int search = 2130837565;
        public static final int seek_progress = 2130837566;
        public static final int seek_thumb = 2130837567;
        public static final int selector_dialog_bg = 2130837568;
        public static final int setting_off = 2130837569;
        public static final int setting_on = 2130837570;
        public static final int setting_selector = 2130837571;
        public static final int settings = 2130837572;
        public static final int shape = 2130837573;
        public static final int show_product_a = 2130837574;
        public static final int show_product_b = 2130837575;
        public static final int socket_icon = 2130837576;
        public static final int status_off = 2130837577;
        public static final int status_on = 2130837578;
        public static final int status_selector = 2130837579;
        public static final int subscribe_btn = 2130837580;
        public static final int test_off = 2130837581;
        public static final int test_on = 2130837582;
        public static final int test_selector = 2130837583;
        public static final int text_color = 2130837584;
        public static final int textbox_pad = 2130837585;
        public static final int textbox_phone = 2130837586;
        public static final int thumb_normal = 2130837587;
        public static final int timer_icon = 2130837588;
        public static final int timer_off = 2130837589;
        public static final int timer_offf = 2130837590;
        public static final int timer_on = 2130837591;
        public static final int timer_onn = 2130837592;
        public static final int timer_selector = 2130837593;
        public static final int timer_setup_selector = 2130837594;
        public static final int timers = 2130837595;
        public static final int timers_select = 2130837596;
        public static final int topper = 2130837597;
        public static final int trash_icons = 2130837598;
        public static final int twitter_icon = 2130837599;
        public static final int welcome_1536x2048 = 2130837600;
        public static final int wheel_bg = 2130837601;
        public static final int wheel_val = 2130837602;
    }

    public static final class id {
        public static final int Add = 2131361889;
        public static final int Button01 = 2131361809;
        public static final int Button_Edit = 2131361812;
        public static final int FrameLayout01 = 2131361811;
        public static final int FrameLayout02 = 2131361814;
        public static final int FrameLayout03 = 2131361808;
        public static final int NYRIUS_COM = 2131361852;
        public static final int Refreshbutton1 = 2131361807;
        public static final int Refreshbutton2 = 2131361802;
        public static final int Sales_Assistance = 2131361850;
        public static final int Support_And_Warranty = 2131361849;
        public static final int TextView01 = 2131361810;
        public static final int TextView02 = 2131361835;
        public static final int TextView03 = 2131361842;
        public static final int about = 2131361862;
        public static final int action_settings = 2131361887;
        public static final int actionbar = 2131361792;
        public static final int addButton = 2131361815;
        public static final int bottomView = 2131361797;
        public static final int btn_delete = 2131361824;
        public static final int btn_nfc = 2131361837;
        public static final int btn_power = 2131361834;
        public static final int btn_setting = 2131361841;
        public static final int btn_switch = 2131361885;
        public static final int btn_timer = 2131361839;
        public static final int btn_timer_enable = 2131361847;
        public static final int buttonView = 2131361832;
        public static final int centerView = 2131361825;
        public static final int ck_en = 2131361886;
        public static final int clock_onoff = 2131361823;
        public static final int connectivity_products = 2131361851;
        public static final int deviceList = 2131361796;
        public static final int disconnect = 2131361859;
        public static final int discoverable = 2131361858;
        public static final int edit = 2131361888;
        public static final int et_name = 2131361875;
        public static final int et_password = 2131361865;
        public static final int facebook = 2131361804;
        public static final int faq = 2131361848;
        public static final int file_dialog = 2131361861;
        public static final int imageView1 = 2131361818;
        public static final int inquiry = 2131361857;
        public static final int iv_device = 2131361828;
        public static final int iv_ground = 2131361845;
        public static final int iv_pid = 2131361843;
        public static final int iv_protect = 2131361844;
        public static final int leftitem = 2131361793;
        public static final int linearLayout1 = 2131361863;
        public static final int list = 2131361877;
        public static final int list1 = 2131361870;
        public static final int list2 = 2131361871;
        public static final int listitem = 2131361827;
        public static final int listviewApp = 2131361826;
        public static final int logo = 2131361855;
        public static final int main = 2131361830;
        public static final int monitor = 2131361860;
        public static final int new_act_time_picker = 2131361817;
        public static final int nfc = 2131361836;
        public static final int no_device = 2131361798;
        public static final int onoff = 2131361833;
        public static final int pinCheckLayout = 2131361866;
        public static final int pinEdit = 2131361867;
        public static final int progressBar1 = 2131361801;
        public static final int quickStart = 2131361800;
        public static final int righititem = 2131361795;
        public static final int sb_rssi = 2131361869;
        public static final int scan = 2131361856;
        public static final int setting = 2131361840;
        public static final int subscribe = 2131361854;
        public static final int textView1 = 2131361799;
        public static final int timer = 2131361838;
        public static final int titlebar = 2131361806;
        public static final int titleitem = 2131361794;
        public static final int toggleButton1 = 2131361878;
        public static final int toggleButton2 = 2131361879;
        public static final int toggleButton3 = 2131361880;
        public static final int toggleButton4 = 2131361881;
        public static final int toggleButton5 = 2131361882;
        public static final int toggleButton6 = 2131361883;
        public static final int toggleButton7 = 2131361884;
        public static final int topView = 2131361874;
        public static final int tv_1 = 2131361872;
        public static final int tv_2 = 2131361873;
        public static final int tv_Refresh = 2131361803;
        public static final int tv_Refresh1 = 2131361805;
        public static final int tv_addButton = 2131361816;
        public static final int tv_edit = 2131361813;
        public static final int tv_power_status = 2131361831;
        public static final int tv_timer_status = 2131361846;
        public static final int tv_title = 2131361864;
        public static final int twitter = 2131361853;
        public static final int tx_content = 2131361876;
        public static final int tx_devicename = 2131361829;
        public static final int tx_end = 2131361822;
        public static final int tx_name = 2131361819;
        public static final int tx_start = 2131361821;
        public static final int tx_title = 2131361868;
        public static final int tx_week = 2131361820;
    }

    public static final class layout {
        public static final int action_bar = 2130903040;
        public static final int activity_test_activity01 = 2130903041;
        public static final int activity_test_title_bar = 2130903042;
        public static final int activity_timepicker = 2130903043;
        public static final int browse_app_item = 2130903044;
        public static final int browse_app_list = 2130903045;
        public static final int device_list = 2130903046;
        public static final int grid_layout1 = 2130903047;
        public static final int grid_layout2 = 2130903048;
        public static final int help_accessories = 2130903049;
        public static final int logo = 2130903050;
        public static final int option_menu = 2130903051;
        public static final int passw_layout = 2130903052;
        public static final int pincheck = 2130903053;
        public static final int progressbar_item = 2130903054;
        public static final int setting = 2130903055;
        public static final int string_item = 2130903056;
        public static final int timer_name_edit = 2130903057;
        public static final int timer_setup_list = 2130903058;
        public static final int timersetup = 2130903059;
        public static final int toggle_item = 2130903060;
        public static final int week = 2130903061;
        public static final int week_list = 2130903062;
    }

    public static final class menu {
        public static final int test_activity01 = 2131296256;
        public static final int test_activity02 = 2131296257;
        public static final int test_activity1 = 2131296258;
        public static final int test_activity2 = 2131296259;
        public static final int test_title_bar = 2131296260;
        public static final int timer_edit = 2131296261;
    }

    public static final class string {
        public static final int Connectivity_products = 2131230743;
        public static final int FAQ = 2131230736;
        public static final int Facebook_Icon = 2131230740;
        public static final int NYRIUS_COM = 2131230739;
        public static final int Sales_Assistance = 2131230738;
        public static final int Support_And_Warranty = 2131230737;
        public static final int Twitter_Icon = 2131230741;
        public static final int action_bar = 2131230734;
        public static final int action_settings = 2131230728;
        public static final int app_name = 2131230720;
        public static final int bluetooth_disabled = 2131230726;
        public static final int bluetooth_enabled = 2131230725;
        public static final int bluetooth_status = 2131230724;
        public static final int button_disable = 2131230722;
        public static final int button_enable = 2131230721;
        public static final int button_search = 2131230723;
        public static final int hello_world = 2131230729;
        public static final int manual_quick_start_guide = 2131230735;
        public static final int no_device = 2131230745;
        public static final int no_device_title = 2131230746;
        public static final int title_activity_test_activity01 = 2131230731;
        public static final int title_activity_test_activity02 = 2131230732;
        public static final int title_activity_test_activity1 = 2131230727;
        public static final int title_activity_test_activity2 = 2131230730;
        public static final int title_activity_test_title_bar = 2131230733;
        public static final int Subscribe_Button = 2131230742;
        public static final int Subscribe = 2131230744;
    }

    public static final class style {
        public static final int ActionBarTheme = 2131034113;
        public static final int TitleBar = 2131034121;
        public static final int TitleBarTheme = 2131034122;
        public static final int TranslateEffect = 2131034120;
        public static final int Translate_Effect = 2131034117;
        public static final int Translucent_NoTitle = 2131034119;
        public static final int alarm_alert = 2131034115;
        public static final int alarm_list_left_column = 2131034116;
        public static final int clock = 2131034114;
        public static final int myActionBar = 2131034112;
        public static final int selectorDialog = 2131034118;
    }
}
