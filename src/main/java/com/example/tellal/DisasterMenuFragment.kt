/*
 * Shows a disaster menu of three cards. Each card opens AnnouncementsFragment for a fixed category
 * string, puts it in fragment_container and adds it to the back stack. The floating button instead
 * replaces the screen with AnnouncementMenuFragment.
 */
package com.example.tellal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

class DisasterMenuFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_disaster_menu, container, false)

        view.findViewById<CardView>(R.id.card_assembly_areas).setOnClickListener {
            openCategory("Toplanma Alanları")
        }

        view.findViewById<CardView>(R.id.card_fault_lines).setOnClickListener {
            openCategory("Fay Hatları")
        }

        view.findViewById<CardView>(R.id.card_recent_earthquakes).setOnClickListener {
            openCategory("Yakındaki Depremler")
        }

        // The safe call tolerates a layout without the back button, while the three cards above
        // are looked up without one and must exist.
        view.findViewById<FloatingActionButton>(R.id.btn_back_home)?.setOnClickListener {
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.fragment_container, AnnouncementMenuFragment())
                .addToBackStack(null)
                .commit()
        }

        return view
    }

    /**
     * The category text is passed unchanged to AnnouncementsFragment.newInstance, so it must match
     * what that fragment expects.
     */
    private fun openCategory(category: String) {
        val fragment = AnnouncementsFragment.newInstance(category)
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
