/*
 * Builds a three-tile dashboard carousel in a ViewPager2 with a linked TabLayout indicator, and
 * picks the first tile by whether ad blocking is on. setupForGivenScenario builds the tile list
 * and hands it to a nested RecyclerView adapter, whose view holders render HTML-styled text and
 * card colours. Taps on the second and third tiles go to navigation actions. While blocking is on,
 * a main-thread coroutine moves the pager on every five seconds, restarting and stopping as the
 * pager attaches to and detaches from a window. The pager, the running job and the attach listener
 * are shared state that each setup call replaces.
 */
package com.av.adblocker.ui.dashboard

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.av.adblocker.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.quavero.utilizr.GetText.L
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NotificationCarousal {

    /**
     * Set by setupForGivenScenario and read by the click listener and handleAutoSlide, so neither
     * may run before setup.
     */
    private lateinit var handleToViewPager: ViewPager2

    private var autoSlideJob: Job? = null

    private var autoSlideAttachListener: View.OnAttachStateChangeListener? = null

    fun setupForGivenScenario(adBlockingIsOn: Boolean, context: Context, viewPager: ViewPager2, tabLayout: TabLayout) {
        // Detaches the previous listener from the old pager before the field is replaced. On the
        // first call the listener is null, so the pager, which is not yet set, is never read.
        autoSlideAttachListener?.let { handleToViewPager.removeOnAttachStateChangeListener(it) }
        autoSlideAttachListener = null
        handleToViewPager = viewPager
        val adapter = NotificationCarousalPagerAdapter()

        adapter.setOnItemClickListener(object :
            NotificationCarousalPagerAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                // Positions follow the order from getCorrectTilesForCarousal: 1 is the desktop
                // tile and 2 the YouTube tile, while tapping the status tile at 0 does nothing.
                if (position == 1){
                    handleToViewPager.findNavController().navigate(R.id.action_navigation_dashboard_to_navigation_desktop)
                }else if (position == 2){
                    handleToViewPager.findNavController().navigate(R.id.action_navigation_dashboard_to_blockYouTubeAdsInstructionsFragment)
                }
            }
        })
        // Must be assigned before the adapter is attached, because data is lateinit and bind reads
        // it.
        adapter.data = getCorrectTilesForCarousal(adBlockingIsOn, context)
        handleToViewPager.adapter = adapter
        // Every tab shows the position indicator icon
        TabLayoutMediator(tabLayout, handleToViewPager) { tab, _ ->
            tab.icon = AppCompatResources.getDrawable(context, R.drawable.active_carousal_position_indicator)
        }.attach()

        // Dispatchers.Main keeps every pager update from the slider on the UI thread.
        val scope = CoroutineScope(Job() + Dispatchers.Main)

        // Stops any slider from an earlier setup before deciding whether to start a new one, so
        // switching blocking off also stops the sliding.
        autoSlideJob?.cancel()
        if (adBlockingIsOn) {
            autoSlideJob = scope.launch(CoroutineName("CarousalCoroutine")) {
                handleAutoSlide()
            }
            // The slider only runs while the pager is attached to a window.
            autoSlideAttachListener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Cancelling first keeps repeated attach events from leaving two sliders
                    // changing the same pager.
                    autoSlideJob?.cancel()
                    autoSlideJob = scope.launch(CoroutineName("CarousalCoroutine")) {
                        handleAutoSlide()
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    autoSlideJob?.cancel()
                }
            }.also { handleToViewPager.addOnAttachStateChangeListener(it) }
        } else {
            // With blocking off there is no sliding, and the pager rests on the status tile
            // showing OFF.
            handleToViewPager.setCurrentItem(0)
        }


    }

    // Moves to the next page every 5 seconds, wrapping back to the first page after the last one
    private suspend fun handleAutoSlide() {
        // The first wait lets the current tile stay visible for five seconds before any move.
        delay(5000)
        while (true) {
            val nextItem = handleToViewPager.currentItem + 1
            // Index 2 is the last of the three tiles. From 2, next is 3, which is greater than 2,
            // so it jumps to 0 without animation; from 0, next is 1, and the pager scrolls there
            // with animation.
            if (nextItem > 2) {
                handleToViewPager.setCurrentItem(0, false)
            } else {
                handleToViewPager.setCurrentItem(nextItem, true)
            }
            delay(5000)
        }
    }

    /**
     * Always returns three tiles in a fixed order (status, desktop, YouTube), matching the
     * adapter's item count and the click positions. Titles carry HTML tags that bind renders, and
     * all text passes through L.t.
     */
    private fun getCorrectTilesForCarousal(adBlockingIsOn: Boolean, context: Context): List<CarousalData> {
        val carousalItem01 = if (adBlockingIsOn) {
            CarousalData(
                icon =  AppCompatResources.getDrawable(
                    context,
                    R.drawable.green_tick_and_circle_carousal_icon
                ),
                L.t("<b>Adblocking is <font color='#0BC86D'>ON</font></b>"),
                L.t("You’re now blocking ads in web browsers on this device"),
                R.color.colorVeryLightGreen,
                R.color.colorLightGreen
            )
        } else {
            CarousalData(
                icon = AppCompatResources.getDrawable(
                    context,
                    R.drawable.red_cross_carousal_icon
                ),
                L.t("<b>Adblocking is <font color='#E63748'>OFF</font></b>"),
                L.t("You’re not blocking ads in web browsers on this device"),
                R.color.colorLightRedVariant1,
                R.color.colorRedVariant1
            )
        }
        val carousalItem02 = CarousalData(
            icon = AppCompatResources.getDrawable(
                context,
                R.drawable.cross_in_red_shield_carousal_icon
            ),
            L.t("<b>Total Adblock Desktop</b>"),
            L.t("Block ads on your desktop device too"),
            R.color.white,
            R.color.colorWhiteVariant1
        )
        val carousalItem03 = CarousalData(
            icon = AppCompatResources.getDrawable(
                context,
                R.drawable.youtube_carousal_icon
            ),
            L.t("<b>Block YouTube Ads</b>"),
            L.t("Tap here to block in-video ads on YouTube"),
            R.color.white,
            R.color.colorWhiteVariant1
        )
        return listOf(carousalItem01, carousalItem02, carousalItem03)
    }


    class NotificationCarousalPagerAdapter :
        RecyclerView.Adapter<NotificationCarousalPagerAdapter.CarousalViewHolder>() {

        /**
         * Captured from the first parent seen in onCreateViewHolder and reused by bind to resolve
         * colour resources.
         */
        private lateinit var contextToUse: Context

        lateinit var data: List<CarousalData>

        /**
         * A tap that arrives before setOnItemClickListener has run would read this while it is
         * unset.
         */
        private lateinit var clickListener: OnItemClickListener

        interface OnItemClickListener {
            fun onItemClick(itemView: View, position: Int)
        }

        fun setOnItemClickListener(listener: OnItemClickListener) {
            clickListener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarousalViewHolder {
            if (!this::contextToUse.isInitialized)
                contextToUse = parent.context
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.notification_carousal_item, parent, false
            )
            return CarousalViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: CarousalViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int {
            // Fixed at 3 rather than data.size, so data must hold at least three entries or bind
            // indexes past its end.
            return 3
        }

        inner class CarousalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val carousalCardView: MaterialCardView = itemView.findViewById(R.id.carousalCardView)

            private val carousalIcon: AppCompatImageView = itemView.findViewById(R.id.carousalIconImageView)

            private val carousalTitle: AppCompatTextView = itemView.findViewById(R.id.carousalTitleTextView)

            private val carousalDescription: AppCompatTextView = itemView.findViewById(R.id.carousalDescriptionTextView)

            init {
                itemView.setOnClickListener {
                    // The position is NO_POSITION while the holder is not tied to an adapter item,
                    // and such taps are ignored.
                    val position = absoluteAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(itemView, position)
                    }
                }
            }

            internal fun bind(position: Int) {
                carousalIcon.setImageDrawable(data[position].icon)

                // FROM_HTML_MODE_LEGACY turns the bold and font-colour tags into spans, and
                // SPANNABLE keeps those spans on the TextView.
                carousalTitle.setText(HtmlCompat.fromHtml(data[position].title, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                carousalDescription.setText(HtmlCompat.fromHtml(data[position].description, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)

                // The colour fields hold resource IDs, which ContextCompat.getColor resolves to
                // ARGB values for the current theme.
                carousalCardView.setCardBackgroundColor(ContextCompat.getColor(contextToUse, data[position].backgroundColour))
                carousalCardView.setStrokeColor(ContextCompat.getColor(contextToUse, data[position].outlineColor))
            }
        }
    }

    /**
     * Content for one tile. backgroundColour and outlineColor are colour resource IDs, not colour
     * values.
     */
    data class CarousalData(
        var icon: Drawable?,
        var title: String,
        var description: String,
        var backgroundColour: Int,
        var outlineColor: Int,
    )


}
