package com.av.adblocker.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.av.adblocker.R

/**
 * First page of the welcome pager. Its animation starts by itself (lottie_autoPlay in the layout),
 * so unlike [SecondAnimFragment] it needs no playAnim.
 */
class FirstAnimFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first_anim, container, false)
    }
}
