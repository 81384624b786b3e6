/*
 * Binds a mutable list of DPTModel rows into a RecyclerView, tints each row's status view from its
 * status text, and opens DetailDptActivity with the row id on tap. A long press copies the row's
 * id and name into holder fields and opens a full-width dialog. In that dialog a radio choice
 * becomes status 1, 2 or 3. Saving passes id, token and status to
 * DPTViewModel.editStatusDPTViewModel, then restarts DptActivity.
 */
package com.talvavio.monitoringtps.adapters

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.talvavio.monitoringtps.R
import com.talvavio.monitoringtps.data.model.DPTModel
import com.talvavio.monitoringtps.ui.dpt.DPTViewModel
import com.talvavio.monitoringtps.ui.dpt.DetailDptActivity
import com.talvavio.monitoringtps.ui.dpt.DptActivity
import com.talvavio.monitoringtps.utils.Constants

class DPTAdapter(private val listDPT: MutableList<DPTModel>, private val context: Context): RecyclerView.Adapter<DPTAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DPTAdapter.ViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_list_dpt, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Mutates the list given to the constructor, so the caller's reference sees the new rows too;
     * if r is that same list, clear() empties it before addAll, leaving no rows.
     */
    fun setListDPT(r: MutableList<DPTModel>) {
        listDPT.clear()
        listDPT.addAll(r)
        // No per-item change is tracked, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = listDPT.size

    override fun onBindViewHolder(holder: DPTAdapter.ViewHolder, position: Int) {
        holder.bind(listDPT[position], context)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Holder-level state overwritten on each long press; the dialog reads whatever the last
         * long-pressed row of this holder stored.
         */
        private var nameDpt: String = ""
        /**
         * Keeps its last saved value across dialogs of this holder; if no radio is checked on
         * save, that earlier value (0 on first use) is sent.
         */
        private var status: Int = 0
        private var idDpt: String = ""

        fun bind(listDPTModel: DPTModel, context: Context) {
            itemView.findViewById<MaterialTextView>(R.id.name_dpt).text = listDPTModel.name
            itemView.findViewById<MaterialTextView>(R.id.gender_dpt).text = listDPTModel.gender
            // Only "Merah", "Hijau" and "Kuning" change the tint (red, green, orange colours); any
            // other text leaves the view's current tint as it is.
            when(listDPTModel.status) {
                "Merah" -> itemView.findViewById<View>(R.id.status_dpt).backgroundTintList  = ContextCompat.getColorStateList(context, R.color.cinnabar)
                "Hijau" -> itemView.findViewById<View>(R.id.status_dpt).backgroundTintList = ContextCompat.getColorStateList(context, R.color.green_a200)
                "Kuning" -> itemView.findViewById<View>(R.id.status_dpt).backgroundTintList = ContextCompat.getColorStateList(context, R.color.orange_300)
            }

            // Listeners are replaced on every bind, so a recycled holder acts on the row it now
            // shows; returning true consumes the long press so the click listener does not also
            // fire.
            itemView.setOnLongClickListener {
                idDpt = listDPTModel.id
                nameDpt = listDPTModel.name
                getCustomLayoutDialog(R.layout.dialog_edit_status_list_dpt, it)
                true
            }
            itemView.setOnClickListener {
                val intent = Intent(context, DetailDptActivity::class.java)
                intent.putExtra("ID", listDPTModel.id)
                context.startActivity(intent)
            }

        }

        /**
         * Inflates layoutId into a title-less dialog, shows it, and applies copied window
         * attributes widened to MATCH_PARENT width and wrap-content height.
         */
        private fun getCustomLayoutDialog(layoutId: Int, anchorView: View) {
            val dialog = Dialog(anchorView.context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(layoutId)

            val lp = WindowManager.LayoutParams()
            // All lookups and listeners sit inside this check, so without a window nothing is
            // shown or wired.
            if (dialog.window != null) {
                lp.copyFrom(dialog.window?.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.show()
                dialog.window?.attributes = lp

                val editStatus = dialog.findViewById<Button>(R.id.btn_save_status_detail_list_dpt)
                val rbGreen = dialog.findViewById<RadioButton>(R.id.rb_green_status_list)
                val rbYellow = dialog.findViewById<RadioButton>(R.id.rb_yellow_status_list)
                val rbRed = dialog.findViewById<RadioButton>(R.id.rb_red_status_list)
                val txtName = dialog.findViewById<TextView>(R.id.name_status_dialog)
                txtName.text = nameDpt

                editStatus.setOnClickListener {
                    // Checked in order green, yellow, red, giving 1, 2 and 3 respectively.
                    when {
                        rbGreen.isChecked -> status = 1
                        rbYellow.isChecked -> status = 2
                        rbRed.isChecked -> status = 3
                    }

                    // A new ViewModelStore is built on each save, so this view model instance is
                    // not shared with any screen.
                    val dptViewModel = ViewModelProvider { ViewModelStore() }.get(DPTViewModel::class.java)
                    dptViewModel.editStatusDPTViewModel(idDpt, Constants.getToken(anchorView.context), status)
                    // The long-pressed view's context is cast to Activity, so it must belong to
                    // one; that activity is finished and DptActivity started with animations
                    // disabled, rebuilding the list screen.
                    dialog.dismiss()
                    (anchorView.context as Activity).finish()
                    anchorView.context.startActivity(Intent(anchorView.context, DptActivity::class.java))
                    (anchorView.context as Activity).overridePendingTransition(0, 0)
                }
            }
        }
    }
}
