/*
 * Turns a server-sent JSON link description into a Link whose type tells the rest of the app how
 * to navigate or act. Construction reads many optional keys with defaults and builds nested links
 * through the companion's apply. It then parses the url string: the scheme before the first colon
 * selects a Types value, and the remainder becomes url. The companion's factories pick a subclass
 * for a few schemes, or build links from bare strings or from nothing, and may overwrite type and
 * url after parsing. Instances also carry mutable per-use state, such as next_link_in_sequence,
 * which handleNextSequence consumes once.
 */
package nl.brileto.designtest.structure

import android.app.Activity
import com.facebook.internal.Utility
import java.util.regex.Pattern
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.MenuIcon
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.actions.ActionType
import nl.brileto.designtest.actions.ChooseTagsAction
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputSelectOptionParticle
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getOptionalBoolean
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optNullableLink
import nl.brileto.designtest.link.ExternChatGroupLink
import nl.brileto.designtest.link.ExternChatLink
import nl.brileto.designtest.link.ExternChatOverviewLink
import nl.brileto.designtest.link.InternConfirmLink
import nl.brileto.designtest.link.InternFeedback
import nl.brileto.designtest.link.InternInlineSubmit
import nl.brileto.designtest.link.InternLoginQrCode
import nl.brileto.designtest.link.InternQrPopup
import nl.brileto.designtest.link.SelfContainedLinkInterface
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONException
import org.json.JSONObject

/**
 * Most fields are read once from the given JSON. type, url and full_url are set by setTypeWithUrl
 * at the end of init, and the companion factories may reassign them afterwards.
 */
open class Link constructor(json: JSONObject) {

    var url = ""
    /**
     * Holds the whole string handed to setTypeWithUrl, scheme included. It stays "" when that
     * string does not match the scheme pattern.
     */
    var full_url: String
    var type: Types
    val submitLink: Link? = json.optNullableLink("submit_link")

    val adyen_setup_link: Link?
    val adyen_verify_link: Link?
    val adyen_received_link: Link?
    val adyen_authorised_link: Link?
    val adyen_error_link: Link?
    val adyen_refused_link: Link?
    val adyen_cancelled_link: Link?
    val adyen_unknown_link: Link?
    val adyen_timeout_link: Link?

    var parameters: FormData

    /**
     * Taken from the "groups" key, and null when that key is absent or not an object.
     */
    var intern_visibilty_groups: JSONObject?

    val submit_name: String

    val badge: Int = json.optInt("badge", 0)

    val image_url: String = json.getStringWithDefault("image_url", "")

    /**
     * Each entry of "items" is parsed through the companion apply, so its scheme can select a
     * subclass. The items property below wraps the same entries as Item instead.
     */
    val link_items: List<Link>

    var title: String

    var transition: String = json.getStringWithDefault("transition", "")
    var text: String = json.getStringWithDefault("text", "")
    var currentValue: String = json.getStringWithDefault("current_value", "")

    val site_url: String

    val filter_package: String
    val content_title: String
    val content_description: String

    val link: Link?

    val items: List<Item>

    /**
     * A present identifier wins over full_url. Two links without an identifier that were parsed
     * from the same url therefore get the same hash.
     */
    val hash: Int
        get() = (identifier ?: full_url).hashCode()

    var identifier: String?
    var preloading : Boolean
    var preloading_time : Int

    var message: String
    var close_text: String
    var closeAfterClick: Boolean

    var auto_clear_content: Boolean

