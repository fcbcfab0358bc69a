/*
 * Builds the container home page: a search bar that opens a separate search activity, an avatar
 * menu that appears only while a container token exists, and a two-column grid of apps loaded as
 * favourites. onCreateView wires the views and starts reloadFavList, which asks ContainerAppData
 * for favourites. On success it hides the loading text, stops the refresh spinner, diffs the apps
 * into EventAdapter and redraws the avatar. On failure it shows an indefinite snackbar whose retry
 * action, like pull-to-refresh, runs the same reload. performAutoLogin runs last and may start a
 * login from intent extras.
 */
package nl.brileto.designtest.loginfragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EventInsightContainerSearchActivity
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ContainerAppData

class EventInsightContainerFragment : BaseLoginFragment() {
    /**
     * Set to the freshly inflated page on every onCreateView call.
     */
    var root_view: View? = null

    override fun onCreateView(inflater: android.view.LayoutInflater?, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        val layout = inflater!!.inflate(R.layout.ei_container_page, null)
        root_view = layout
        layout.setBackgroundColor(Color.WHITE)
        layout.setPadding(0, getStatusBarHeight(), 0, 0)

        layout.findViewById<ImageHolder>(R.id.search_icon)
                .setIcon("md-search", 16, AppColor.black())
        // The whole rounded holder takes the tap, so the search text is only a label here and
        // typing happens in the search activity.
        layout.findViewById<ConstraintLayout>(R.id.search_holder_constraint).setOnClickListener {
            val i = Intent(activity, EventInsightContainerSearchActivity::class.java)
            startActivity(i)
        }
        // Search text
        val text = layout.findViewById<TextView>(R.id.search_text)
        text.typeface = Typeface.DEFAULT

        // With a token the avatar appears at once, showing the placeholder because the empty
        // FavouriteRequest has a blank image; a successful load calls rightTopLogoutSystem again
        // with the real image.
        if(SessionManager.getInstance().hasContainerToken()){
            // The user is logged in successfully
            // So we will show the login button
            rightTopLogoutSystem(layout, ContainerAppData.FavouriteRequest(emptyList(), "",""))
        }

        val manager = ContainerAppData.instance
        val recyclerViewLayoutManager = GridLayoutManager(activity, 2)
        layout.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = recyclerViewLayoutManager
        // A tapped grid cell hands its App to ContainerAppData.openApp together with the hosting
        // activity.
        val adapter = EventAdapter({it ->
            ContainerAppData.openApp(activity, it)
        })
        layout.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // LENGTH_INDEFINITE keeps the error visible until retry is pressed; retry dismisses it and
        // reloads, and a second failure shows the same snackbar again with new text.
        val mySnackBar = Snackbar.make(layout.findViewById<CoordinatorLayout>(R.id.coordinator),
                R.string.app_error_no_connection, Snackbar.LENGTH_INDEFINITE)
        mySnackBar.setAction(R.string.app_error_login_retry, {
            mySnackBar.dismiss()
            reloadFavList(manager, layout, adapter, mySnackBar)
        })

        // The first load starts as the view is created; the loading TextView stays visible until
        // either callback hides it.
        reloadFavList(manager, layout, adapter, mySnackBar)
        layout.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isEnabled = true
        layout.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener({
            reloadFavList(manager, layout, adapter, mySnackBar)
        })



        // API 22 and above get a borderless white rounded background, while API 21 and below also
        // get a black stroke of width 1.
        if (Build.VERSION.SDK_INT > 21) {
            layout.findViewById<ConstraintLayout>(R.id.search_holder_constraint).setRoundedBackground(AppColor.white(), null, 0, 20f)
        } else {
            layout.findViewById<ConstraintLayout>(R.id.search_holder_constraint).setRoundedBackground(AppColor.white(), AppColor.black(), 1, 20f)
        }
        // Runs after all views are wired, so an auto-login cannot reach a half-built page.
        performAutoLogin()
        return layout
    }


    /**
     * Shows the avatar holder only while a container token exists, using favInfo.image or the
     * placeholder when that image is blank (empty or whitespace only); errorFallback is set before
     * loading so a failed download also ends on the placeholder. It is called at creation and
     * after each successful reload, so it has to work both on first use and on repeat calls.
     */
    internal fun rightTopLogoutSystem(it: View, favInfo: ContainerAppData.FavouriteRequest) {
        it.findViewById<ImageHolder>(R.id.userlogin).errorFallback = R.drawable.placeholder

        if(SessionManager.getInstance().hasContainerToken()){
            it.findViewById<RelativeLayout>(R.id.userlogin_holder).visibility = View.VISIBLE
            // The user is logged in successfully

            it.findViewById<ImageHolder>(R.id.userlogin).errorFallback = R.drawable.placeholder

            if (favInfo.image.isBlank()) {
                it.findViewById<ImageHolder>(R.id.userlogin).setImageResource(R.drawable.placeholder)
            } else {
                it.findViewById<ImageHolder>(R.id.userlogin).setImage(favInfo.image)
            }
            // If the user taps on the image, a popup is shown with the options
            it.findViewById<ImageHolder>(R.id.userlogin).setOnClickListener(RightTopLogoutListener(this, it))
        } else {
            // The user is not logged in
            it.findViewById<RelativeLayout>(R.id.userlogin_holder).visibility = View.GONE
        }
    }





