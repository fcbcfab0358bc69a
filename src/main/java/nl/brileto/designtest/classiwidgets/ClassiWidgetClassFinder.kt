package nl.brileto.designtest.classiwidgets

import nl.brileto.designtest.eiwidgets.EiActivityWidget
import nl.brileto.designtest.eiwidgets.EiAdWidget
import nl.brileto.designtest.eiwidgets.EiButtonWidget
import nl.brileto.designtest.eiwidgets.EiContactWidget
import nl.brileto.designtest.eiwidgets.EiDatingWidget
import nl.brileto.designtest.eiwidgets.EiEventWidget
import nl.brileto.designtest.eiwidgets.EiFaqWidget
import nl.brileto.designtest.eiwidgets.EiFormLinkWidget
import nl.brileto.designtest.eiwidgets.EiImageHeadingWidget
import nl.brileto.designtest.eiwidgets.EiImageStripWidget
import nl.brileto.designtest.eiwidgets.EiImageWidget
import nl.brileto.designtest.eiwidgets.EiInputImageProfileWidget
import nl.brileto.designtest.eiwidgets.EiInputImageWidget
import nl.brileto.designtest.eiwidgets.EiInputTextBigWidget
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.EiInternactiveMapWidget
import nl.brileto.designtest.eiwidgets.EiItemBlockWidget
import nl.brileto.designtest.eiwidgets.EiKeyValueWidget
import nl.brileto.designtest.eiwidgets.EiMapWidget
import nl.brileto.designtest.eiwidgets.EiRatingWidget
import nl.brileto.designtest.eiwidgets.EiReactionWidget
import nl.brileto.designtest.eiwidgets.EiStartpage
import nl.brileto.designtest.eiwidgets.EiTextWidget
import nl.brileto.designtest.eiwidgets.EiTimetableWidget
import nl.brileto.designtest.eiwidgets.EiTitleWidget
import nl.brileto.designtest.eiwidgets.EiVideoWidget
import nl.brileto.designtest.eiwidgets.EiWallWidget
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.widgets.UnknownWidget

import org.json.JSONObject

/**
 * Creates the Classi and Ei widgets by their `widget-type`; WidgetClassFinder hands it every type it does not know.
 */