    /**
     * Kotlin runs property initializers and init blocks in declaration order. Properties declared
     * below this block, such as linkContent, tags and the two close lists, are still unset while
     * it runs, so setTypeWithUrl must only touch fields assigned above it.
     */
    init {
        full_url = ""

        message = json.getStringWithDefault("message", "")
        close_text = json.getStringWithDefault("close_text", "")
        // Null only when the key is missing entirely.
        identifier = if (json.has("identifier")) json.getString("identifier") else null

        closeAfterClick = json.optBoolean("close_after_click",false)
        auto_clear_content = json.optBoolean("auto_clear_content",false)
        preloading = json.optBoolean("preloading", false)
        preloading_time = json.optInt("preloading_time", 0)

        type = Types.UnknownLink

        intern_visibilty_groups = json.optJSONObject("groups")
        parameters = FormData()

        // The fallback is a visible placeholder, so a form submitted with a link that lacks
        // submit_name is easy to spot.
        submit_name = json.getStringWithDefault("submit_name", "you_need_to_set_a_submit_name_in_the_link")

        // Each nested object goes through the companion apply so its own scheme can pick a
        // subclass. A missing key leaves the field null rather than producing a no-action link,
        // because let is skipped on null.
        adyen_setup_link = json.optJSONObject("setup_link")?.let { apply(it) }
        adyen_verify_link = json.optJSONObject("verify_link")?.let { apply(it) }
        adyen_received_link = json.optJSONObject("received_link")?.let { apply(it) }
        adyen_authorised_link = json.optJSONObject("authorised_link")?.let { apply(it) }
        adyen_error_link = json.optJSONObject("error_link")?.let { apply(it) }
        adyen_refused_link = json.optJSONObject("refused_link")?.let { apply(it) }
        adyen_cancelled_link = json.optJSONObject("cancelled_link")?.let { apply(it) }
        adyen_unknown_link = json.optJSONObject("unknown_link")?.let { apply(it) }
        adyen_timeout_link = json.optJSONObject("timeout_link")?.let { apply(it) }

        title = json.getStringWithDefault("title", "")
        site_url = json.getStringWithDefault("site_url", "")
        filter_package = json.getStringWithDefault("android_package", "")
        content_title = json.getStringWithDefault("content_title", "")
        content_description = json.getStringWithDefault("content_description", "")
        // The same "items" array is read twice, once here as links and once for items below, so
        // each entry yields two separate Link objects.
        link_items = json.getJSONObjectArray("items").map { apply(it) }

        // Guarded by has, so a missing key gives null here instead of whatever optLink returns for
        // an absent key.
        link = if (json.has("link")) { json.optLink("link") } else { null }
        items = json.getJSONObjectArray("items").map { Item(it) }

        // The default "unknown:/" parses to scheme "unknown". No branch matches it, so type stays
        // UnknownLink and url becomes "/".
        var json_url = json.getStringWithDefault("url", "unknown:/")
        // For example, "#home" becomes "intern-link:home". Note that replace rewrites every '#' in
        // the string, not only the leading one.
        if (json_url.startsWith("#")) json_url = json_url.replace("#", "intern-link:")

        setTypeWithUrl(json_url)
    }

    fun equalsType(type : Types) :Boolean {
        return this.type == type
    }