    /**
     * Both callbacks move their work onto the view's UI queue with layout.post before they touch
     * any view, so ContainerAppData may call them from any thread. Each path clears isRefreshing
     * so a pull-to-refresh spinner never stays on.
     */
    private fun reloadFavList(dataSource: ContainerAppData, layout: View, adapter: EventAdapter, snack: Snackbar) {
        dataSource.getFavourites(object : ContainerAppData.Result<ContainerAppData.FavouriteRequest> {
            override fun success(done: ContainerAppData.FavouriteRequest) {
                layout.post {
                    layout.findViewById<TextView>(R.id.loading).visibility = View.GONE
                    AlmaLog.d("" + done)
                    // The adapter update waits one more pass of the queue through the
                    // RecyclerView's own post.
                    layout.findViewById<RecyclerView>(R.id.recycler_view).post {
                        layout.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
                        // The data source should already be updated
                        adapter.update(done.apps)

                        // Redraws the avatar from the response, for example to replace the
                        // placeholder with done.image.
                        rightTopLogoutSystem(layout, done)
                    }
                }
            }
            override fun fail(error: Throwable) {


                // Basically data does not get reloaded,
                //  So we have to tell this to the end user
                // If the user recovers the connection,
                // we should be able to reload the data
                layout.post {
                    layout.findViewById<TextView>(R.id.loading).visibility = View.GONE
                    AlmaLog.e(error)
                    snack.setText(
                            if(activity != null) AlmaLog.humanError(activity as Context, error) else "Unknown error " + error)
                    snack.show()
                    layout.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
                }
            }
        })
    }


    /**
     * Acts only when the intent carries "debug_autologin". Every such intent clears the current
     * session first, even for "disable" or an unknown value, which then leave the user logged out.
     * "user" logs in through the REST client with debug_user and debug_pass, and "guest" uses the
     * guest-only login.
     */
    override fun performAutoLogin() {
        if(intent.hasExtra("debug_autologin")) {
            SessionManager.getInstance().forgetSession()

            val type = intent.getStringExtra("debug_autologin")
            if(type == "user") {
                RestClient.getDefaultConnection().loginWithCredentials(intent.getStringExtra("debug_user"),
                        intent.getStringExtra("debug_pass"),
                        defaultRestResponseCallback(R.string.app_login_busy_normal))
            } else if(type == "guest") {
                loginGuestOnlyApp()
            } else if(type == "disable") {
                // Nothing happens for this value
            } else {
                // Do nothing
            }
        }
    }



    /**
     * Holds the current app list in apps and replaces it only through update, so item-level
     * animations follow DiffUtil results.
     */
    class EventAdapter(private val openAppCallback : (ContainerAppData.App) -> Unit) : RecyclerView.Adapter<EventAdapter.ViewHolder>() {
        var apps = emptyList<ContainerAppData.App>()
        override fun getItemCount(): Int {
            return apps.size
        }

        /**
         * The constructor takes the new list first and the old list second, and update passes them
         * in that order. Items match by uniqueName, and contents match through equals on the whole
         * App.
         */
        class EventDiffCallback(internal var newLessonItems: List<ContainerAppData.App>, internal var oldLessonItems: List<ContainerAppData.App>) : DiffUtil.Callback() {

            override fun getOldListSize(): Int {
                return oldLessonItems.size
            }

            override fun getNewListSize(): Int {
                return newLessonItems.size
            }


            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldLessonItems[oldItemPosition].uniqueName == newLessonItems[newItemPosition].uniqueName
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldLessonItems[oldItemPosition] == newLessonItems[newItemPosition]
            }
        }

        /**
         * The click listener captures this bind's App, so a recycled cell opens whatever it was
         * last bound to.
         */
        override fun onBindViewHolder(holder: ViewHolder, listPosition: Int) {
            val view = holder.itemView
            val content = apps[listPosition]

            view.findViewById<ImageHolder>(R.id.item_image).setImage(content.startScreenImage)
            view.findViewById<TextView>(R.id.item_title).text = content.name
            view.findViewById<TextView>(R.id.item_subtitle).text = content.date
            view.setRipple(AppColor.white(), AppColor.classi_blue)
            view.setOnClickListener {
                openAppCallback(content)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.ei_container_event_item, parent, false)
            return ViewHolder(v)
        }

        /**
         * Diffs the stored list against storobj, dispatches the notifications, then stores
         * storobj. For example, old [A, B] and new [B, C] by uniqueName give a removal of A and an
         * insertion of C; B is kept and gets a change only if equals reports a difference.
         */
        fun update(storobj: List<ContainerAppData.App>) {
            val diffCallback = EventDiffCallback(storobj, apps)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(this)
            apps = storobj
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
