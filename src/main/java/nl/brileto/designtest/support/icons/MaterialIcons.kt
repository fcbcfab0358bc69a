package nl.brileto.designtest.support.icons

/**
 * Google Material Design icons (fonts/MaterialDesignFontIcons.ttf), by the names the app and the server use
 * ("md-" / "md_" followed by the icon name; IconFactory turns "-" into "_").
 */
object MaterialIcons {

    val characters = mapOf(
    "md_access_time" to '\ue192',
    "md_account_circle" to '\ue853',
    "md_add" to '\ue145',
    "md_android" to '\ue859',
    "md_arrow_back" to '\ue5c4',
    "md_arrow_forward" to '\ue5c8',
    "md_block" to '\ue14b',
    "md_calendar" to '\ue935',
    "md_chat" to '\ue0b7',
    "md_check" to '\ue5ca',
    "md_chevron_right" to '\ue5cc',
    "md_clear" to '\ue14c',
    "md_clock" to '\ue192',
    "md_close" to '\ue5cd',
    "md_comment" to '\ue0b9',
    "md_done" to '\ue876',
    "md_edit" to '\ue3c9',
    "md_error" to '\ue000',
    "md_exit_to_app" to '\ue879',
    "md_favorite" to '\ue87d',
    "md_favorite_border" to '\ue87e',
    "md_forum" to '\ue0bf',
    "md_gps_fixed" to '\ue1b3',
    "md_help_outline" to '\ue8fd',
    "md_home" to '\ue88a',
    "md_image" to '\ue3f4',
    "md_info" to '\ue88e',
    "md_info_outline" to '\ue88f',
    "md_lock" to '\ue897',
    "md_menu" to '\ue5d2',
    "md_near_me" to '\ue569',
    "md_pause" to '\ue034',
    "md_photo_camera" to '\ue412',
    "md_pin" to '\ue55f',
    "md_place" to '\ue55f',
    "md_play_arrow" to '\ue037',
    "md_question_answer" to '\ue8af',
    "md_search" to '\ue8b6',
    "md_send" to '\ue163',
    "md_settings" to '\ue8b8',
    "md_skip_next" to '\ue044',
    "md_skip_previous" to '\ue045',
    "md_star" to '\ue838',
    "md_star_half" to '\ue839',
    "md_star_outline" to '\ue83a',
    "md_thumb_up" to '\ue8dc',
    "md_upload" to '\ue2c6',
    "md_warning" to '\ue002'
    )
}
