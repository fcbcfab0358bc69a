/*
 * Builds a swipeable photo slider from a JSON "images" array, with a row of clickable dots under
 * the pager that track and set the current page. Each array entry is parsed into an Image.
 * configureView wires the pager and rebuilds the dots, then, only when activity is non-null, posts
 * an ImageSliderAdapter onto the pager. The adapter creates and caches one ImageSliderFragment per
 * position and passes it the image path, its index and the full path list in its arguments bundle.
 * The location field carries the last selected page from one configureView call to the next.
 */
package nl.brileto.designtest.widgets

import android.app.Fragment
import android.app.FragmentManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.legacy.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil

import org.json.JSONObject

class PhotoSliderWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {
    val images = obj.getJSONObjectArray("images").map { PhotoSliderWidget.Image(it) }
    internal override fun viewResourceIdentifier(): Int {
        return R.layout.photo_slider_widget
    }

    /**
     * Index of the page the scroll listener last marked as selected; configureView starts the
     * pager from it.
     */
    var location = 0

    override fun configureView(view: View) {
        val pager = view.findViewById<ViewPager>(R.id.image_slider)

        pager.currentItem = location

        // Clearing first keeps repeated configureView calls from stacking a second set of dots
        // onto the same layout.
        val ll = view.findViewById<LinearLayout>(R.id.pager_dots).apply { removeAllViews() }

        images.forEachIndexed { index, _ ->
            val dot = ImageView(view.context,null).apply {
                setImageResource(R.drawable.scroll_dot)
                isSelected = index == 1
                setPadding(20,20,20,100)
                // Tapping a dot jumps straight to its page, and the scroll listener then updates
                // the dot selection.
                setOnClickListener { pager.currentItem = index }
            }
            ll.addView(dot)
        }
        pager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Keep the parent from taking over the swipe while the slider scrolls
                pager.parent.requestDisallowInterceptTouchEvent(true)
                images.forEachIndexed { index, image ->
                    val view = ll.getChildAt(index)
                    if(view != null) {
                        // The page covering more than half the viewport wins. For example, at
                        // position 2 with offset 0.3, dot 2 is selected; at offset 0.7, dot 3 is.
                        // At exactly 0.5 neither branch matches, so every dot is cleared and
                        // location keeps its previous value.
                        if (index == position && positionOffset < 0.5) {
                            view.isSelected = true
                            location = index
                        }
                        else {
                            if (index == position + 1 && positionOffset > 0.5) {
                                view.isSelected = true
                                location = index
                            }
                            else
                                view.isSelected = false
                        }
                    }
                }
            }
        })


        if (activity != null) {
            val adapter = ImageSliderAdapter(activity!!.fragmentManager, images.toList())
            val handler = Handler()
            // Posting runs the assignment on a later pass of this thread's message queue instead
            // of during configureView itself.
            handler.post {
                pager.adapter = adapter
            }
        }

    }

    class ImageSliderAdapter(fm: FragmentManager, val images: List<Image>) : FragmentStatePagerAdapter(fm) {
        /**
         * Holds one fragment per position, so getItem returns the same instance for that position
         * for the adapter's whole life.
         */
        val fragment_holder = mutableMapOf<Int,ImageSliderFragment>()

        override fun getCount() = images.size

        override fun getItem(position: Int): ImageSliderFragment {
            var fragment = fragment_holder.get(position)

            if(fragment == null){
                fragment = ImageSliderFragment()
                fragment.let {
                    it.images = images
                    it.arguments = Bundle().apply {
                        // An out-of-range position falls back to the first image's path rather
                        // than failing on the index.
                        putString("image", if (position in 0..images.lastIndex) {
                            images[position].image
                        } else {
                            images.first().image
                        })
                        putInt("imageindex", position)
                        // The whole path list travels in the bundle so the fragment can open the
                        // full gallery from its arguments alone.
                        putStringArrayList("images", ArrayList(images.map { it.image }))
                    }
                }
                fragment_holder.put(position, fragment)
            }

            return fragment
        }
    }

    class ImageSliderFragment: Fragment() {
        var images: List<Image> = listOf()
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.image_slider_image_holder, container, false)

            val image = arguments.getString("image")
            val imageIndex = arguments.getInt("imageindex")

            val image_holder = view.findViewById<ImageHolder>(R.id.imageHolder)
            image_holder.setImage(image)
            // The click opens a gallery of every slider image, taken from the bundle's "images"
            // list rather than the images field.
            image_holder.setOnClickListener { clicked -> MediaServerUtil.openGallery(clicked.context, arguments.getStringArrayList("images")!!) }
            return view
        }
    }

    class Image(obj: JSONObject) {
        val image = obj.getStringWithDefault("image", "unknown")
        val thumbnail = obj.getStringWithDefault("image", "unknown")
        val title = obj.getStringWithDefault("title", "")
    }

}