object ClassiWidgetClassFinder {
    fun apply(obj: JSONObject, parent: Node?): Widget {
        val widget_type = obj.getStringWithDefault("widget-type", "")

        when (widget_type) {
            "classi_alert_widget" -> return ClassiAlertWidget(obj, parent)
            "classi_button_cloud_widget" -> return ClassiButtonCloudWidget(obj, parent)
            "classi_button_row_widget" -> return ClassiButtonRowWidget(obj, parent)
            "classi_button_widget" -> return ClassiButtonWidget(obj, parent)
            "classi_calendar_item_widget" -> return ClassiCalendarItemWidget(obj, parent)
            "classi_calendar_widget" -> return ClassiCalendarWidget(obj, parent)
            "classi_course_badge_widget" -> return ClassiCourseBadgeWidget(obj, parent)
            "classi_course_block_widget" -> return ClassiCourseBlockWidget(obj, parent)
            "classi_course_large_widget" -> return ClassiCourseLargeWidget(obj, parent)
            "classi_course_scroll_widget" -> return ClassiCourseScrollWidget(obj, parent)
            "classi_course_widget" -> return ClassiCourseWidget(obj, parent)
            "classi_explanation_widget" -> return ClassiExplanationWidget(obj, parent)
            "classi_grouped_bar_chart_widget" -> return ClassiGroupedBarChartWidget(obj, parent)
            "classi_grouped_line_chart_widget" -> return ClassiGroupedLineChartWidget(obj, parent)
            "classi_groupheader_widget" -> return ClassiGroupheaderWidget(obj, parent)
            "classi_heading_large_widget" -> return ClassiHeadingLargeWidget(obj, parent)
            "classi_heading_person_widget" -> return ClassiHeadingPersonWidget(obj, parent)
            "classi_heading_widget" -> return ClassiHeadingWidget(obj, parent)
            "classi_image_scroll_widget" -> return ClassiImageScrollWidget(obj, parent)
            "classi_image_widget" -> return ClassiImageWidget(obj, parent)
            "classi_info_badges_widget" -> return ClassiInfoBadgesWidget(obj, parent)
            "classi_info_icons_widget" -> return ClassiInfoIconsWidget(obj, parent)
            "classi_info_interval_widget" -> return ClassiInfoIntervalWidget(obj, parent)
            "classi_info_widget" -> return ClassiInfoWidget(obj, parent)
            "classi_inpage_search_widget" -> return ClassiInpageSearchWidget(obj, parent)
            "classi_input_checkbox_info_widget" -> return ClassiInputCheckboxInfoWidget(obj, parent)
            "classi_input_checkbox_person_extended_widget" -> return ClassiInputCheckboxPersonExtendedWidget(obj, parent)
            "classi_input_checkbox_person_simple_widget" -> return ClassiInputCheckboxPersonSimpleWidget(obj, parent)
            "classi_input_cycle_info_widget" -> return ClassiInputCycleInfoWidget(obj, parent)
            "classi_input_image_widget" -> return ClassiInputImageWidget(obj, parent)
            "classi_input_lesson_widget" -> return ClassiInputLessonWidget(obj, parent)
            "classi_input_text_big_widget" -> return ClassiInputTextBigWidget(obj, parent)
            "classi_input_text_overridable_widget" -> return ClassiInputTextOverridableWidget(obj, parent)
            "classi_input_widget" -> return ClassiInputWidget(obj, parent)
            "classi_key_value_widget" -> return ClassiKeyValueWidget(obj, parent)
            "classi_location_widget" -> return ClassiLocationWidget(obj, parent)
            "classi_message_widget" -> return ClassiMessageWidget(obj, parent)
            "classi_navigation_widget" -> return ClassiNavigationWidget(obj, parent)
            "classi_notification_widget" -> return ClassiNotificationWidget(obj, parent)
            "classi_participant_widget" -> return ClassiParticipantWidget(obj, parent)
            "classi_person_extended_widget" -> return ClassiPersonExtendedWidget(obj, parent)
            "classi_person_profile_widget" -> return ClassiPersonProfileWidget(obj, parent)
            "classi_person_scroll_widget" -> return ClassiPersonScrollWidget(obj, parent)
            "classi_person_widget" -> return ClassiPersonWidget(obj, parent)
            "classi_scan_widget" -> return ClassiScanWidget(obj, parent)
            "classi_separator_widget" -> return ClassiSeparatorWidget(obj, parent)
            "classi_stats_scroll_widget" -> return ClassiStatsScrollWidget(obj, parent)
            "classi_tab_row_widget" -> return ClassiTabRowWidget(obj, parent)
            "classi_text_widget" -> return ClassiTextWidget(obj, parent)
            "classi_title_widget" -> return ClassiTitleWidget(obj, parent)
            "classi_track_widget" -> return ClassiTrackWidget(obj, parent)
            "ei_activity_widget" -> return EiActivityWidget(obj, parent)
            "ei_ad_widget" -> return EiAdWidget(obj, parent)
            "ei_button_widget" -> return EiButtonWidget(obj, parent)
            "ei_contact_widget" -> return EiContactWidget(obj, parent)
            "ei_dating_widget" -> return EiDatingWidget(obj, parent)
            "ei_event_widget" -> return EiEventWidget(obj, parent)
            "ei_faq_widget" -> return EiFaqWidget(obj, parent)
            "ei_form_link_widget" -> return EiFormLinkWidget(obj, parent)
            "ei_image_heading_widget" -> return EiImageHeadingWidget(obj, parent)
            "ei_image_strip_widget" -> return EiImageStripWidget(obj, parent)
            "ei_image_widget" -> return EiImageWidget(obj, parent)
            "ei_input_image_profile_widget" -> return EiInputImageProfileWidget(obj, parent)
            "ei_input_image_widget" -> return EiInputImageWidget(obj, parent)
            "ei_input_text_big_widget" -> return EiInputTextBigWidget(obj, parent)
            "ei_input_widget" -> return EiInputWidget(obj, parent)
            "ei_internactive_map_widget" -> return EiInternactiveMapWidget(obj, parent)
            "ei_item_block_widget" -> return EiItemBlockWidget(obj, parent)
            "ei_key_value_widget" -> return EiKeyValueWidget(obj, parent)
            "ei_map_widget" -> return EiMapWidget(obj, parent)
            "ei_rating_widget" -> return EiRatingWidget(obj, parent)
            "ei_reaction_widget" -> return EiReactionWidget(obj, parent)
            "ei_startpage" -> return EiStartpage(obj, parent)
            "ei_text_widget" -> return EiTextWidget(obj, parent)
            "ei_timetable_widget" -> return EiTimetableWidget(obj, parent)
            "ei_title_widget" -> return EiTitleWidget(obj, parent)
            "ei_video_widget" -> return EiVideoWidget(obj, parent)
            "ei_wall_widget" -> return EiWallWidget(obj, parent)
            else -> return UnknownWidget(obj, parent)
        }
    }
}
