/*
 * Handles a click on a menu icon by passing the icon's link to the style's link handler, and does
 * nothing if no handler is set. A multi link instead shows a fading popup anchored to the icon
 * button. Each entry shows its title and, only when an icon name is not blank, a black 20-size
 * icon.
 */
package nl.brileto.designtest

import android.view.View
import com.shehabic.droppy.DroppyClickCallbackInterface
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup
import com.shehabic.droppy.animations.DroppyFadeInAnimation
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor

class MenuControllerCreateIconsInlinedForEachLambda1(
		private val item: MenuIcon,
		private val img: CircleButton,
		private val controller: MenuController,
		private val color: AppColor,
		private val style: MenuControllerData) : View.OnClickListener {

	override fun onClick(view: View?) {
		if (item.link.equalsType(Link.Types.MultiLink)) {
			// Multi links open a dropdown with one entry per sub link
			val menu = DroppyMenuPopup.Builder(controller.base_view.context, img)
			for (l in item.link.items) {
				val obj = DroppyMenuItem(l.title)
				if (!l.icon.isBlank()) {
					obj.setIcon(IconFactory.getDrawable(controller.base_view.context, l.icon, 20, AppColor.black()))
				}
				menu.addMenuItem(obj)
			}
			menu.setOnClick(object : DroppyClickCallbackInterface {
				override fun call(v: View?, id: Int) {
					// The callback id is the entry's position, matching the order the items were
					// added, so an id out of range does nothing.
					item.link.items.getOrNull(id)?.let {
						style.linkHandler?.onAction(it.link)
					}
				}
			})
			menu.setPopupAnimation(DroppyFadeInAnimation())

			menu.build().show()
		} else {
			style.linkHandler?.onAction(item.link)
		}
	}
}
