package com.motorola.nfcauthenticator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue_text_highlight=0x7f0a0000;
    }
    public static final class dimen {
        /** Camera/Setup: Controls margin for body text.
         */
        public static final int bodyTextMarginTop=0x7f070000;
        /** Controls the padding between two buttons
         */
        public static final int buttonControlPadding=0x7f070001;
        /** Controls the distance from the middle of the button to the edge of the screen.
         */
        public static final int buttonControlSideMargin=0x7f070002;
        /** Controls the distance from the text box start to the start of the next
         */
        public static final int midBodyParagraphGap=0x7f070003;
        /** Camera/Setup: Controls the margin from the head to the top of the title.
         */
        public static final int miniTitleMarginTop=0x7f070004;
        public static final int searchingGraphicBottomMargin=0x7f070005;
        /** Controls the distance from the start of the textview to the start of the graphic
         */
        public static final int textViewSideMargin=0x7f070006;
        /** Camera: Controls margin for title subtext
         */
        public static final int titleBarSubtextTopMargin=0x7f070007;
        /** Camera/Setup: Controls margin for title text.
         */
        public static final int titleBarTextTopMargin=0x7f070008;
    }
    public static final class drawable {
        public static final int back_of_phone=0x7f020000;
        public static final int blue_background_highlight=0x7f020001;
        public static final int blue_rect=0x7f020002;
        public static final int ic_launcher_skip=0x7f020003;
        public static final int ic_notification_reminder=0x7f020004;
        public static final int intro_banner=0x7f020005;
        public static final int moto_logo=0x7f020006;
        public static final int stat_notify_chip=0x7f020007;
    }
    public static final class id {
        public static final int add_more_button=0x7f0b001a;
        public static final int banner=0x7f0b001f;
        public static final int btn_learn_more=0x7f0b0024;
        public static final int bump_image=0x7f0b0018;
        public static final int cancel=0x7f0b0030;
        public static final int cancel_button=0x7f0b0001;
        public static final int divider=0x7f0b0000;
        public static final int done_button=0x7f0b0035;
        public static final int found_third_party_text_1=0x7f0b0029;
        public static final int found_third_party_text_2=0x7f0b002a;
        public static final int found_third_party_textbox=0x7f0b0028;
        public static final int intro_next_button=0x7f0b0026;
        public static final int intro_remind_later_button=0x7f0b0019;
        public static final int intro_text=0x7f0b0021;
        public static final int intro_text_1=0x7f0b0022;
        public static final int intro_text_2=0x7f0b0023;
        public static final int learn_more_text_1=0x7f0b0031;
        public static final int learn_more_text_2=0x7f0b0032;
        public static final int learn_more_text_3=0x7f0b0034;
        public static final int line1=0x7f0b0011;
        public static final int load_nfc_settings_list=0x7f0b0036;
        public static final int manage_header_text=0x7f0b000f;
        public static final int manager_entry_list=0x7f0b0012;
        public static final int manager_header=0x7f0b000e;
        public static final int next_button=0x7f0b0033;
        public static final int nfc_finding_ring_text=0x7f0b002d;
        public static final int nfc_list_header=0x7f0b0037;
        public static final int nfc_loading_text=0x7f0b0038;
        public static final int nfc_loading_text_1=0x7f0b0039;
        public static final int nfc_loading_text_2=0x7f0b003a;
        public static final int nfc_loading_text_3=0x7f0b003b;
        public static final int nfc_ring_setup_complete_text=0x7f0b0014;
        public static final int nfc_ring_setup_complete_text_1=0x7f0b0015;
        public static final int nfc_ring_setup_complete_text_2=0x7f0b0016;
        public static final int nfc_search_spinner_text=0x7f0b002f;
        public static final int nfc_third_party_writing_text=0x7f0b003c;
        public static final int paired_devices_id=0x7f0b0010;
        public static final int searching_for_ring_spinner=0x7f0b002e;
        public static final int setting_list_item=0x7f0b0002;
        public static final int setup_complete_buttons=0x7f0b0017;
        public static final int setup_title=0x7f0b0020;
        public static final int text=0x7f0b0003;
        public static final int text1=0x7f0b001b;
        public static final int text2=0x7f0b001c;
        public static final int text_button_container=0x7f0b0025;
        public static final int thirdparty_cancel_button=0x7f0b002c;
        public static final int thirdparty_continue_button=0x7f0b002b;
        public static final int titlebar=0x7f0b001e;
        public static final int wizard_add_extra_intro=0x7f0b000a;
        public static final int wizard_child_find_ring=0x7f0b0007;
        public static final int wizard_child_intro=0x7f0b0005;
        public static final int wizard_child_load_nfc=0x7f0b0006;
        public static final int wizard_detect_third_party=0x7f0b0008;
        public static final int wizard_flipper=0x7f0b0004;
        public static final int wizard_intro=0x7f0b001d;
        public static final int wizard_learn_more_1=0x7f0b000b;
        public static final int wizard_learn_more_2=0x7f0b000c;
        public static final int wizard_learn_more_3=0x7f0b000d;
        public static final int wizard_setup_complete=0x7f0b0013;
        public static final int wizard_third_party_layout=0x7f0b0027;
        public static final int wizard_third_party_writing=0x7f0b0009;
        public static final int writing_spinner_text=0x7f0b003e;
        public static final int writing_tag_spinner=0x7f0b003d;
    }
    public static final class layout {
        public static final int cancel_button=0x7f040000;
        public static final int divider=0x7f040001;
        public static final int list_item=0x7f040002;
        public static final int list_item_setting=0x7f040003;
        public static final int main_wizard=0x7f040004;
        public static final int management_header=0x7f040005;
        public static final int manager_main=0x7f040006;
        public static final int setup_complete=0x7f040007;
        public static final int setup_complete_buttons=0x7f040008;
        public static final int setup_title=0x7f040009;
        public static final int two_line_list_item=0x7f04000a;
        public static final int wizard_add_extra_intro=0x7f04000b;
        public static final int wizard_detected_third_party=0x7f04000c;
        public static final int wizard_find_ring=0x7f04000d;
        public static final int wizard_intro=0x7f04000e;
        public static final int wizard_learn_more_1=0x7f04000f;
        public static final int wizard_learn_more_2=0x7f040010;
        public static final int wizard_learn_more_3=0x7f040011;
        public static final int wizard_load_nfc=0x7f040012;
        public static final int wizard_nfc_list_header=0x7f040013;
        public static final int wizard_third_party_writing=0x7f040014;
    }
    public static final class mipmap {
        public static final int ic_launcher_settings=0x7f030000;
    }
    public static final class raw {
        public static final int error=0x7f060000;
        public static final int lock7=0x7f060001;
    }
    public static final class string {
        public static final int add_another=0x7f080000;
        public static final int add_chip_subtext=0x7f080001;
        public static final int add_chip_text=0x7f080002;
        public static final int alert_dialog_already_paired=0x7f080003;
        public static final int alert_dialog_already_paired_message=0x7f080004;
        public static final int app_name=0x7f080005;
        public static final int app_tray_title=0x7f080006;
        public static final int banner_title=0x7f080007;
        public static final int cancel_button=0x7f080008;
        public static final int cannot_unpair=0x7f080009;
        public static final int complete=0x7f08000a;
        public static final int complete_thirdparty=0x7f08000b;
        public static final int confirm_test_dialog_body=0x7f08000c;
        public static final int confirm_test_dialog_body_thirdparty=0x7f08000d;
        public static final int confirm_test_dialog_title=0x7f08000e;
        public static final int continue_third_party=0x7f08000f;
        public static final int default_name_0=0x7f080010;
        public static final int default_name_1=0x7f080011;
        public static final int default_name_2=0x7f080012;
        public static final int default_name_3=0x7f080013;
        public static final int default_name_4=0x7f080014;
        public static final int default_name_5=0x7f080015;
        public static final int default_name_6=0x7f080016;
        public static final int default_name_7=0x7f080017;
        public static final int done_button=0x7f080018;
        public static final int error_general=0x7f080019;
        public static final int error_reading=0x7f08001a;
        public static final int error_title=0x7f08001b;
        public static final int error_title_write=0x7f08001c;
        public static final int error_write_protected=0x7f08001d;
        public static final int extra_intro_subtitle=0x7f08001e;
        public static final int extra_intro_text_1=0x7f08001f;
        public static final int extra_intro_text_2=0x7f080020;
        public static final int found_third_party_tag_1=0x7f080021;
        public static final int found_third_party_tag_2=0x7f080022;
        public static final int intro_next=0x7f080023;
        public static final int intro_title=0x7f080024;
        public static final int learn_more=0x7f080025;
        public static final int learn_more_p1_text1=0x7f080026;
        public static final int learn_more_p1_text2=0x7f080027;
        public static final int learn_more_p1_title=0x7f080028;
        public static final int learn_more_p2_text1=0x7f080029;
        public static final int learn_more_p2_text2=0x7f08002a;
        public static final int learn_more_p2_title=0x7f08002b;
        public static final int learn_more_p3_text1=0x7f08002c;
        public static final int learn_more_p3_text2=0x7f08002d;
        public static final int learn_more_p3_text3=0x7f08002e;
        public static final int learn_more_p3_title=0x7f08002f;
        public static final int manage_selector_subtext=0x7f080030;
        public static final int manage_selector_text=0x7f080031;
        public static final int manager_detail_view_label=0x7f080032;
        public static final int manager_header=0x7f080033;
        public static final int manager_label=0x7f080034;
        public static final int master_skip_dialog_body=0x7f080035;
        public static final int master_skip_dialog_title=0x7f080036;
        public static final int max_limit_reached=0x7f080037;
        public static final int max_limit_reached_message=0x7f080038;
        public static final int next=0x7f080039;
        public static final int nfc_link=0x7f08003a;
        public static final int notification_text=0x7f08003b;
        public static final int notification_text_detail=0x7f08003c;
        public static final int paired_devices=0x7f08003d;
        public static final int remind_later=0x7f08003e;
        public static final int rename=0x7f08003f;
        public static final int sectimeout_checkbox_text=0x7f080040;
        public static final int sectimeout_dialog_text=0x7f080041;
        public static final int sectimeout_dialog_title=0x7f080042;
        public static final int too_many_toast=0x7f080043;
        public static final int try_again=0x7f080044;
        public static final int try_another=0x7f080045;
        public static final int unpair=0x7f080046;
        public static final int unpair_dialog=0x7f080047;
        public static final int wizard_enabling_nfc=0x7f080048;
        public static final int wizard_intro_text_1=0x7f080049;
        public static final int wizard_label=0x7f08004a;
        public static final int wizard_tap=0x7f08004b;
        public static final int wizard_tap_detail=0x7f08004c;
        /** Wizard Loading NFC Settings
         */
        public static final int wizard_turn_on_nfc_detail_1=0x7f08004d;
        /** Wizard Loading NFC Settings
         */
        public static final int wizard_turn_on_nfc_detail_2=0x7f08004e;
        /** Wizard Loading NFC Settings
         */
        public static final int wizard_turn_on_nfc_detail_3=0x7f08004f;
        public static final int writing_intro=0x7f080050;
        public static final int writing_searching=0x7f080051;
        public static final int xToken_setup_complete_detail_1=0x7f080052;
        public static final int xToken_setup_complete_detail_1_thirdparty=0x7f080053;
        public static final int xToken_setup_complete_detail_2=0x7f080054;
    }
    public static final class xml {
        public static final int nfc_tech_filter=0x7f050000;
    }
    public static final class style {
        public static final int AlertFullScreenTheme=0x7f090000;
        public static final int AlertFullScreenWindowTitle=0x7f090001;
        public static final int AppBaseTheme=0x7f090002;
        /** Application theme.
 */
        public static final int AppTheme=0x7f090003;
        /** The content text overlaying the banner. This is Big Version
         */
        public static final int BannerBigText=0x7f090004;
        /** The content text overlaying the banner. This is Small Version
         */
        public static final int BannerSmallText=0x7f090005;
        /** Body text
         */
        public static final int BodyText=0x7f090006;
        /** Entry in initial list view
         */
        public static final int IntroSelectionTextViewMedium=0x7f090007;
        /** Camera: For title text in constrained view
         */
        public static final int TitleText=0x7f090008;
    }
}