    /**
     * Group 1 is the text before the first colon and may not contain '/' or ':'. For example,
     * "tel:0612" gives type TelephoneLink, url "0612" and full_url "tel:0612". An unlisted scheme
     * leaves type as it was (UnknownLink during init) but still updates url and full_url. A string
     * with no colon, or with a slash before it such as "a/b:c", only logs and changes nothing.
     */
    fun setTypeWithUrl(url : String) {
        val pattern = Pattern.compile("^([^:/]+):(.*)(?:\\?(.*))?$")

        val matcher = pattern.matcher(url)
        if (matcher.find()) {
            val link_type = matcher.group(1)
            val link_url = matcher.group(2)

            val toUrlFormData =  matcher.group(3)
            if (toUrlFormData != null) {
                val data = FormData()
                val mapped = Utility.parseUrlQueryString(toUrlFormData)
                for (key in mapped.keySet()) {
                    val value = mapped.getString(key)
                    data.put(key, value)
                }
                parameters = data
            }

            // Matching is on the exact scheme string, so "http" and "https" both map to WebLink,
            // while "HTTP" falls through.
            when (link_type) {
                "extern-chat" -> type = Types.ExternChat
                "extern-chat-overview" -> type = Types.ExternChatOverview

                "extern-link" -> type = Types.ExternalLink
                "extern-map" -> type = Types.ExternMap
                "extern-share" -> type = Types.ExternalShareLink
                "tel" -> type = Types.TelephoneLink
                "whatsapp" -> type = Types.WhatsAppLink
                "mailto" -> type = Types.MailToLink
                "http" -> type = Types.WebLink
                "https" -> type = Types.WebLink

                "extern-contact-invite" -> type = Types.ContactPicker
                "extern-contact-sync" -> type = Types.ContactSyncLink
                "extern-facebook-invite" -> type = Types.ShareAppInvite
                "extern-facebook-share" -> type = Types.ShareText

                "intern-action" -> type = Types.InternActionLink
                "intern-image-upload" -> type = Types.InternImageUpload
                "intern-pdf" -> type = Types.InternPdfLink
                "intern-link" -> type = Types.InternLink
                "intern-maps" -> type = Types.InternMapsLink
                "intern-photo" -> type = Types.InternPhotoLink
                "intern-forward" -> type = Types.InternForwardLink
                "intern-video" -> type = Types.InternVideoLink
                "intern-native" -> type = Types.InternNative
                "intern-popup" -> type = Types.InternPopup
                "intern-alert" -> type = Types.InternAlert
                "intern-tab" -> type = Types.InternTabLink
                "intern-upload" -> type = Types.InternUploadLink
                "intern-submit" -> type = Types.InternSubmitLink
                "intern-widget" -> type = Types.InternWidgetLink
                "intern-widget-delete" -> type = Types.InternWidgetDelete
                "intern-callback" -> type = Types.InternCallback
                "intern-chain-submit" -> type = Types.InternChainSubmit
                "intern-pagetab" -> type = Types.InternPageTab
                "intern-sequence-link" -> type = Types.InternSequenceLink
                "intern-change-visibility" -> type = Types.InternChangeVisibility
                "intern-update-tab-badge" -> type = Types.InternUpdateTabBadge
                "intern-load-more" -> type = Types.InternLoadMore

                "intern-load" -> type = Types.InternLoadLink
                "intern-choose-tags" -> type = Types.InternChooseTags
                "set-value" -> type = Types.SetValueLink

                "no-action" -> type = Types.NoActionLink
                "multi-link" -> type = Types.MultiLink

                "intern-search" -> type = Types.InternSearchLink
                "intern-scan" -> type = Types.ScanLink
                "intern-scan-qr" -> type = Types.ScanLinkQR
                "intern-note-editor" -> type = Types.InternNoteEditor
                "intern-reaction-editor" -> type = Types.InternReactionEditorLink
                "test-loop" -> type = Types.TestLoopLink
                "adyen-payment-link" -> type = Types.AdyenPaymentLink
                "intern-scroll-to-group" -> type = Types.ScrollToGroupLink
            }
            // Assigned only after a successful match, so a failed parse keeps the previous
            // full_url and url.
            full_url = url
            this.url = link_url
        } else {
            AlmaLog.e(Exception("Unknown link url type '$url'"))
        }
    }

    /**
     * Reads the pending link and clears it before navigating. The queued link is therefore
     * followed at most once, even if navigation calls back into this method.
     */
    fun handleNextSequence(option_widget : Widget?, page_fragment: PageFragment, activity: Activity) {
        val next_link = next_link_in_sequence

        AlmaLog.d( "Next link $next_link")
        if (next_link != null) {
            next_link_in_sequence = null
            ActionHandler.widgetRequestsNavigationToLink(option_widget, next_link, page_fragment, activity)
        }
    }


    /**
     * True for UnknownLink and NoActionLink, and for InternLink when url is empty or contains
     * "v3/view/404" in any case. For example, "#" becomes "intern-link:", with url "", and counts
     * as undefined. An instance implementing SelfContainedLinkInterface is never undefined,
     * whatever its type.
     */
    val isUndefined: Boolean
        get() = (equalsType(Types.UnknownLink) || equalsType(Types.NoActionLink) || (equalsType(Types.InternLink) && url.length == 0) || (equalsType(Types.InternLink) && url.contains("v3/view/404", ignoreCase = true))) && this !is SelfContainedLinkInterface

    val isDefined: Boolean
        get() = !isUndefined
    /**
     * The property getter already compiles to isDefined() on the JVM, so this function needs
     * another JVM name to avoid a clashing signature. Kotlin callers can use either form.
     */
    @JvmName("isDefinedFun") fun isDefined() = isDefined

    /**
     * Runtime state set by callers after parsing; none of it comes from the JSON.
     */
    var next_link_in_sequence : Link? = null
    var isTopFromNavigation = false
    var runAfterFragmentClose: Link? = null

