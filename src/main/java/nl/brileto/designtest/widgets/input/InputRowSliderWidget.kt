/*
 * Builds a slider row from JSON whose position becomes the submitted number. configureView styles
 * and bounds the SeekBar, attaches a listener that copies each progress change into value and the
 * progress text, then applies the stored value. formData sends value as a decimal string under
 * submit_name, so 42 gives "42".
 */
package nl.brileto.designtest.widgets.input

import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class InputRowSliderWidget(obj: JSONObject, parent: Node?) : InputNestedAbstract(obj, parent) {
    open val title: String = obj.getStringWithDefault("title", "")
    open val name: String = obj.getStringWithDefault("submit_name", "unnamed")
    open var value: Int = obj.optInt("value",0)
    open val max: Int = obj.optInt("max",100)


    override fun viewResourceIdentifier(): Int {
        return R.layout.slider_input_field
    }

    override fun configureView(view: View) {
        val seek_bar = view.findByIdAndType(R.id.seekBar) as SeekBar
        val progressText = view.findByIdAndType(R.id.seekBarProgressText) as TextView
        progressText.setTextColor(AppColor.textColor(this).toInt())
        val layers = seek_bar.progressDrawable as LayerDrawable
        val background=layers.getDrawable(0)
        // Only layer 0, the track background, is tinted gray.
        DrawableCompat.setTint(DrawableCompat.wrap(background),0xFFABABAB.toInt())
        // max is set before progress, so a stored value up to the configured max is not clamped to
        // the default.
        seek_bar.max = max
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek_bar: SeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser is ignored, so programmatic changes also update value.
                    value = progress
                    progressText.text= progress.toString()
            }

            override fun onStartTrackingTouch(seek_bar: SeekBar) {
            }

            override fun onStopTrackingTouch(seek_bar: SeekBar) {
            }
        })
        // Setting progress after the listener lets the text show the start value. A value equal to
        // the current progress fires no callback. A value above max is clamped, so max 10 and
        // value 25 store 10.
        seek_bar.progress = value

    }

    override fun formData(): FormData {
        val data = FormData()
        data.put(name, value.toString())
        return data
    }
}
