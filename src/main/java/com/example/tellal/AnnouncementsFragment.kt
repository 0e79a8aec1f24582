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

    private val apiService = ApiService.create()
    private lateinit var adapter: AnnouncementAdapter
    
    // UI Properties
    private var progressBar: ProgressBar? = null
    private var errorLayout: LinearLayout? = null
    private var tvErrorMsg: TextView? = null
    private var btnRetry: Button? = null
    private var recyclerView: RecyclerView? = null

    companion object {
        private const val ARG_CATEGORY = "category"
        fun newInstance(category: String) = AnnouncementsFragment().apply {
            arguments = Bundle().apply { putString(ARG_CATEGORY, category) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_announcements, container, false)
        val category = arguments?.getString(ARG_CATEGORY) ?: "Duyurular"
        
        view.findViewById<TextView>(R.id.tv_title_header)?.text = "Ceyhan $category"
        
        progressBar = view.findViewById(R.id.loading_progress)
        errorLayout = view.findViewById(R.id.error_layout)
        tvErrorMsg = view.findViewById(R.id.tv_error_msg)
        btnRetry = view.findViewById(R.id.btn_retry)
        recyclerView = view.findViewById(R.id.rv_announcements)
        
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = AnnouncementAdapter(emptyList())
        recyclerView?.adapter = adapter

        view.findViewById<FloatingActionButton>(R.id.btn_back_home)?.setOnClickListener {
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.fragment_container, AnnouncementMenuFragment())
                .commit()
        }

        btnRetry?.setOnClickListener { startFetching(category) }
        startFetching(category)
        return view
    }

    private fun startFetching(category: String) {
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

    private fun fetchFromApi(call: Call<List<Announcement>>, categoryName: String) {
        showLoading()
        call.enqueue(object : Callback<List<Announcement>> {
            override fun onResponse(call: Call<List<Announcement>>, response: Response<List<Announcement>>) {
                hideLoading()
                if (response.isSuccessful) updateUi(response.body() ?: emptyList()) 
                else handleFailure(null, categoryName, "Hata: ${response.code()}")
            }
            override fun onFailure(call: Call<List<Announcement>>, t: Throwable) {
                hideLoading(); handleFailure(t, categoryName)
            }
        })
    }

    private fun fetchNearbyEarthquakes() {
        showLoading()
        apiService.getEarthquakes().enqueue(object : Callback<List<Earthquake>> {
            override fun onResponse(call: Call<List<Earthquake>>, response: Response<List<Earthquake>>) {
                hideLoading()
                if (response.isSuccessful) {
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
                    updateUi(mappedList)
                } else {
                    handleFailure(null, "Deprem", "Hata: ${response.code()}")
                }
            }
            override fun onFailure(call: Call<List<Earthquake>>, t: Throwable) { 
                hideLoading(); handleFailure(t, "Deprem") 
            }
        })
    }

    private fun showBloodNeeds() { updateUi(emptyList()); handleFailure(null, "Kan İhtiyacı", "Şu anda kan ihtiyacı bildirilmemiştir."); btnRetry?.visibility = View.GONE }
    private fun showEvents() { updateUi(emptyList()); handleFailure(null, "Etkinlikler", "Şu anda Ceyhan'da bildirilen etkinlik bulunamamıştır."); btnRetry?.visibility = View.GONE }

  private fun showToplanmaAlanlari() {
    val data = listOf(
        Announcement(
            title = "CEYHAN ŞEHİR STADI",
            tarih = "Altıocak Mh.",
            konum = "AKTİF",
            mapUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Sehir+Stadi"
        ),
        Announcement(
            title = "AYŞE MALAZ PARKI",
            tarih = "Şahin Özbilen Mh.",
            konum = "AKTİF",
            mapUrl = "https://www.google.com/maps/search/?api=1&query=Ayse+Malaz+Parki"
        )
    )
    updateUi(data)
}
    private fun showHealthCenters() {
        val data = listOf(
            Announcement(title = "Ceyhan Devlet Hastanesi", tarih = "Cumhuriyet Mah, Prof. Dr. Kemal Dal Cd. No:87", mapUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Devlet+Hastanesi"),
            Announcement(title = "Özel Çınar Hastanesi", tarih = "Ebülfeyz Elçibey Cd. No:64. 24 saat hizmet.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Ozel+Cinar+Hastanesi+Ceyhan"),
            Announcement(title = "Altıocak Aile Sağlığı Merkezi", tarih = "İnönü Mah, Ceyhan Sanayi Sitesi 383. Sk. No:23", mapUrl = "https://www.google.com/maps/search/?api=1&query=Altiocak+ASM"),
            Announcement(title = "Fevziye Özçelik Aile Sağlığı Merkezi", tarih = "Namık Kemal Mah, 37. Sk.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Fevziye+Ozcelik+ASM"),
            Announcement(title = "Muradiye Aile Sağlığı Merkezi", tarih = "Modernevler Mah, Lale Sk. No:23", mapUrl = "https://www.google.com/maps/search/?api=1&query=Muradiye+ASM"),
            Announcement(title = "Ceyhan 3 Nolu Aile Sağlığı Merkezi", tarih = "Cumhuriyet Mah, Ebülfeyz Elçibey Cd.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+3+Nolu+ASM")
        )
        updateUi(data)
    }

    private fun showParks() {
        val data = listOf(
            Announcement(title = "Murat Göğebakan Parkı", tarih = "Cumhuriyet Mah.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Murat+Gogebakan+Parki+Ceyhan", Puan = "4.8"),
            Announcement(title = "Atatürk Parkı", tarih = "Şehir Merkezi", mapUrl = "https://www.google.com/maps/search/?api=1&query=Ataturk+Parki+Ceyhan", Puan = "4.5"),
            Announcement(title = "Türkiye-Azerbaycan Kardeşlik Parkı", tarih = "Burhaniye, 104. Sk. No:9", mapUrl = "https://www.google.com/maps/search/?api=1&query=Turkiye+Azerbaycan+Kardeslik+Parki+Ceyhan", Puan = "4.7"),
            Announcement(title = "Koşu Yolu ve Parkı", tarih = "Mithat Paşa, 124 Sk. No:46", mapUrl = "https://www.google.com/maps/search/?api=1&query=Kosu+Yolu+ve+Parki+Ceyhan", Puan = "4.5"),
            Announcement(title = "Ebenin Parkı", tarih = "Mithat Paşa, Adnan Menderes Blv.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Ebenin+Parki+Ceyhan", Puan = "4.3")
        )
        updateUi(data)
    }

    private fun showAccommodations() {
        val data = listOf(
            Announcement(title = "Ceyhan Öğretmen Evi", tarih = "Atatürk Caddesi üzerinde.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Ogretmen+Evi", Puan = "4.4"),
            Announcement(title = "Otel Ceyhan", tarih = "Zübeyde Hanım Mah. Köklü ve merkezi.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Otel+Ceyhan", Puan = "4.2"),
            Announcement(title = "SeptaPark Otel", tarih = "İlçe merkezinde modern ve konforlu.", mapUrl = "https://www.google.com/maps/search/?api=1&query=SeptaPark+Otel+Ceyhan", Puan = "4.5"),
            Announcement(title = "Küçük Aile Pansiyonu (Havuzlu)", tarih = "Mütevazı ve aile ortamı.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Kucuk+Aile+Pansiyonu+Ceyhan", Puan = "4.0"),
            Announcement(title = "Çukurova Tius Otel", tarih = "3 yıldızlı konforlu konaklama.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Cukurova+Tius+Otel", Puan = "4.3"),
            Announcement(title = "Çetinel Otel", tarih = "4 yıldızlı, havuzlu ve restoranlı.", mapUrl = "https://www.google.com/maps/search/?api=1&query=Cetinel+Otel+Ceyhan", Puan = "4.6")
        )
        updateUi(data)
    }

    private fun showPetrolStations() {
        val data = listOf(
            Announcement(title = "Opet - Öztürk Petrol", tarih = "Altıocak, İnönü Blv. No:346", mapUrl = "https://www.google.com/maps/search/?api=1&query=Opet+Ozturk+Petrol+Ceyhan", Puan = "4.5"),
            Announcement(title = "Shell", tarih = "Namık Kemal, Şehitler Blv No:34", mapUrl = "https://www.google.com/maps/search/?api=1&query=Shell+Ceyhan+Namik+Kemal", Puan = "4.6"),
            Announcement(title = "Petrol Ofisi", tarih = "İnönü, Sanayi Cd. No:1", mapUrl = "https://www.google.com/maps/search/?api=1&query=PO+Ceyhan+Inonu", Puan = "4.3"),
            Announcement(title = "Türkiye Petrolleri", tarih = "Muradiye Mah. Ofis Sok. No:110", mapUrl = "https://www.google.com/maps/search/?api=1&query=TP+Ceyhan+Muradiye", Puan = "4.2"),
            Announcement(title = "GO - Adana Ceyhan", tarih = "Namık Kemal, Orhan Ekinci Blv. No:42", mapUrl = "https://www.google.com/maps/search/?api=1&query=GO+Ceyhan+Namik+Kemal", Puan = "4.1")
        )
        updateUi(data)
    }

    private fun showDisabledParking() {
        val data = listOf(
            Announcement(
                title = "Belediye Engelli Parkı", 
                tarih = "Belediye Yanı", 
                mapUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Belediyesi+Engelli+Parki"
            ),
            Announcement(
                title = "Hastane Engelli Parkı", 
                tarih = "Devlet Hastanesi Girişi", 
                mapUrl = "https://www.google.com/maps/search/?api=1&query=Ceyhan+Devlet+Hastanesi+Engelli+Parki"
            )
        )
        updateUi(data)
    }

    private fun updateUi(list: List<Announcement>) {
        if (list.isEmpty()) {
            recyclerView?.visibility = View.GONE
            errorLayout?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            errorLayout?.visibility = View.GONE
            adapter = AnnouncementAdapter(list)
            recyclerView?.adapter = adapter
        }
    }

    private fun handleFailure(t: Throwable?, category: String, customMsg: String? = null) {
        val errorMsg = customMsg ?: "Bağlantı Başarısız: Sunucuya ulaşılamıyor."
        recyclerView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
        tvErrorMsg?.text = errorMsg
    }

    private fun showLoading() { progressBar?.visibility = View.VISIBLE; errorLayout?.visibility = View.GONE; recyclerView?.visibility = View.GONE }
    private fun hideLoading() { progressBar?.visibility = View.GONE }
}
