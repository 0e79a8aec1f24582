/*
 * Builds the settings screen and binds its controls to the "TellalPrefs" shared preferences that
 * TellalWorker also reads. Switches and the birthday field are filled from stored values first,
 * and then listeners write any change back with apply(). The theme toggle shows the current night
 * mode, and checking a button sets the app-wide default. The other views open web pages, show a
 * credits dialog or swap back to the announcement menu.
 */
package com.example.tellal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton

class SettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        val prefs = requireActivity().getSharedPreferences("TellalPrefs", Context.MODE_PRIVATE)

        // --- Bildirim Anahtarları ---
        val swAnnouncements = view.findViewById<SwitchCompat>(R.id.switch_notif_announcements)
        val swQuakes = view.findViewById<SwitchCompat>(R.id.switch_notif_quakes)

        // Missing keys default to true, the same default the worker uses, so notifications stay on
        // until the user switches them off.
        swAnnouncements.isChecked = prefs.getBoolean("notif_announcements", true)
        swQuakes.isChecked = prefs.getBoolean("notif_quakes", true)

        // The listeners are attached only after isChecked is set, so loading the stored values
        // does not write them straight back.
        swAnnouncements.setOnCheckedChangeListener { _, isChecked -> prefs.edit().putBoolean("notif_announcements", isChecked).apply() }
        swQuakes.setOnCheckedChangeListener { _, isChecked -> prefs.edit().putBoolean("notif_quakes", isChecked).apply() }

        // --- Tema Seçimi ---
        val toggleGroup = view.findViewById<MaterialButtonToggleGroup>(R.id.toggle_group_theme)
        // The selection comes from the night bit of the current configuration, not from a stored
        // preference; when the bit equals UI_MODE_NIGHT_YES, the dark button is checked.
        val currentNightMode = resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
        if (currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
            toggleGroup.check(R.id.btn_dark_theme)
        } else {
            toggleGroup.check(R.id.btn_light_theme)
        }

        // Registered after check() so the initial selection does not call setDefaultNightMode. The
        // toggle also reports the previously checked button with isChecked false, and those events
        // are ignored.
        toggleGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                if (checkedId == R.id.btn_light_theme) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                } else if (checkedId == R.id.btn_dark_theme) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
            }
        }

        // --- Doğum Günü Ayarı ---
        val etBirthday = view.findViewById<EditText>(R.id.et_birthday)
        val btnSaveProfile = view.findViewById<MaterialButton>(R.id.btn_save_profile)

        etBirthday.setText(prefs.getString("user_birthday", ""))

        btnSaveProfile.setOnClickListener {
            val date = etBirthday.text.toString().trim()
            // Only an empty string, which clears the birthday, or exactly 10 characters such as
            // "01.02.1990" is saved. Only the length is checked, not the contents. Any other
            // length is dropped silently, with no toast.
            if (date.isEmpty() || date.length == 10) {
                prefs.edit().putString("user_birthday", date).apply()
                Toast.makeText(context, "Kaydedildi!", Toast.LENGTH_SHORT).show()
            }
        }

        // --- Linkler ---
        view.findViewById<TextView>(R.id.tv_kvkk).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://appmaker.example/kvkk")))
        }

        view.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/gizlilik.html")))
        }

        view.findViewById<TextView>(R.id.btn_credits).setOnClickListener {
            CreditsDialogFragment().show(parentFragmentManager, "credits")
        }

        // The lookup is typed nullable, so a layout without this button skips the listener instead
        // of crashing.
        val btnBack = view.findViewById<FloatingActionButton?>(R.id.btn_back_home)
        btnBack?.setOnClickListener {
            // Adding the transaction to the back stack lets system back return to settings after
            // the menu fragment replaces it.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.fragment_container, AnnouncementMenuFragment())
                .addToBackStack(null)
                .commit()
        }

        return view
    }
}
