/*
 * Binds FigureModel rows (name, category, phone) into a RecyclerView. A tap copies the row's id,
 * name, address and phone into holder fields, then opens a full-width detail dialog that shows
 * name and address from those fields. The dialog offers four actions: a message through the app
 * with package com.whatsapp, SMS, the dialer, and EditFigureActivity with the id. Each phone
 * action prefixes the stored phone with 62. setListFigure refills the constructor's list in place
 * and rebinds every row.
 */
package com.talvavio.monitoringtps.adapters

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.data.model.FigureModel
import com.talvavio.monitoringtps.ui.figure.EditFigureActivity

class FigureAdapter(private val listFigure: MutableList<FigureModel>, private val context: Context): RecyclerView.Adapter<FigureAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_list_figure, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Mutates the caller's list; passing that same list empties it, since clear() runs before
     * addAll.
     */
    fun setListFigure(r: MutableList<FigureModel>) {
        listFigure.clear()
        listFigure.addAll(r)
        notifyDataSetChanged()
    }
    override fun getItemCount() = listFigure.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listFigure[position], context)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Per-holder copies of the tapped row, overwritten on every tap and read later by the
         * dialog and its listeners.
         */
        private var idFigure: String = ""
        private var nameFigure: String = ""
        private var addressFigure: String = ""
        private var phoneFigure: String = ""
        fun bind(listFigureModel: FigureModel, context: Context) {
            itemView.findViewById<MaterialTextView>(R.id.name_figure).text = listFigureModel.name
            itemView.findViewById<MaterialTextView>(R.id.category_figure).text = listFigureModel.figureCategory
            itemView.findViewById<MaterialTextView>(R.id.phone_figure).text = listFigureModel.phone
            // Set on every bind, so a recycled holder's tap always uses the row it currently
            // shows.
            itemView.setOnClickListener {
                // Converted with toString() because it travels to the edit screen as a String
                // extra.
                idFigure = listFigureModel.id.toString()
                nameFigure = listFigureModel.name
                addressFigure = listFigureModel.completeAddress
                phoneFigure = listFigureModel.phone
                getCustomLayoutDialog(R.layout.dialog_detail_figure, it)
            }
        }

        /**
         * Inflates layoutId into a title-less dialog, shows it, then applies copied window
         * attributes widened to MATCH_PARENT width and wrap-content height.
         */
        private fun getCustomLayoutDialog(layoutId: Int, anchorView: View) {
            val dialog = Dialog(anchorView.context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(layoutId)

            val lp = WindowManager.LayoutParams()
            // Every lookup and listener is inside this check; with no window the dialog is neither
            // shown nor wired.
            if (dialog.window != null) {
                lp.copyFrom(dialog.window?.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.show()
                dialog.window?.attributes = lp

                val name = dialog.findViewById<MaterialTextView>(R.id.name_figure_dialog)
                val address = dialog.findViewById<MaterialTextView>(R.id.address_figure)
                val editFigure = dialog.findViewById<Button>(R.id.edit_figure_dialog)
                val whatsAppFigure = dialog.findViewById<LinearLayout>(R.id.layout_whats_apps)
                val sendSms = dialog.findViewById<LinearLayout>(R.id.layout_sms_dialog)
                val callFigure = dialog.findViewById<LinearLayout>(R.id.layout_call_dialog)

                name.text = nameFigure
                address.text = addressFigure

                whatsAppFigure.setOnClickListener {
                    val packageName = "com.whatsapp"
                    try {
                        // Example: stored phone 81234 becomes smsto:6281234; setPackage limits the
                        // SENDTO intent to that one app, so startActivity throws when it is not
                        // installed.
                        val uri = Uri.parse("smsto:" + "62" + phoneFigure)
                        val i = Intent(Intent.ACTION_SENDTO, uri)
                        i.setPackage(packageName)
                        anchorView.context.startActivity(i)
                    } catch (e: Exception) {
                      e.printStackTrace()
                      try {
                          anchorView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                      } catch (e: ActivityNotFoundException) {
                          anchorView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                      }
                    }
                }

                sendSms.setOnClickListener {
                    // Uri.fromParts gives sms:6281234 for phone 81234; ACTION_VIEW opens a
                    // messaging app with that recipient.
                    anchorView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "62$phoneFigure", null)))
                }

                callFigure.setOnClickListener {
                    // ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather
                    // than placing the call.
                    anchorView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", "62$phoneFigure", null)))
                }

                editFigure.setOnClickListener {
                    // Sends the id stored on the last tap under "ID_FIGURE".
                    anchorView.context.startActivity(Intent(anchorView.context, EditFigureActivity::class.java).also {
                        it.putExtra("ID_FIGURE", idFigure)
                    })
                    // Only this action dismisses the dialog; the message, SMS and dialer actions
                    // leave it open behind the launched screen.
                    dialog.dismiss()
                }
            }

        }
    }
}
