package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setCircleRipple
import nl.brileto.designtest.utilities.AppColor

/**
 * This class is basically a Facade to update an EiBar easily without looking into details
 *
 * It is only required to craft a new [MenuBar.MenuStructure] and call [update] on this class.
 * After that, it will update the layout showing the new bar.
 */
class MenuBar(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    val inflate : View = context.inflate(R.layout.menu_bar)

    init {
        // Add the bar into this container
        addView(inflate)
    }

    fun update(newStructure : MenuStructure){
        inflate.findViewById<ConstraintLayout>(R.id.header).setAppColor(newStructure.backgroundColor)
        inflate.findViewById<TextView>(R.id.popup_title).text = newStructure.title
        inflate.findViewById<TextView>(R.id.popup_title).setTextColor(newStructure.textColor.toInt())

        inflate.findViewById<LinearLayout>(R.id.left_buttons).removeAllViews()
        newStructure.leftButtons.forEach { button ->
            inflate.findViewById<LinearLayout>(R.id.left_buttons).addView(createIcon(button, newStructure))
        }

        inflate.findViewById<LinearLayout>(R.id.right_buttons).removeAllViews()
        newStructure.rightButtons.forEach { button ->
            inflate.findViewById<LinearLayout>(R.id.right_buttons).addView(createIcon(button, newStructure))
        }
    }

    private fun createIcon(button: MenuButton, structure: MenuStructure): View {
        val circleIcon = CircleButton(context, null)
        circleIcon.setSettings(CircleButton.SettingsIcon(
            32f,
            60f,
            button.icon,
            border_color = AppColor.transparent(),
            text_color = structure.textColor
        ))
        val size = context.convertDpToPixel(60f)
        circleIcon.layoutParams = FrameLayout.LayoutParams(size, size)

        // Wrapping container that carries the ripple and the click handler
        val parent = FrameLayout(context)
        parent.setCircleRipple(structure.clickEffect)
        parent.setOnClickListener { button.callback() }
        parent.addView(circleIcon)
        parent.layoutParams = LinearLayout.LayoutParams(size, size)

        return parent
    }

    /** Struct containing all info required to build on [MenuBar] bar
     * @param textColor Color for text and icon colors
     * @param backgroundColor Color for header
     * @param clickEffect Color for circle ripple effects
     * @param title The title text of the bar
     * @param leftButtons Buttons on the top left of the bar
     * @param rightButtons Buttons on the top right of the bar
     */
    data class MenuStructure (
        val textColor : AppColor,
        val backgroundColor: AppColor,
        val clickEffect: AppColor,
        val title : String,
        val leftButtons: List<MenuButton>,
        val rightButtons: List<MenuButton>
    )

    /** Button used in [MenuBar]
     * @param icon Name of the icon shown in the button
     * @param callback What [Unit] function to call when the button is clicked
     */
    data class MenuButton(
        val icon : String,
        val callback : () -> Unit
    )
}
