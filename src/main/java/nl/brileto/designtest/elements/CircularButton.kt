package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.utilities.AppColor

class CircularButton(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {

    fun setParticle(data: DataStructureClassiButtonParticle, color: AppColor) {
        removeAllViews()
        // Inflate pad layout
        val view = context.inflate(R.layout.circular_button)

        // Set content
        val textField: TextView = view.findViewById(R.id.text)
        textField.text = data.title
        textField.setAppTextColor(color)
        setLine(color)
        addView(view)
    }

    fun setLine(color: AppColor) {
        val gradientDrawable = GradientDrawable()

        gradientDrawable.setColor(Color.TRANSPARENT)
        gradientDrawable.cornerRadius = 40f
        gradientDrawable.setStroke(3, color.toInt())

        background = gradientDrawable
    }

    /**
     * "This method is called by the parent View during its measurement pass.
     * When overriding, you should ensure that the widthMeasureSpec passed into the method
     * is taken into account when determining the size of the view"
     * - so we set the heightMeasureSpec to equal the widthMeasureSpec because that's what we want the result of
     * that equation to be
     */
    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
