package com.branelor.modules.scphotoprintingservice;

/**
 * The module's resources, by kind.
 */
public class Resources2 {

    public static class id {
        public static final int btnSendMessage = R.id.btnSendMessage;
        public static final int contentPanel = R.id.contentPanel;
        public static final int fragment_container_s = R.id.fragment_container_s;
        public static final int gridview = R.id.gridview;
        public static final int imageView = R.id.imageView;
        public static final int mosaic_refresh = R.id.mosaic_refresh;
        public static final int progressBar = R.id.progressBar;
        public static final int progress_bar_frame = R.id.progress_bar_frame;
        public static final int ptr_layout = R.id.ptr_layout;
        public static final int scphotoprintingservice_add = R.id.scphotoprintingservice_add;
        public static final int scphotoprintingservice_btn_send_request = R.id.scphotoprintingservice_btn_send_request;
        public static final int scphotoprintingservice_txt_email = R.id.scphotoprintingservice_txt_email;
        public static final int scphotoprintingservice_txt_letter_message = R.id.scphotoprintingservice_txt_letter_message;
        public static final int scphotoprintingservice_txt_name = R.id.scphotoprintingservice_txt_name;
        public static final int scphotoprintingservice_txt_number = R.id.scphotoprintingservice_txt_number;
        public static final int scphotoprintingservice_txt_to_address = R.id.scphotoprintingservice_txt_to_address;
        public static final int send_email_custom_scroll = R.id.send_email_custom_scroll;
    }

    public static class string {
        public static final int common_permission_granted = R.string.common_permission_granted;
        public static final int feature_cant_take_photos = R.string.feature_cant_take_photos;
        public static final int scphotoprintingservice_alert_address = R.string.scphotoprintingservice_alert_address;
        public static final int scphotoprintingservice_alert_email = R.string.scphotoprintingservice_alert_email;
        public static final int scphotoprintingservice_alert_error_title = R.string.scphotoprintingservice_alert_error_title;
        public static final int scphotoprintingservice_alert_message = R.string.scphotoprintingservice_alert_message;
        public static final int scphotoprintingservice_alert_name = R.string.scphotoprintingservice_alert_name;
        public static final int scphotoprintingservice_alert_phone_nr = R.string.scphotoprintingservice_alert_phone_nr;
        public static final int scphotoprintingservice_alert_structure_email = R.string.scphotoprintingservice_alert_structure_email;
        public static final int scphotoprintingservice_mosaic_title = R.string.scphotoprintingservice_mosaic_title;
        public static final int scphotoprintingservice_payment_OK_btn = R.string.scphotoprintingservice_payment_OK_btn;
        public static final int scphotoprintingservice_permission_camera_denied = R.string.scphotoprintingservice_permission_camera_denied;
        public static final int scphotoprintingservice_permission_camera_rational = R.string.scphotoprintingservice_permission_camera_rational;
        public static final int scphotoprintingservice_permission_camera_required_toast = R.string.scphotoprintingservice_permission_camera_required_toast;
        public static final int scphotoprintingservice_sendEmail_NewOrder_btn = R.string.scphotoprintingservice_sendEmail_NewOrder_btn;
        public static final int scphotoprintingservice_send_email_title = R.string.scphotoprintingservice_send_email_title;
        public static final int warning = R.string.warning;
    }

    public static class layout {
        public static final int fragment_mosaic_image = R.layout.fragment_mosaic_image;
        public static final int scphotoprintingservice_fragment_send_email = R.layout.scphotoprintingservice_fragment_send_email;
        public static final int scphotoprintingservice_mosaicgrid = R.layout.scphotoprintingservice_mosaicgrid;
    }

    public static class drawable {
        public static final int scphotoprintingservice_cover_placeholder = R.drawable.scphotoprintingservice_cover_placeholder;
    }

    public static class menu {
        public static final int scphotoprintingservice_mosaic_menu = R.menu.scphotoprintingservice_mosaic_menu;
    }

    public static class styleable {
        public static final int[] Gallery = R.styleable.Gallery;
        public static final int Gallery_android_galleryItemBackground = R.styleable.Gallery_android_galleryItemBackground;
    }
}