    var last_preload_time = 0

    /**
     * Declared after init, so it is not yet available while init runs.
     */
    var force_refresh = json.optBoolean("force_refresh", false)

    var image_upload : PageFragment.ImageUploadSettings? = null

    val info: String
        get() = "" + javaClass + " " + url

    override fun toString(): String {
        return "Link($full_url -> Type: ${type.name}, Preload: ${preloading}:${preloading_time}, refresh: ${force_refresh}, link content:${this.linkContent != null})"
    }

    /**
     * Null both when "content" is missing and when it is JSON null.
     */
    var linkContent: JSONObject? = if (json.has("content") && !json.isNull("content")) {
        json.getJSONObject("content")
    } else {
        null
    }

    var useContentAsLinkAndFirebase: Boolean = json.optBoolean("use_content_as_fallback_and_firebase", false)

    val tags: List<ChooseTagsAction.Tag> = json.getJSONObjectArray("tags").map { ChooseTagsAction.Tag.fromJSON(it) }

    val onNext: ActionType.Tracking? = ActionType.Tracking.fromJSON(json.optJSONObject("on_next"))

    /**
     * This and save_button below both read "save_button", and each runs createFromJson separately.
     */
    val saveButton : MenuIcon? = json.optJSONObject("save_button")?.let { MenuIcon.createFromJson(it) }

    val save_button : MenuIcon? = json.optJSONObject("save_button")?.let { MenuIcon.createFromJson(it) }

    /**
     * optString without a default yields "" for a missing key, as do the other optString fields
     * below.
     */
    val messageSubmitName: String = json.optString("message_submit_name")
    val messageCurrentValue: String = json.optString("message_current_value")

    val imageSubmitName: String = json.optString("image_submit_name")
    val imageCurrentValue: String = json.optString("image_current_value")
    val imageUploadLink = json.optNullableLink("image_upload_link")
    val imageAutoOpen = json.getOptionalBoolean("image_auto_open")

    val sendAsSubmitName: String = json.optString("send_as_submit_name")
    val sendAsCurrentValue: String = json.optString("send_as_current_value")
    val sendAsLabel: String = json.optString("send_as_label")
    val sendAsOptions = json.getJSONObjectArray("send_as_options").map { DataStructureEiInputSelectOptionParticle(it) }

    /**
     * Returns false only for InternCallback, NoActionLink and UnknownLink, so the bottom sheet
     * stays open for those.
     */
    fun shouldCloseBottomSheet(): Boolean {
        for (type in shouldNotClosePopupOn) {
            if (equalsType(type)) {
                return false
            }
        }
        return true
    }

    /**
     * Checks the longer list below. Value-setting, popup and load-more style links keep the
     * keyboard open.
     */
    fun shouldCloseKeyboard(): Boolean {
        for (type in shouldNotCloseKeyboardOn) {
            if (equalsType(type)) {
                return false
            }
        }
        return true
    }

    /**
     * Every value except UnknownLink has a scheme branch in setTypeWithUrl. UnknownLink is the
     * default for schemes that fail to parse or are not listed, so a new value also needs a branch
     * there.
     */
    enum class Types {
        TelephoneLink, WhatsAppLink, MailToLink,
        WebLink, ExternalLink, ExternalShareLink,
        InternActionLink, InternPdfLink, InternUploadLink, InternSubmitLink, InternWidgetLink,
        InternWidgetDelete,
        InternLink, InternPhotoLink, InternForwardLink, InternMapsLink, InternVideoLink, InternPopup,
        InternTabLink, InternLoadLink,
        NoActionLink, InternSearchLink, ScanLink, ScanLinkQR, InternNative, TestLoopLink,
        InternUpdateTabBadge,
        UnknownLink,
        InternCallback, MultiLink, SetValueLink,
        ShareText, ShareAppInvite, ExternMap, ContactPicker, ContactSyncLink,
        InternLoadMore, InternAlert, InternNoteEditor, InternChooseTags,
        ExternChat, ExternChatOverview, InternReactionEditorLink, InternImageUpload,
        InternChainSubmit, InternSequenceLink, InternPageTab, InternChangeVisibility, AdyenPaymentLink,
        ScrollToGroupLink }

