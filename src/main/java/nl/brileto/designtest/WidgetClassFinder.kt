/*
 * Turns one JSON widget description into a Widget by reading its "widget-type" string and
 * constructing the matching widget class with that JSON and the parent node. The object holds no
 * state, so apply can be called for any node in any order, and each call builds a new widget. Type
 * strings not listed here go to ClassiWidgetClassFinder.apply, which makes that finder the second
 * stage of the same lookup. A type string is resolved here first and reaches the second finder
 * only when none of the literals below match it.
 */
package nl.brileto.designtest

import nl.brileto.designtest.classiwidgets.ClassiWidgetClassFinder
import nl.brileto.designtest.eiwidgets.EIChatOverviewWidget
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.widgets.AcceptMessageWidget
import nl.brileto.designtest.widgets.AdWidget
import nl.brileto.designtest.widgets.AlertWidget
import nl.brileto.designtest.widgets.AttendanceWidget
import nl.brileto.designtest.widgets.AvailabilityWidget
import nl.brileto.designtest.widgets.BigAcceptWidget
import nl.brileto.designtest.widgets.ButtonIconLeftWidget
import nl.brileto.designtest.widgets.ButtonIconRightWidget
import nl.brileto.designtest.widgets.ButtonRowWidget
import nl.brileto.designtest.widgets.ButtonWidget
import nl.brileto.designtest.widgets.CalendarRowWidget
import nl.brileto.designtest.widgets.CalendarWidget
import nl.brileto.designtest.widgets.CenterButtonWidget
import nl.brileto.designtest.widgets.CountdownWidget
import nl.brileto.designtest.widgets.CouponWidget
import nl.brileto.designtest.widgets.DatingWidget
import nl.brileto.designtest.widgets.DistributionBarWidget
import nl.brileto.designtest.widgets.DoubleOptionButtonWidget
import nl.brileto.designtest.widgets.EventNotificationWidget
import nl.brileto.designtest.widgets.EventPresenceWidget
import nl.brileto.designtest.widgets.EventRowWidget
import nl.brileto.designtest.widgets.ExplanationWidget
import nl.brileto.designtest.widgets.GroupRowWidget
import nl.brileto.designtest.widgets.GuestWidget
import nl.brileto.designtest.widgets.ImageStripWidget
import nl.brileto.designtest.widgets.ImageWidget
import nl.brileto.designtest.widgets.InfoButtonBadgeWidget
import nl.brileto.designtest.widgets.InfoButtonMessageWidget
import nl.brileto.designtest.widgets.InformationRowWidget
import nl.brileto.designtest.widgets.InputChatWidget
import nl.brileto.designtest.widgets.InputSelectContactWidget
import nl.brileto.designtest.widgets.LessonTimeWidget
import nl.brileto.designtest.widgets.LikeButtonRowWidget
import nl.brileto.designtest.widgets.LoadMoreWidget
import nl.brileto.designtest.widgets.LustrumWidget
import nl.brileto.designtest.widgets.MapAddressWidget
import nl.brileto.designtest.widgets.MapsWidget
import nl.brileto.designtest.widgets.MessageRowWidget
import nl.brileto.designtest.widgets.MonochromeWidget
import nl.brileto.designtest.widgets.MosaicWidget
import nl.brileto.designtest.widgets.MunicipalityAnnouncementWidget
import nl.brileto.designtest.widgets.MunicipalityDiscussionWidget
import nl.brileto.designtest.widgets.MunicipalityLocationWidget
import nl.brileto.designtest.widgets.MyMembersRowWidget
import nl.brileto.designtest.widgets.NavigationWidget
import nl.brileto.designtest.widgets.PageImageHeaderWidget
import nl.brileto.designtest.widgets.ParticipantWidget
import nl.brileto.designtest.widgets.PhotoAlbumWidget
import nl.brileto.designtest.widgets.PhotoSliderWidget
import nl.brileto.designtest.widgets.ProductHeaderWidget
import nl.brileto.designtest.widgets.ProductPriceWidget
import nl.brileto.designtest.widgets.ProductRowWidget
import nl.brileto.designtest.widgets.ProfilePageHeaderWidget
import nl.brileto.designtest.widgets.ReactionInputWidget
import nl.brileto.designtest.widgets.ReactionRowWidget
import nl.brileto.designtest.widgets.SelectAndInsertWidget
import nl.brileto.designtest.widgets.SeparatorWidget
import nl.brileto.designtest.widgets.SmallAdWidget
import nl.brileto.designtest.widgets.SoundcloudWidget
import nl.brileto.designtest.widgets.StampCardOverview
import nl.brileto.designtest.widgets.StampCardWidget
import nl.brileto.designtest.widgets.TabBarWidget
import nl.brileto.designtest.widgets.TextFieldWidget
import nl.brileto.designtest.widgets.TopEventRowWidget
import nl.brileto.designtest.widgets.TopIconRowWidget
import nl.brileto.designtest.widgets.UserOverviewWidget
import nl.brileto.designtest.widgets.WallItemWidget
import nl.brileto.designtest.widgets.YoutubeRowWidget
import nl.brileto.designtest.widgets.input.InputDatetimeWidget
import nl.brileto.designtest.widgets.input.InputEditCheckboxWidget
import nl.brileto.designtest.widgets.input.InputEditPhoneWidget
import nl.brileto.designtest.widgets.input.InputEditTextWidget
import nl.brileto.designtest.widgets.input.InputHiddenWidget
import nl.brileto.designtest.widgets.input.InputImageUpload
import nl.brileto.designtest.widgets.input.InputLessonTimeWidget
import nl.brileto.designtest.widgets.input.InputLinkWidget
import nl.brileto.designtest.widgets.input.InputRowWidget

