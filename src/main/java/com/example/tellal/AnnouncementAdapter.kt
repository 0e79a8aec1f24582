/*
 * Binds a fixed list of Announcement items to RecyclerView rows built from item_announcement. Each
 * bind fills the title, a normalised date, the description and the rating, and hides whichever is
 * empty. It also sets a click handler that opens a maps or web link in another app through an
 * ACTION_VIEW intent.
 */
package com.example.tellal

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class AnnouncementAdapter(private val announcements: List<Announcement>) :
    RecyclerView.Adapter<AnnouncementAdapter.ViewHolder>() {

    /**
     * Looks up the row's views once, so binding does not repeat findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val date: TextView = view.findViewById(R.id.tv_date)
        val description: TextView = view.findViewById(R.id.tv_description)
        val content: TextView = view.findViewById(R.id.tv_content)
        val rating: TextView = view.findViewById(R.id.tv_rating)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_announcement, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = announcements[position]
        holder.title.text = item.title ?: "Bilgi"
        
        // Tarih kontrolü
        val rawData = if (item.date.isNullOrEmpty()) item.eklenmeTarihi?.dateValue else item.date
        
        // The date comes from date, else from eklenmeTarihi.dateValue. Rows are recycled, so every
        // branch sets visibility explicitly to keep a previous item's date from showing.
        if (!rawData.isNullOrEmpty()) {
            try {
                // Eğer tarih ISO formatındaysa düzeltelim
                if (rawData.contains("T") && rawData.length >= 10 && rawData.any { it.isDigit() }) {
                    // Keeps only the first ten characters, the yyyy-MM-dd part in front of the
                    // time.
                    val datePart = rawData.substring(0, 10)
                    // Basitçe YYYY-MM-DD formatını DD.MM.YYYY yapalım
                    val parts = datePart.split("-")
                    if (parts.size == 3) {
                        // Reorders the dash-separated pieces so yyyy-MM-dd becomes dd.MM.yyyy.
                        // Anything that does not split into exactly three pieces is shown as the
                        // raw ten characters.
                        holder.date.text = "${parts[2]}.${parts[1]}.${parts[0]}"
                    } else {
                        holder.date.text = datePart
                    }
                } else {
                    // Values lacking a T, a digit or ten characters are shown as received.
                    holder.date.text = rawData
                }
                holder.date.visibility = View.VISIBLE
            } catch (e: Exception) {
                holder.date.text = rawData
                holder.date.visibility = View.VISIBLE
            }
        } else {
            holder.date.visibility = View.GONE
        }

        // Açıklama (Content/Adres)
        if (!item.content.isNullOrEmpty()) {
            holder.description.text = item.content
            holder.description.visibility = View.VISIBLE
        } else {
            holder.description.visibility = View.GONE
        }
        
        // Puan/Yıldız
        if (!item.rating.isNullOrEmpty()) {
            holder.rating.text = "⭐ ${item.rating}"
            holder.rating.visibility = View.VISIBLE
        } else {
            holder.rating.visibility = View.GONE
        }
        
        // The content view is always hidden; content text appears through the description view
        // instead.
        holder.content.visibility = View.GONE

        // Tıklama (Harita veya Link)
        holder.itemView.setOnClickListener {
            val linkToOpen = when {
                // The maps URL wins over link. Each is used only if it starts with http, which
                // also admits https.
                !item.googleMapsUrl.isNullOrEmpty() && item.googleMapsUrl.startsWith("http") -> item.googleMapsUrl
                !item.link.isNullOrEmpty() && item.link.startsWith("http") -> item.link
                else -> null
            }

            if (linkToOpen != null) {
                // If no installed app can handle the intent, the exception is caught and the click
                // does nothing.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkToOpen))
                    holder.itemView.context.startActivity(intent)
                } catch (e: Exception) { /* Link hatası */ }
            }
        }
    }

    override fun getItemCount() = announcements.size
}
