/*
 * Shows the name of each Feature in a simple list row, with one inflated layout and no click
 * handling.
 */
package com.belnonia.percussao.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnonia.percussao.R

class PremiumFeatureAdapter(private val list: List<Feature>) : RecyclerView.Adapter<PremiumFeatureAdapter.MyViewHolder>() {
    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.premium_feature_item, viewGroup, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val obj = list[position]

        holder.tvFeatureName.text = obj.name
    }

    /**
     * The id is just the position, so it follows the entry's place in the list rather than the
     * feature itself.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int = position

    inner class MyViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvFeatureName: TextView = itemView.findViewById(R.id.tvFeatureName)
    }
}
