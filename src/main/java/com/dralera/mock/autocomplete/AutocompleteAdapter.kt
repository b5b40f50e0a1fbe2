/*
 * Shows autocomplete results as a RecyclerView list of title and content rows and reports the
 * coordinates of a tapped row to a listener. Callers push results through refreshData or
 * clearData, which replace the backing list in place and redraw every row. resume attaches the
 * listener and paused drops it; because it is held weakly, a tap with no attached listener does
 * nothing.
 */
package com.dralera.mock.autocomplete

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dralera.mock.R

import java.lang.ref.WeakReference

class AutocompleteAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data: ArrayList<AutocompleteModel> = ArrayList()

    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Held weakly so the adapter never keeps the listener alive; it starts empty, so taps before
     * resume are ignored.
     */
    private var weakReference: WeakReference<AutocompleteAdapterI?> = WeakReference(null)

    fun refreshData(list: List<AutocompleteModel>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    fun resume(listener: AutocompleteAdapterI) {
        weakReference = WeakReference(listener)
    }

    fun paused() {
        weakReference.clear()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AutoCompleteViewholder).setData(data[position])
        holder.itemView.setOnClickListener {
            // adapterPosition is -1 once the holder no longer maps to a row, and such taps are
            // dropped.
            if (holder.adapterPosition >= 0) {
                weakReference.get()?.onItemSelected(data[position].coords)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AutoCompleteViewholder(layoutInflater.inflate(R.layout.item_autocomplete, parent, false))
    }

    class AutoCompleteViewholder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val content: TextView = view.findViewById(R.id.content)

        fun setData(item: AutocompleteModel) {
            title.text = item.title
            content.text = item.content
        }
    }
}
