/*
 * Shows one Lottie animation page whose playback is started from outside through playAnim rather
 * than when the page appears.
 */
package com.av.adblocker.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.av.adblocker.R

/**
 * A simple [Fragment] subclass.
 */
class SecondAnimFragment : Fragment() {
    private lateinit var animationView: LottieAnimationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_second_anim, container, false)
        animationView = view.findViewById(R.id.animationView)

        return view
    }

    /**
     * Call this only after onCreateView has run, because reading the lateinit animationView before
     * then throws.
     */
    fun playAnim() {
        animationView.playAnimation()
    }

    companion object
}
