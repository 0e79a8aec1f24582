/*
 * Shows a fixed, untranslated credits dialog that names the app's data sources, rebuilt each time
 * the fragment creates its dialog.
 */
package com.example.tellal

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class CreditsDialogFragment : DialogFragment() {
    /**
     * The null listener leaves the close button doing only AlertDialog's default dismissal.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("Emeği Geçenler")
            .setMessage("Tellal - Ceyhan'ın dijital tellalı.\n\nHava durumu: Open-Meteo\nDuyurular, vefatlar, eczaneler, kurlar ve depremler: Tellal sunucusu")
            .setPositiveButton("Kapat", null)
            .create()
}
