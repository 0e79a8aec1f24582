/*
 * Shows one category of local listings in a RecyclerView, chosen by the category string passed
 * through newInstance. onCreateView finds the views and then calls startFetching, which sends the
 * category to a Retrofit call, a built-in list or a fixed message. Every path ends in updateUi or
 * handleFailure, which share the nullable view fields to switch between the list and the error
 * layout. showLoading and hideLoading wrap the network paths, and the retry button runs the same
 * routing again for the same category.
 */
package com.example.tellal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnnouncementsFragment : Fragment() {

    /**
     * Each fragment instance gets its own service, and create() builds a new HTTP client on every
     * call.
     */
    private val apiService = ApiService.create()
    /**
     * Set in onCreateView before any fetch starts, then replaced by updateUi for each non-empty
     * list.
     */
    private lateinit var adapter: AnnouncementAdapter
    
    // UI Properties
    private var progressBar: ProgressBar? = null
    /**
     * These views stay null until onCreateView finds them, and every use goes through ?. so a
     * missing id turns that step into a no-op.
     */
    private var errorLayout: LinearLayout? = null
    private var tvErrorMsg: TextView? = null
    private var btnRetry: Button? = null
    private var recyclerView: RecyclerView? = null

    companion object {
        /**
         * Key under which newInstance stores the category and onCreateView reads it back.
         */
        private const val ARG_CATEGORY = "category"
        fun newInstance(category: String) = AnnouncementsFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY, category) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_announcements, container, false)
        // A missing argument falls back to "Duyurular", which matches no branch in startFetching,
        // so the else branch shows the empty error layout.
        val category = arguments?.getString(ARG_CATEGORY) ?: "Duyurular"
        
        // The category is appended to a fixed prefix, e.g. "Parklar" gives "Ceyhan Parklar".
        view.findViewById<TextView>(R.id.tv_title_header)?.text = "Ceyhan $category"
        
        progressBar = view.findViewById(R.id.loading_progress)
        errorLayout = view.findViewById(R.id.error_layout)
        tvErrorMsg = view.findViewById(R.id.tv_error_msg)
        btnRetry = view.findViewById(R.id.btn_retry)
        recyclerView = view.findViewById(R.id.rv_announcements)
        
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // Starts empty so the RecyclerView has an adapter before data arrives; updateUi installs a
        // new adapter instead of updating this one.
        adapter = AnnouncementAdapter(emptyList())
        recyclerView?.adapter = adapter

        view.findViewById<FloatingActionButton>(R.id.btn_back_home)?.setOnClickListener {
            // Replaces the whole container with the menu fragment and adds the transaction to the
            // back stack, so system back returns to this screen.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.fragment_container, AnnouncementMenuFragment())
                .addToBackStack(null)
                .commit()
        }

        // The retry listener captures this category, so it always reruns the same branch.
        btnRetry?.setOnClickListener { startFetching(category) }
        // The first load starts before the view is returned, so the spinner is showing when the
        // view first appears.
        startFetching(category)
        return view
    }

    private fun startFetching(category: String) {
        // Matching is exact string equality, and several labels share a branch, e.g. "Yerler" and
        // "Restoranlar" both call getRestaurants. Only the restaurant, pharmacy, death,
        // announcement and earthquake branches use the network; the rest build their data in place
        // and update the views at once.
        when (category) {
            "Restoranlar", "Yerler" -> fetchFromApi(apiService.getRestaurants(), "Restoranlar")
            "Kan İhtiyacı" -> showBloodNeeds()
            "Nöbetçi Eczaneler" -> fetchFromApi(apiService.getPharmacies(), "Eczaneler")
            "Vefatlar" -> fetchFromApi(apiService.getDeaths(), "Vefatlar")
            "Yakındaki Depremler" -> fetchNearbyEarthquakes()
            "Etkinlikler" -> showEvents()
            "Belediye Duyuruları", "Belediye" -> fetchFromApi(apiService.getAnnouncements(), "Duyurular")
            "Konaklama" -> showAccommodations()
            "Parklar" -> showParks()                  
            "Petrol" -> showPetrolStations()
            "Engelli Park Alanları" -> showDisabledParking() 
            "Toplanma Alanları" -> showToplanmaAlanlari()
            "Sağlık Ocağı ve Hastaneler" -> showHealthCenters() 
            else -> updateUi(emptyList())
        }
    }

    /**
     * Retrofit delivers these callbacks on the Android main thread, so the views can be changed
     * directly inside them.
     */
    private fun fetchFromApi(call: Call<List<Announcement>>, categoryName: String) {
        showLoading()
        call.enqueue(object : Callback<List<Announcement>> {
            override fun onResponse(call: Call<List<Announcement>>, response: Response<List<Announcement>>) {
                // showLoading hid both the list and the error layout, so updateUi or handleFailure
                // must follow for anything to become visible again.
                hideLoading()
                // A 2xx with a null body becomes an empty list and shows the error layout without
                // new text; a non-2xx such as 503 shows "Hata: 503".
                if (response.isSuccessful) updateUi(response.body() ?: emptyList()) 
                else handleFailure(null, categoryName, "Hata: ${response.code()}")
            }
            override fun onFailure(call: Call<List<Announcement>>, t: Throwable) {
                // Transport errors such as timeouts pass no custom text, so the default connection
                // message is shown.
                hideLoading(); handleFailure(t, categoryName)
            }
        })
    }

    private fun fetchNearbyEarthquakes() {
        showLoading()
        // Earthquakes use their own model, so they need a separate callback and a mapping step
        // before display.
        apiService.getEarthquakes().enqueue(object : Callback<List<Earthquake>> {
            override fun onResponse(call: Call<List<Earthquake>>, response: Response<List<Earthquake>>) {
                hideLoading()
                if (response.isSuccessful) {
                    // Each quake becomes an Announcement by argument position: buyukluk 4.1 with
                    // yer "X" gives the first argument "M 4.1 - X", and the fourth argument takes
                    // tamTarih, falling back to tarih when it is null.
                    val quakes = response.body() ?: emptyList()
                    
                    // Deprem verisini ortak Announcement modeline çeviriyoruz
                    val mappedList = quakes.map { q ->
                        Announcement(
                            "M ${q.buyukluk} - ${q.yer}",
                            q.link,
                            "Saat: ${q.saat}",
                            q.tamTarih ?: q.tarih
                        )
                    }
                    // An empty quake list shows the error layout like any other empty result.
                    updateUi(mappedList)
                } else {
                    // Non-2xx replies show the status code, e.g. "Hata: 404".
                    handleFailure(null, "Deprem", "Hata: ${response.code()}")
                }
            }
            override fun onFailure(call: Call<List<Earthquake>>, t: Throwable) { 
                hideLoading(); handleFailure(t, "Deprem") 
            }
        })
    }

    /**
     * The order matters: updateUi(emptyList()) switches to the error layout, handleFailure then
     * sets the fixed message, and the retry button is hidden because no request is made. No code
     * shown here makes it visible again.
     */
    private fun showBloodNeeds() { updateUi(emptyList()); handleFailure(null, "Kan İhtiyacı", "Şu anda kan ihtiyacı bildirilmemiştir."); btnRetry?.visibility = View.GONE }
    /**
     * Same sequence as showBloodNeeds, with its own message.
     */
    private fun showEvents() { updateUi(emptyList()); handleFailure(null, "Etkinlikler", "Şu anda Ceyhan'da bildirilen etkinlik bulunamamıştır."); btnRetry?.visibility = View.GONE }

  private fun showToplanmaAlanlari() {
    // A fixed list. Parameters left out take Announcement's defaults; these entries set date but
    // no rating.
    val data = listOf(
        Announcement(
            title = "CEYHAN ŞEHİR STADI",
            content = "Altıocak Mh.",
            date = "AKTİF",
            googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Sehir+Stadi"
        ),
        Announcement(
            title = "AYŞE MALAZ PARKI",
            content = "Şahin Özbilen Mh.",
            date = "AKTİF",
            googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ayse+Malaz+Parki"
        )
    )
    // The list is never empty, so this always shows the RecyclerView.
    updateUi(data)
}
    private fun showHealthCenters() {
        // These entries leave out date and rating and keep only the title, address text and map
        // search link.
        val data = listOf(
            Announcement(title = "Ceyhan Devlet Hastanesi", content = "Cumhuriyet Mah, Prof. Dr. Kemal Dal Cd. No:87", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Devlet+Hastanesi"),
            Announcement(title = "Özel Çınar Hastanesi", content = "Ebülfeyz Elçibey Cd. No:64. 24 saat hizmet.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ozel+Cinar+Hastanesi+Ceyhan"),
            Announcement(title = "Altıocak Aile Sağlığı Merkezi", content = "İnönü Mah, Ceyhan Sanayi Sitesi 383. Sk. No:23", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Altiocak+ASM"),
            Announcement(title = "Fevziye Özçelik Aile Sağlığı Merkezi", content = "Namık Kemal Mah, 37. Sk.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Fevziye+Ozcelik+ASM"),
            Announcement(title = "Muradiye Aile Sağlığı Merkezi", content = "Modernevler Mah, Lale Sk. No:23", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Muradiye+ASM"),
            Announcement(title = "Ceyhan 3 Nolu Aile Sağlığı Merkezi", content = "Cumhuriyet Mah, Ebülfeyz Elçibey Cd.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+3+Nolu+ASM")
        )
        updateUi(data)
    }

    private fun showParks() {
        // Ratings are passed as strings, not numbers.
        val data = listOf(
            Announcement(title = "Murat Göğebakan Parkı", content = "Cumhuriyet Mah.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Murat+Gogebakan+Parki+Ceyhan", rating = "4.8"),
            Announcement(title = "Atatürk Parkı", content = "Şehir Merkezi", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ataturk+Parki+Ceyhan", rating = "4.5"),
            Announcement(title = "Türkiye-Azerbaycan Kardeşlik Parkı", content = "Burhaniye, 104. Sk. No:9", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Turkiye+Azerbaycan+Kardeslik+Parki+Ceyhan", rating = "4.7"),
            Announcement(title = "Koşu Yolu ve Parkı", content = "Mithat Paşa, 124 Sk. No:46", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Kosu+Yolu+ve+Parki+Ceyhan", rating = "4.5"),
            Announcement(title = "Ebenin Parkı", content = "Mithat Paşa, Adnan Menderes Blv.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ebenin+Parki+Ceyhan", rating = "4.3")
        )
        updateUi(data)
    }

    private fun showAccommodations() {
        // Same pattern as showParks, with a rating on every entry.
        val data = listOf(
            Announcement(title = "Ceyhan Öğretmen Evi", content = "Atatürk Caddesi üzerinde.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Ogretmen+Evi", rating = "4.4"),
            Announcement(title = "Otel Ceyhan", content = "Zübeyde Hanım Mah. Köklü ve merkezi.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Otel+Ceyhan", rating = "4.2"),
            Announcement(title = "SeptaPark Otel", content = "İlçe merkezinde modern ve konforlu.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=SeptaPark+Otel+Ceyhan", rating = "4.5"),
            Announcement(title = "Küçük Aile Pansiyonu (Havuzlu)", content = "Mütevazı ve aile ortamı.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Kucuk+Aile+Pansiyonu+Ceyhan", rating = "4.0"),
            Announcement(title = "Çukurova Tius Otel", content = "3 yıldızlı konforlu konaklama.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Cukurova+Tius+Otel", rating = "4.3"),
            Announcement(title = "Çetinel Otel", content = "4 yıldızlı, havuzlu ve restoranlı.", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Cetinel+Otel+Ceyhan", rating = "4.6")
        )
        updateUi(data)
    }

    private fun showPetrolStations() {
        // Same pattern as showParks.
        val data = listOf(
            Announcement(title = "Opet - Öztürk Petrol", content = "Altıocak, İnönü Blv. No:346", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Opet+Ozturk+Petrol+Ceyhan", rating = "4.5"),
            Announcement(title = "Shell", content = "Namık Kemal, Şehitler Blv No:34", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Shell+Ceyhan+Namik+Kemal", rating = "4.6"),
            Announcement(title = "Petrol Ofisi", content = "İnönü, Sanayi Cd. No:1", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=PO+Ceyhan+Inonu", rating = "4.3"),
            Announcement(title = "Türkiye Petrolleri", content = "Muradiye Mah. Ofis Sok. No:110", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=TP+Ceyhan+Muradiye", rating = "4.2"),
            Announcement(title = "GO - Adana Ceyhan", content = "Namık Kemal, Orhan Ekinci Blv. No:42", googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=GO+Ceyhan+Namik+Kemal", rating = "4.1")
        )
        updateUi(data)
    }

    private fun showDisabledParking() {
        // Only title, content and map link are given.
        val data = listOf(
            Announcement(
                title = "Belediye Engelli Parkı", 
                content = "Belediye Yanı", 
                googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Belediyesi+Engelli+Parki"
            ),
            Announcement(
                title = "Hastane Engelli Parkı", 
                content = "Devlet Hastanesi Girişi", 
                googleMapsUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Devlet+Hastanesi+Engelli+Parki"
            )
        )
        updateUi(data)
    }

    /**
     * This method never sets the message text, so an empty list shows whatever tvErrorMsg last
     * held. It also leaves the progress bar alone, so the network callbacks call hideLoading
     * themselves.
     */
    private fun updateUi(list: List<Announcement>) {
        if (list.isEmpty()) {
            recyclerView?.visibility = View.GONE
            errorLayout?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            errorLayout?.visibility = View.GONE
            // A new adapter for each non-empty result replaces the old list as a whole.
            adapter = AnnouncementAdapter(list)
            recyclerView?.adapter = adapter
        }
    }

    /**
     * Apart from the visibility switch, only the message text changes: customMsg when one is
     * given, otherwise the default connection text.
     */
    private fun handleFailure(t: Throwable?, category: String, customMsg: String? = null) {
        val errorMsg = customMsg ?: "Bağlantı Başarısız: Sunucuya ulaşılamıyor."
        recyclerView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
        tvErrorMsg?.text = errorMsg
    }

    /**
     * Hides both the error layout and the list, so only the spinner is visible during a request.
     */
    private fun showLoading() { progressBar?.visibility = View.VISIBLE; errorLayout?.visibility = View.GONE; recyclerView?.visibility = View.GONE }
    /**
     * Only hides the spinner; the caller decides what becomes visible next.
     */
    private fun hideLoading() { progressBar?.visibility = View.GONE }
}
