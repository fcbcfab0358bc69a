/*
 * Chooses a mask for a MaskableFrameLayout, either a drawable resource or a solid black
 * ColorDrawable.
 */
package nl.brileto.designtest.extensions

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.MaskableFrameLayout

fun MaskableFrameLayout.setMaskShapeBasedOnName(shape: String)
{

    // Names are compared exactly, so "Round" falls back to black.
    if(shape == "round" || shape == "big_round" || shape == "circle"){
        setMask(R.drawable.simple_circle)
    }else{
        //Fallback for unknown mask names
        setMask(ColorDrawable(Color.BLACK))
    }
}

fun MaskableFrameLayout.setDefaultMask(useDefault: Boolean?)
{
    if(useDefault == null)
    {
        // Null is rejected with an exception before any mask is set.
        throw NullPointerException()
    }
    if(useDefault)
    {
        setMask(R.drawable.egg)
    }
    else
    {
        setMask(ColorDrawable(Color.BLACK))
    }
}
