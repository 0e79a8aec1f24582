/*
 * Shows a menu of three health cards and turns each tap into an AnnouncementsFragment, built by
 * newInstance with a fixed Turkish category title, that replaces the content of fragment_container
 * in the parent fragment manager. Every transition is added to the back stack, so Back returns to
 * this menu.
 */
package com.example.tellal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

class HealthMenuFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_health_menu, container, false)
        // The three card views must exist in the layout because, unlike the back button, they are
        // not null-checked.
        v.findViewById<CardView>(R.id.card_pharmacy).setOnClickListener { openCategory("Nöbetçi Eczaneler") }
        v.findViewById<CardView>(R.id.card_health_center).setOnClickListener { openCategory("Sağlık Ocağı ve Hastaneler") }
        v.findViewById<CardView>(R.id.card_blood).setOnClickListener { openCategory("Kan İhtiyacı") }
        // The back button is optional in the layout. It pushes a fresh AnnouncementMenuFragment
        // onto the back stack instead of popping, and it sets only enter and exit animations, so
        // popping it plays none.
        v.findViewById<FloatingActionButton>(R.id.btn_back_home)?.setOnClickListener { parentFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down).replace(R.id.fragment_container, AnnouncementMenuFragment()).addToBackStack(null).commit() }
        return v
    }
    /**
     * The category string is the only thing that varies between the three cards. Both animation
     * pairs are set, so the same slide plays when the category screen is popped.
     */
    private fun openCategory(cat: String) {
        val f = AnnouncementsFragment.newInstance(cat)
        parentFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down).replace(R.id.fragment_container, f).addToBackStack(null).commit()
    }
}
