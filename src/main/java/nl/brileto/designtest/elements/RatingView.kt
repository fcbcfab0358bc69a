/*
 * Draws a horizontal row of five star icons from a rating value, and lets a touch set that rating
 * in half-star steps. The stars and the touch listener are created only by updateRatingBar, which
 * runs after setValue, setSize or updateColors. Until one of those is called, the view has no
 * stars and ignores touches. Each touch stores the new rating, reports it through the callback and
 * redraws the row.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.extensions.dpToPix
import nl.brileto.designtest.utilities.AppColor

class RatingView(context: Context, attr: AttributeSet?): LinearLayout(context, attr) {
    /**
     * Rating in stars. Touches give values from 0 to 5 in steps of 0.5, but setValue stores any
     * value as given.
     */
    private var number: Float = 0.5f
    private lateinit var color: AppColor
    private var callback: AlmanCallback<Float> = object : AlmanCallback<Float> {
        override fun onAction(value: Float?) {

        }
    }
    private var size: Float = 50f
    init {
        orientation = HORIZONTAL
        color = AppColor("#cccccc")
    }

    fun updateColors(newColor: AppColor){
        color = newColor
        updateRatingBar()
    }

    fun setCallback(a: AlmanCallback<Float>){
        callback = a
    }

    fun setValue(f: Float) {
        this.number = f
        updateRatingBar()
    }

    fun getValue():Float {
        return this.number
    }

    fun setSize(f: Float){
        this.size = f
        updateRatingBar()
    }

    private fun updateRatingBar() {
        // Clears the old icons first, so each rebuild leaves exactly five stars.
        this.removeAllViews()
        for(i in 0 until 5){
            val i = i.toFloat()
            val iconImage = ImageHolder(context, null)
            iconImage.minimumHeight = context.dpToPix(size)
            iconImage.minimumWidth = context.dpToPix(size)
            // With number 2.5, stars 0 and 1 are full, star 2 is half and stars 3 and 4 are
            // outlines.
            if(i < floor(number)){
                iconImage.setIcon("md-star", size.toInt(), color.toInt())
            }else if(i < number && number < i + 1){
                iconImage.setIcon("md-star-half", size.toInt(), color.toInt())
            }else{
                iconImage.setIcon("md-star-outline", size.toInt(), color.toInt())
            }

            this.addView(iconImage)
        }

        setOnTouchListener(object : OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if(event.action == MotionEvent.ACTION_DOWN){
                    // Maps the touch position to tenths of the width, clamped to 0..10, rounded,
                    // then halved. For example, x 230 on a 500 px width gives 4.6, which rounds to
                    // 5 and becomes 2.5 stars.
                    var number = Math.round(max(0f, min(event.x / width * 10, 10f))) / 2f
                    this@RatingView.number = number
                    callback.onAction(number)
                    updateRatingBar()
                    return true
                }
                return false
            }

        })
    }

}