    /**
     * These lists are built per instance and are only consulted after construction, by
     * shouldCloseKeyboard and shouldCloseBottomSheet.
     */
    val shouldNotCloseKeyboardOn = listOf(
        Types.SetValueLink, Types.InternPopup, Types.InternUpdateTabBadge,
        Types.InternCallback, Types.InternSequenceLink, Types.InternChangeVisibility,
        Types.MultiLink, Types.InternLoadMore, Types.InternActionLink, Types.NoActionLink,
        Types.InternLoadLink, Types.TestLoopLink, Types.UnknownLink)

    val shouldNotClosePopupOn = listOf(
        Types.InternCallback, Types.NoActionLink, Types.UnknownLink)

    companion object {
        // Picks the Link subclass that handles the url's scheme
        private fun getLinkClass(json: JSONObject): Link {
            // Holds the raw url, not a type. '#' shortcuts are not converted here, so such urls
            // and an empty url always produce a plain Link.
            val type = json.getStringWithDefault("url", "")
            // Schemes such as intern-confirm or intern-feedback have no branch in setTypeWithUrl,
            // so the base parsing inside the chosen subclass leaves type UnknownLink for them.
            val pattern = Pattern.compile("^([^:/]+):(.*)$")

            val matcher = pattern.matcher(type)
            if (matcher.find()) {
                val link_type = matcher.group(1)
                when (link_type) {
                    "intern-inline-submit" ->  return InternInlineSubmit(json)
                    "extern-chat-overview" ->  return ExternChatOverviewLink(json)
                    "intern-qr-popup" ->  return InternQrPopup(json)
                    "extern-chat-group" ->  return ExternChatGroupLink(json)
                    "extern-chat" ->  return ExternChatLink(json)
                    "intern-feedback" ->  return InternFeedback(json)
                    "intern-login-qr-code" ->  return InternLoginQrCode(json)
                    "intern-confirm" ->  return InternConfirmLink(json)

                }
            }
            return Link(json)
        }

        // The empty JSON parses as "unknown:/". Type and url are then overwritten, but full_url
        // keeps "unknown:/", so hash is the same for all such links.
        fun openImage(url : String): Link {
            val link = this.apply(JSONObject())
            link.type = Types.InternPhotoLink
            link.url = url
            return link
        }

        // Wraps the string as {"url": url}, so scheme dispatch and parsing happen exactly as for
        // server JSON.
        fun applyString(url: String): Link {
            val obj = JSONObject()
            try {
                obj.put("url", url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return this.apply(obj)
        }

        // The given type replaces whatever the scheme produced, while url and full_url still come
        // from parsing the string.
        fun applyString(url: String, type: Types): Link {
            val obj = JSONObject()
            try {
                obj.put("url", url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val link = this.apply(obj)
            link.type = type
            return link
        }

        // For null it builds "no-action:Null link" and recurses with a non-null object. That
        // object matches no subclass and parses to NoActionLink with url "Null link".
        fun apply(url: JSONObject?): Link {
            if (url != null) {
                return getLinkClass(url)
            }
            val json = JSONObject()

            try {
                json.put("url", "no-action:Null link")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val link = this.apply(json)

            // Parsing has already produced NoActionLink here; this line pins it regardless.
            link.type = Types.NoActionLink

            return link
        }

        // An empty object parses as "unknown:/". Type and url are then replaced, but full_url
        // remains "unknown:/".
        fun createNoActionLink(): Link {
            val json = JSONObject()

            val link = Link.apply(json)

            link.type = Types.NoActionLink
            link.url = "url"

            return link
        }
    }

    /**
     * A titled, coloured entry of a link's "items" array. Its nested link comes from the entry's
     * "link" key.
     */
    class Item(obj: JSONObject) {
        val title: String = obj.optString("title","")
        val icon: String = obj.optString("icon", "")

        val text_color : AppColor = obj.optColor("text_color", AppColor(-1))
        val background_color : AppColor = obj.optColor("background_color", AppColor(-16777216))

        val link : Link = obj.optLink("link")
        init {
            // The item's title is copied onto its link only when the link has no non-blank title
            // of its own. For example, a link with title "  " and an item with title "Info" ends
            // up titled "Info".
            if (link.title.isBlank()) {
                link.title = title
            }
        }
    }
}
