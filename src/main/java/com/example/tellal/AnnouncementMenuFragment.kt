/*
 * Shows the announcements menu. Each card either opens an AnnouncementsFragment for a named
 * category or swaps in a sub-menu fragment, both through the same animated, back-stacked replace
 * of fragment_container. Building the view also starts an asynchronous exchange-rate request,
 * whose callback writes a ticker string or a status message into tv_currency_ticker.
 */
package com.example.tellal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnnouncementMenuFragment : Fragment() {

    private val apiService = ApiService.create()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_announcement_menu, container, false)
        
        // Category cards pass a display label to AnnouncementsFragment.newInstance; the other
        // cards open their own menu fragments.
        view.findViewById<CardView>(R.id.card_municipality).setOnClickListener { openCategory("Belediye Duyuruları") }
        view.findViewById<CardView>(R.id.card_death).setOnClickListener { openCategory("Vefatlar") }
        view.findViewById<CardView>(R.id.card_health).setOnClickListener { loadSubMenu(HealthMenuFragment()) }
        view.findViewById<CardView>(R.id.card_places).setOnClickListener { loadSubMenu(PlacesMenuFragment()) }
        view.findViewById<CardView>(R.id.card_disaster).setOnClickListener { loadSubMenu(DisasterMenuFragment()) }
        
        // Engelli Dostu menüsü yönlendirmesi
        view.findViewById<CardView>(R.id.card_accessible).setOnClickListener { loadSubMenu(AccessibleMenuFragment()) }

        val tvTicker = view.findViewById<TextView>(R.id.tv_currency_ticker)
        // A TextView marquee only scrolls while the view is selected.
        tvTicker.isSelected = true
        fetchRates(tvTicker)

        view.findViewById<FloatingActionButton>(R.id.btn_exit_app).setOnClickListener {
            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity.
            activity?.finishAffinity()
        }

        return view
    }

    private fun fetchRates(textView: TextView) {
        // enqueue runs the request off the main thread. On Android, Retrofit delivers both
        // callbacks on the main thread, so the TextView can be updated directly.
        apiService.getExchangeRates().enqueue(object : Callback<List<ExchangeRate>> {
            override fun onResponse(
                call: Call<List<ExchangeRate>>,
                response: Response<List<ExchangeRate>>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    val rates = response.body()!!
                    val tickerText = buildString {
                        // Unit names are lower-cased before matching, and unknown units get the
                        // generic money emoji. For example, birim "Dolar" with fiyat 32,5 yields "
                        // 💵 DOLAR: 32,5 TL   ".
                        rates.forEach { rate ->
                            val emoji = when (rate.birim?.lowercase()) {
                                "dolar" -> "💵"
                                "euro" -> "💶"
                                "gram altin" -> "🟡"
                                "ceyrek altin" -> "📀"
                                "tam altin" -> "🏆"
                                else -> "💰"
                            }
                            append(" $emoji ${rate.birim?.uppercase()}: ${rate.fiyat} TL   ")
                        }
                        // The trailer is appended only when at least one rate exists, so an empty
                        // list leaves the ticker blank.
                        if (rates.isNotEmpty()) {
                            append(" |  Tellal Canlı Ekonomi Takibi  |   ")
                        }
                    }
                    textView.text = tickerText
                } else {
                    // Reached for non-2xx responses or a missing body.
                    textView.text = "Ekonomi verileri şuan güncelleniyor..."
                }
            }

            override fun onFailure(call: Call<List<ExchangeRate>>, t: Throwable) {
                // Covers network errors and responses that could not be converted.
                textView.text = "Bağlantı hatası: Kurlar alınamadı."
            }
        })
    }

    private fun openCategory(category: String) {
        val fragment = AnnouncementsFragment.newInstance(category)
        // Replaces the current screen and adds the transaction to the back stack, so Back returns
        // to this menu. The four animations are enter, exit, pop-enter and pop-exit.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    private fun loadSubMenu(fragment: Fragment) {
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