import org.json.JSONObject

/**
 * A Kotlin object, so there is one shared instance with no fields, and callers invoke
 * WidgetClassFinder.apply directly. Adding a widget type means adding its import and one branch
 * that maps its exact wire string to its constructor; nothing else here needs registering. Because
 * this finder is checked before ClassiWidgetClassFinder, a string added here takes over from any
 * widget that finder would build for the same string.
 */
object WidgetClassFinder {
    /**
     * The returned widget gets obj and parent unchanged. This method reads only the type key and
     * leaves every other field of obj to the widget's own constructor. parent may be null and is
     * passed on as it is, so each constructor listed must accept a null parent. Exceptions thrown
     * by a constructor are not caught here and reach the caller. Example:
     * {"widget-type":"separator_widget"} with parent p returns SeparatorWidget(obj, p).
     */
    fun apply(obj: JSONObject, parent: Node?): Widget {
        // The type is read from the hyphenated key "widget-type", while the type values themselves
        // use underscores. Whatever string this returns is matched exactly in the branches below.
        val widget_type= obj.getStringWithDefault("widget-type", "")

        // Matching is exact, case-sensitive String equality. The first equal branch returns, and
        // the branches after it are never checked. Several wire strings differ from the class
        // names they map to, for example "input_chat_text_widget" to InputChatWidget,
        // "lustrumguest_widget" to LustrumWidget, "photoslider_widget" to PhotoSliderWidget,
        // "soundcloud_player_widget" to SoundcloudWidget and "stamp_card_overview" to
        // StampCardOverview. A new server type must therefore be copied character for character.
        // The else branch forwards both arguments to ClassiWidgetClassFinder, and its return value
        // becomes this method's result.
        when (widget_type) {
            "accept_message_widget" -> return AcceptMessageWidget(obj, parent)
            "ad_widget" -> return AdWidget(obj, parent)
            "alert_widget" -> return AlertWidget(obj, parent)
            "attendance_widget" -> return AttendanceWidget(obj, parent)
            "availability_widget" -> return AvailabilityWidget(obj, parent)
            "big_accept_widget" -> return BigAcceptWidget(obj, parent)
            "button_icon_left_widget" -> return ButtonIconLeftWidget(obj, parent)
            "button_icon_right_widget" -> return ButtonIconRightWidget(obj, parent)
            "button_row_widget" -> return ButtonRowWidget(obj, parent)
            "button_widget" -> return ButtonWidget(obj, parent)
            "calendar_row_widget" -> return CalendarRowWidget(obj, parent)
            "calendar_widget" -> return CalendarWidget(obj, parent)
            "center_button_widget" -> return CenterButtonWidget(obj, parent)
            "countdown_widget" -> return CountdownWidget(obj, parent)
            "coupon_widget" -> return CouponWidget(obj, parent)
            "dating_widget" -> return DatingWidget(obj, parent)
            "distribution_bar_widget" -> return DistributionBarWidget(obj, parent)
            "double_option_button_widget" -> return DoubleOptionButtonWidget(obj, parent)
            "ei_chat_overview_widget" -> return EIChatOverviewWidget(obj, parent)
            "event_notification_widget" -> return EventNotificationWidget(obj, parent)
            "event_presence_widget" -> return EventPresenceWidget(obj, parent)
            "event_row_widget" -> return EventRowWidget(obj, parent)
            "explanation_widget" -> return ExplanationWidget(obj, parent)
            "group_row_widget" -> return GroupRowWidget(obj, parent)
            "guest_widget" -> return GuestWidget(obj, parent)
            "image_strip_widget" -> return ImageStripWidget(obj, parent)
            "image_widget" -> return ImageWidget(obj, parent)
            "info_button_badge_widget" -> return InfoButtonBadgeWidget(obj, parent)
            "info_button_message_widget" -> return InfoButtonMessageWidget(obj, parent)
            "information_row_widget" -> return InformationRowWidget(obj, parent)
            "input_chat_text_widget" -> return InputChatWidget(obj, parent)
            "input_datetime_widget" -> return InputDatetimeWidget(obj, parent)
            "input_edit_checkbox_widget" -> return InputEditCheckboxWidget(obj, parent)
            "input_edit_phone_widget" -> return InputEditPhoneWidget(obj, parent)
            "input_edit_text_widget" -> return InputEditTextWidget(obj, parent)
            "input_hidden_widget" -> return InputHiddenWidget(obj, parent)
            "input_image_upload" -> return InputImageUpload(obj, parent)
            "input_lesson_time_widget" -> return InputLessonTimeWidget(obj, parent)
            "input_link_widget" -> return InputLinkWidget(obj, parent)
            "input_row_widget" -> return InputRowWidget(obj, parent)
            "input_select_contact_widget" -> return InputSelectContactWidget(obj, parent)
            "lesson_time_widget" -> return LessonTimeWidget(obj, parent)
            "like_button_row_widget" -> return LikeButtonRowWidget(obj, parent)
            "load_more_widget" -> return LoadMoreWidget(obj, parent)
            "lustrumguest_widget" -> return LustrumWidget(obj, parent)
            "maps_widget" -> return MapsWidget(obj, parent)
            "map_address_widget" -> return MapAddressWidget(obj, parent)
            "message_row_widget" -> return MessageRowWidget(obj, parent)
            "monochomeguest_widget" -> return MonochromeWidget(obj, parent)
            "mosaic_widget" -> return MosaicWidget(obj, parent)
            "municipality_announcement_widget" -> return MunicipalityAnnouncementWidget(obj, parent)
            "municipality_discussion_widget" -> return MunicipalityDiscussionWidget(obj, parent)
            "municipality_location_widget" -> return MunicipalityLocationWidget(obj, parent)
            "my_members_row_widget" -> return MyMembersRowWidget(obj, parent)
            "navigation_widget" -> return NavigationWidget(obj, parent)
            "page_image_header_widget" -> return PageImageHeaderWidget(obj, parent)
            "participant_widget" -> return ParticipantWidget(obj, parent)
            "photo_album_widget" -> return PhotoAlbumWidget(obj, parent)
            "photoslider_widget" -> return PhotoSliderWidget(obj, parent)
            "product_header_widget" -> return ProductHeaderWidget(obj, parent)
            "product_price_widget" -> return ProductPriceWidget(obj, parent)
            "product_row_widget" -> return ProductRowWidget(obj, parent)
            "profile_page_header_widget" -> return ProfilePageHeaderWidget(obj, parent)
            "reaction_input_widget" -> return ReactionInputWidget(obj, parent)
            "reaction_row_widget" -> return ReactionRowWidget(obj, parent)
            "select_and_insert_widget" -> return SelectAndInsertWidget(obj, parent)
            "separator_widget" -> return SeparatorWidget(obj, parent)
            "small_ad_widget" -> return SmallAdWidget(obj, parent)
            "soundcloud_player_widget" -> return SoundcloudWidget(obj, parent)
            "stamp_card_overview" -> return StampCardOverview(obj, parent)
            "stamp_card_widget" -> return StampCardWidget(obj, parent)
            "tab_bar_widget" -> return TabBarWidget(obj, parent)
            "text_field_widget" -> return TextFieldWidget(obj, parent)
            "top_event_row_widget" -> return TopEventRowWidget(obj, parent)
            "top_icon_row_widget" -> return TopIconRowWidget(obj, parent)
            "user_overview_widget" -> return UserOverviewWidget(obj, parent)
            "wall_item_widget" -> return WallItemWidget(obj, parent)
            "youtube_row_widget" -> return YoutubeRowWidget(obj, parent)
            else -> return ClassiWidgetClassFinder.apply(obj, parent)
        }
    }
}
