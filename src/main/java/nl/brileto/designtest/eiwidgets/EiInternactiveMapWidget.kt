/*
 * Shows a map image with clickable polygon shapes: the image is fetched as a bitmap, and the
 * shapes are drawn onto it in percentage coordinates. The widget also zooms to highlighted shapes
 * and turns taps into shape popups. All of these steps read the same `data.shapes` list. The
 * closures on the load listener call back into these helpers, so `configureView` must run first to
 * start the load.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar

import com.bumptech.glide.Glide

import org.json.JSONObject

import kotlin.math.max

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInteractiveMapCoordinate
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInteractiveMapShape
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInternactiveMapWidget
import nl.brileto.designtest.elements.ZoomageView
import nl.brileto.designtest.extensions.convertSptoPixels
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.FullscreenWidget

class EiInternactiveMapWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent), FullscreenWidget {

    internal override fun viewResourceIdentifier(): Int {
        return R.layout.ei_internactive_map_widget
    }

    val data = DataStructureEiInternactiveMapWidget(obj)

    override fun configureView(view: View) {
        // The parent is told not to steal touches, so pans and pinches stay in the zoom view.
        // Returning false lets the ZoomageView still handle the event itself.
        view!!.findViewById<ZoomageView>(R.id.myZoomageView).setOnTouchListener(
        object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                view.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })

        val pb = view.findViewById<ProgressBar>(R.id.progress)
        pb.setVisibility(View.VISIBLE)

        // The bitmap is only preloaded, with a 20 s timeout. Its result reaches the widget through
        // the listener, not through a target view.
        val req = Glide.with(activity!!).asBitmap()
                .load(data.url)
                .timeout(20000)
                .listener(EiInternactiveMapWidgetConfigureViewAClosure(this, view))

        req.preload()
    }


    /**
     * Each highlighted shape starts its own 600 ms matrix animation, in list order. With no
     * highlighted shapes, the view is left alone.
     */
    internal fun zoomIntoHighlighedShapes(size: Pair<Double, Double>, view: View) {
        data.shapes.filter { it.highlight }.forEach {
            val bounds = Bounds(it.polygonCoordinates)
            val m = Matrix()

            val xMapping = EiInternactiveMapWidgetZoomIntoHighlighedShapesInlinedForEachLambda1(size, view)
            val yMapping = EiInternactiveMapWidgetZoomIntoHighlighedShapesInlinedForEachLambda2(size, view)
            val width = xMapping(bounds.maxx - bounds.minx)

            // Pad small shapes so they fill at most a third of the view width
            var padding = max(view.width / 3f, width) - width
            padding = if(padding > 0) padding / 2 else 10f
            AlmaLog.d("PADDDING ${padding}")

            // CENTER scales the padded shape box evenly to fit inside the view rect and centres
            // it. The box keeps its aspect ratio.
            m.setRectToRect(
                    RectF(xMapping(bounds.minx) - padding, yMapping(bounds.miny) - padding, xMapping(bounds.maxx) + padding, yMapping(bounds.maxy) + padding),
                    RectF(0.0f, 0.0f, view.width * 1.0f, view.height * 1.0f),
                    Matrix.ScaleToFit.CENTER
            )

            view.findViewById<ZoomageView>(R.id.myZoomageView)
                    .animateScaleAndTranslationToMatrix(m, 600)

            AlmaLog.d("HIGHLIGHT ${bounds} ${size} ${view.width}x${view.height} ${m}")
        }
    }


    /**
     * The hit test uses each shape's bounding box, not its polygon, with inclusive edges. Every
     * shape whose box holds the point opens a popup, so boxes that overlap can post more than one.
     */
    internal fun checkClickLocation(left: Double, top: Double, view: View) {
       data.shapes.mapIndexed { i, it ->
            val bounds = Bounds(it.polygonCoordinates)

            if (left >= bounds.minx && left <= bounds.maxx) {
                if (top >= bounds.miny && top <= bounds.maxy) {
                    openPopup(view, data.shapes[i])
                }
            }
        }
    }

    private fun openPopup(v: View, item: DataStructureEiInteractiveMapShape) {
        if(item.isNotEmpty()) {
            // The popup is posted to the zoom view, so it runs later on that view's thread, after
            // the current touch handling.
            v.findViewById<ZoomageView>(R.id.myZoomageView).post(EiInternactiveMapWidgetOpenPopupClosure(this, v, item))
        }
    }

    private fun DataStructureEiInteractiveMapShape.isNotEmpty(): Boolean {
        // Only a shape with a title, description or defined link gets a popup.
        return (title.isNotEmpty() || description.isNotEmpty() || link.isDefined)
    }

    /**
     * Convert click xy on screen to xy percentage on bitmap.
     */
    internal fun rayTraceClickLocation(matrix: FloatArray, ev: MotionEvent, viewWidth: Double, viewHeight: Double): Pair<Double, Double> {
        // Entries 0, 2, 4 and 5 of Android's 3×3 matrix values are scaleX, transX, scaleY and
        // transY. So (x − transX) / scaleX undoes the zoom and pan. Example: scale 2, transX −100
        // and a tap at x 300 give 200. With a width of 800, that is 25 %.
        val matrix0 = matrix[0]
        val clickX = ((-matrix[2] / matrix0 + ev.x / matrix0) / viewWidth) * 100.0
        val matrix4 = matrix[4]
        val clickY = ((-matrix[5] / matrix4 + ev.y / matrix4) / viewHeight) * 100.0
        return Pair(clickX, clickY)
    }

    /**
     * Bounding box of a polygon, in percentage coordinates.
     */
    class Bounds(list: List<DataStructureEiInteractiveMapCoordinate>) {
        val xs = list.map { it.x }
        val ys = list.map { it.y }

        /**
         * An empty coordinate list makes these `!!` throw.
         */
        val minx = xs.minBy { it }!!
        val maxx = xs.maxBy { it }!!
        val miny = ys.minBy { it }!!
        val maxy = ys.maxBy { it }!!
    }


    internal fun drawShapesOnBitmap(width: Float, height: Float, map: Bitmap) {
        // The canvas writes straight into `map`, so the bitmap passed in must be mutable.
        val canvas = Canvas(map)

        val anyHighlight = data.shapes.firstOrNull { it.highlight } != null
        data.shapes.forEach {
            var backgroundColor: AppColor
            var borderColor: AppColor
            // When any shape is highlighted, the highlighted shapes get their border colour (red
            // if none is given) for both fill and stroke. Every other shape is dimmed. With no
            // highlight, the fill comes from the shape or a default red, and the border falls back
            // to that fill colour.
            if (anyHighlight) {
                if (it.highlight) {
                    borderColor = AppColor(it.borderColor?.toInt() ?: Color.RED)
                    borderColor = borderColor.setAlpha(0.7)
                    borderColor = borderColor.setAlpha(0.7)
                    backgroundColor = borderColor
                } else {
                    // Dim every shape that is not highlighted
                    borderColor = AppColor(Color.WHITE)
                    backgroundColor = AppColor(Color.BLACK)
                    backgroundColor = backgroundColor.setAlpha(0.3)
                    borderColor = borderColor.setAlpha(0.7)
                }
            } else {
                val color = it.backgroundColor?.toInt() ?: Color.parseColor("#99ff0000")
                borderColor = AppColor(it.borderColor?.toInt() ?: color)
                backgroundColor = AppColor(color)
                backgroundColor = backgroundColor.setAlpha(0.3)
                borderColor = borderColor.setAlpha(0.7)
            }

            val shapePath = Path()
            // With EVEN_ODD, areas where a self-crossing polygon overlaps itself are left
            // unfilled.
            shapePath.fillType = Path.FillType.EVEN_ODD
            it.polygonCoordinates.forEachIndexed { i, coordinate ->
                val coordinateMapped = (width / 100f * coordinate.x).toFloat()
                val coordinateMappedY = (height / 100f * coordinate.y).toFloat()

                if (i == 0) {
                    shapePath.moveTo(coordinateMapped, coordinateMappedY)
                } else {
                    shapePath.lineTo(coordinateMapped, coordinateMappedY)
                }
            }
            shapePath.close()
            val shapeBack = Paint(Paint.ANTI_ALIAS_FLAG)
            shapeBack.setColor(backgroundColor.toInt())
            shapeBack.style = Paint.Style.FILL
            shapeBack.isAntiAlias = true
            canvas.drawPath(shapePath, shapeBack)

            val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                setStrokeWidth(2.0f)
                setColor(borderColor.toInt())
                style = Paint.Style.STROKE
                isAntiAlias = true
            }
            canvas.drawPath(shapePath, border)

            // The label sits at the plain average of the vertices. For uneven polygons this is not
            // the area centroid.
            val labelXPos = it.polygonCoordinates.map { it.x }.average().toFloat()
            val labelYPos = it.polygonCoordinates.map { it.y }.average().toFloat()

            val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // The text is 12 sp, or 30 px when no activity is attached.
                textSize = activity?.convertSptoPixels(12.0f) ?: 30.0f
                setColor(it.borderColor?.toInt() ?: Color.WHITE)
                style = Paint.Style.FILL
                isAntiAlias = true
            }
            val bounds = Rect()
            label.getTextBounds(it.label, 0, it.label.length, bounds)
            // Half the text width is subtracted and half its height added, so the baseline places
            // the text centred on the anchor point.
            canvas.drawText(it.label, width / 100f * labelXPos - bounds.width() / 2f, height / 100f * labelYPos + bounds.height() / 2f, label)
        }
    }
}
