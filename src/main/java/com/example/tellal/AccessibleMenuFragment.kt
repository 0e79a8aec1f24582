/*
 * Builds the accessible-places menu. Tapping the disabled-parking card opens the announcements
 * list for "Engelli Park Alanları", and the back button swaps the main menu in again. Both paths
 * replace the fragment in fragment_container and push the change onto the back stack, so system
 * back returns to the screen before.
 */
package com.example.tellal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

class AccessibleMenuFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_accessible_menu, container, false)
        v.findViewById<CardView>(R.id.card_disabled_parking).setOnClickListener { openCategory("Engelli Park Alanları") }
        v.findViewById<FloatingActionButton>(R.id.btn_back_home)?.setOnClickListener { parentFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down).replace(R.id.fragment_container, AnnouncementMenuFragment()).addToBackStack(null).commit() }
        return v
    }
    private fun openCategory(cat: String) {
        val f = AnnouncementsFragment.newInstance(cat)
        // Four animations are given (enter, exit, popEnter, popExit), so going back also slides;
        // the back-home path sets only the first two.
        parentFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down).replace(R.id.fragment_container, f).addToBackStack(null).commit()
    }
}
