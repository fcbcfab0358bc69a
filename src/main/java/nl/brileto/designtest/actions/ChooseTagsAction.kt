/*
 * Shows a full-screen dialog that lists a link's tags as tappable badges, lets the user toggle
 * them, and on save puts the selected tags into the save button's link before opening it.
 * handleInternChooseTags first resets each tag's working selection, then builds the dialog and
 * header, and calls redrawTags, which rebuilds the whole badge list after every tap. The Tag
 * objects on the link are shared mutable state: badge clicks change currentSelected, and the save
 * handler reads it. Both close paths remove the dialog from DialogManager's registry before
 * dismissing it.
 */
package nl.brileto.designtest.actions

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.TextViewCompat
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.FlowLayout
import nl.brileto.designtest.elements.MenuBar
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.restoreLoading
import nl.brileto.designtest.extensions.startLoading
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import org.json.JSONObject

class ChooseTagsAction {
  /**
   * isSelected holds the starting value, and currentSelected holds the working value that is
   * toggled while the dialog is open.
   */
  data class Tag(
    val submitName: String,
    val title: String,
    val isSelected: Boolean,
    var currentSelected: Boolean,
  ) {
    companion object {
      /**
       * Both selection fields read the same "current_value" key, so a freshly parsed tag starts
       * unchanged; a missing or mistyped key makes the JSONObject getters throw.
       */
      fun fromJSON(json: JSONObject): Tag {
        return Tag(
          json.getString("submit_name"),
          json.getString("title"),
          json.getBoolean("current_value"),
          json.getBoolean("current_value")
        )
      }
    }
  }

  /**
   * Clears the FlowLayout and adds one padded badge for each tag that passes the query filter; a
   * blank query shows every tag.
   */
  internal fun redrawTags(
    node: Node,
    context: Activity,
    link: Link,
    query: String,
    inflate: View,
  ) {
    inflate.findViewById<FlowLayout>(R.id.tag_group).run {
      this.removeAllViews()
      val baseColor = AppColor.baseColor(node)
      val invertedColor = AppColor.invertedTextColor(node)
      link.tags.forEach { tag ->
        if (query.isNotBlank() && !tag.title.contains(query, ignoreCase = true)) {
          return@forEach
        }
        this.addView(FrameLayout(context, null).also { parent ->
          parent.setPadding(20, 20, 20, 20)
          parent.addView(BadgeIcon(context, null).also { i ->
            i.setLines(1)
            // Auto-sizes the single-line text between 10 and 15 sp in 1 sp steps, and ellipsizes
            // it at the end when even 10 sp does not fit.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
              i,
              10,
              15,
              1,
              TypedValue.COMPLEX_UNIT_SP
            )
            i.ellipsize = TextUtils.TruncateAt.END
            // Selected tags swap the base and inverted colors, so toggling a tag flips how its
            // badge looks.
            i.setSettings(BadgeIcon.Settings(
              tag.title,
              if (tag.currentSelected) baseColor else invertedColor,
              1,
              if (tag.currentSelected) invertedColor else baseColor,
              if (tag.currentSelected) invertedColor else baseColor,
              10f,
              5f,
              10f
            ))
            i.setOnClickListener {
              tag.let { it.currentSelected = !it.currentSelected }
              // Rebuilds the whole list with the same query, so the filter stays in place and the
              // new colors show.
              redrawTags(node, context, link, query, inflate)
            }
          })
        })
      }
    }
  }

  fun handleInternChooseTags(dependencies: ActionHandler.DepInjection) {
    val link = dependencies.link
    val activity = dependencies.activity
    val closestNode = dependencies.closestNode
    // Tags live on the link, so this resets any toggles left from a previous opening that was
    // closed without saving.
    link.tags.forEach {
      it.currentSelected = it.isSelected
    }

    val dialog = Dialog(activity, android.R.style.Theme_Light_NoTitleBar)
    val inflate = activity.inflate(R.layout.intern_choose_tags)
    inflate.findViewById<FlowLayout>(R.id.tag_group).useCentered = true
    val header = inflate.findByIdAndType<MenuBar>(nl.eventinsight.app708.R.id.menu)
    inflate.findViewById<View>(R.id.separator)
      .setBackgroundColor(AppColor.separatorColor(closestNode).toInt())
    // The first draw uses an empty query, so it shows every tag.
    this.redrawTags(closestNode, activity, link, "", inflate)

    // When link.onNext is set, dismissal waits for the tracking callback; otherwise the dialog
    // closes at once.
    fun submit() {
      val let: ActionType.Tracking? = link.onNext
      if (let != null) {
        ActionType.Tracking.track(let, dependencies) {
          DialogManager.removeRegisteredDialog(dialog)
          dialog.dismiss()
        }
      } else {
        DialogManager.removeRegisteredDialog(dialog)
        dialog.dismiss()
      }
    }
    // Without a save_button the header gets an empty button list.
    val uploadFieldList = if (link.save_button != null) {
      listOf(
        MenuBar.MenuButton(link.save_button.icon) {
          // loading stays null when the save button has no loading indicator type.
          val loading = link.save_button.loadingIndicator?.let { loadingType ->
            dependencies.activity.startLoading(Pair(loadingType, ""))
          }
          Log.e("TAGCHOOSER", "SET TAGS ${link.tags.filter { t -> t.currentSelected }} ${dependencies.closestNode}")
          // Selected tags with submit names "a" and "b" give "a\nb"; with none selected the string
          // is empty.
          val tagString =
            link.tags.filter { t -> t.currentSelected }.joinToString("\n") { t -> t.submitName }
          // Writes into the save link's shared parameters map, so each save overwrites the value
          // from the one before.
          link.save_button.link.parameters[link.save_button.field.fieldName] = tagString
          // Opens the link through option_widget when there is one; otherwise the page fragment
          // navigates to it.
          dependencies.option_widget?.openLink(link.save_button.link) ?: dependencies.page_fragment.widgetRequestsNavigationToLinkWithoutWidget(link.save_button.link, true)
          dependencies.activity.restoreLoading(loading)
          submit()
        })
    } else listOf()
    header.update(
      MenuBar.MenuStructure(
        closestNode.colorWithName(Node.Colors.TopBarTextColor),
        closestNode.colorWithName(Node.Colors.BrandBackgroundColor),
        AppColor.headerBackgroundColor(closestNode),
        link.title,
        listOf(
          MenuBar.MenuButton("md_close") {
            DialogManager.removeRegisteredDialog(dialog)
            dialog.dismiss()
          }), uploadFieldList
      )
    )
    dialog.setContentView(inflate)
    dialog.show()
    // The dialog is registered only after show, and both the close button and submit unregister it
    // before dismissing.
    DialogManager.registerNewDialog(dialog)
  }
}
