package com.av.adblocker.ui.welcome

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.av.adblocker.R
import com.quavero.utilizr.GetText.L

/**
 * A simple [Fragment] subclass.
 * Use the [WelcomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WelcomeFragment : Fragment() {

    var myViewPager: ViewPager? = null
    private lateinit var pagerAdapter: FragmentPagerAdapter
    lateinit var fragments: List<Fragment>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pages are created once per onCreate; after a restore the manager still holds the
        // pages the pager shows, and those are kept. onPageSelected relies on index 1 being the
        // SecondAnimFragment.
        fragments = listOf(FirstAnimFragment(), SecondAnimFragment()).mapIndexed { position, page ->
            parentFragmentManager.findFragmentByTag("android:switcher:${R.id.my_viewPager}:$position") ?: page }
        pagerAdapter = object : FragmentPagerAdapter(parentFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size
            }

            // Called only when the manager holds no fragment for this position, and always hands
            // back the prebuilt instance.
            override fun getItem(position: Int): Fragment {
                return fragments.get(position)
            }

        }

        // Lets other components advance the pager by broadcasting GO_NEXT_ANIMATION locally.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(goNextAnimationReceiver, IntentFilter(GO_NEXT_ANIMATION));
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_welcome, container, false)
        view.findViewById<AppCompatTextView>(R.id.title).text = L.t("Block Ads in Samsung Internet and Yandex Browsers")
        view.findViewById<AppCompatTextView>(R.id.sub_title).text = L.t("Block ads and experience fast and ad-free browsing")
        view.findViewById<ImageView>(R.id.imageView3).setOnClickListener {
            it.isEnabled = false
            requireActivity().finish()
            it.isEnabled = true
        }
        view.findViewById<AppCompatButton>(R.id.next).apply {
            text = L.t("Next")
            setOnClickListener {
                it.isEnabled = false
                // context is the Button's here, since apply makes the Button the nearest receiver.
                LocalBroadcastManager.getInstance(context).sendBroadcast((Intent(GO_TO_SETUP)))
                it.isEnabled = true
            }
        }
        myViewPager = view.findViewById(R.id.my_viewPager)
        myViewPager?.run {
            adapter = pagerAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // The animation starts only on selecting page 1, not when the pager opens on
                    // page 0.
                    if (position == 1) (fragments[1] as SecondAnimFragment).playAnim()
                }

            })
        }
        return view
    }

    fun goNext() {
        myViewPager?.run {
            // ViewPager clamps the index to the last page, so on the last page nothing moves.
            // Before the view exists this does nothing.
            setCurrentItem(getCurrentItem() + 1)
        }
    }

    val goNextAnimationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Advances only when both context and intent are non-null.
            intent?.run { context?.run { goNext() } }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registered in onCreate; from here on, GO_NEXT_ANIMATION broadcasts no longer reach this
        // fragment.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(goNextAnimationReceiver)
    }

    companion object {
        /**
         * Senders and receivers must share these constants, because the action strings are matched
         * exactly.
         */
        const val GO_NEXT_ANIMATION = "go_next_animation";
        const val GO_TO_SETUP = "got_to_setup";
        const val PROCEED_TO_APP = "proceed_to_app"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment WelcomeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WelcomeFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }
}
