package com.belnonia.percussao.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnonia.percussao.R
import com.belnonia.percussao.fragments.MenuAbout

/**
 * One row per dataSet entry, in array order.
 */
class MenuAboutAdapter(private val dataSet: Array<MenuAboutItem>) :
    RecyclerView.Adapter<MenuAboutAdapter.ViewHolder>() {

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvMenuAboutTitle: TextView = view.findViewById(R.id.tvMenuAboutTitle)
        val tvMenuAboutSubtitle: TextView = view.findViewById(R.id.tvMenuAboutSubtitle)
        val ivMenuAboutIcon: ImageView = view.findViewById(R.id.ivMenuAboutIcon)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.menu_about_item, viewGroup, false)

        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        viewHolder.tvMenuAboutTitle.text = dataSet[position].title
        viewHolder.tvMenuAboutSubtitle.text = dataSet[position].subtitle
        // icon must be a drawable resource id.
        viewHolder.ivMenuAboutIcon.setImageResource(dataSet[position].icon)

        // The listener is replaced on each bind so a recycled row reports its new position.
        viewHolder.itemView.setOnClickListener {
            val context = viewHolder.tvMenuAboutTitle.context

            // handleClick receives only the row index, not the item, so reordering dataSet changes
            // which index each row sends.
            MenuAbout.handleClick(position, context)
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = dataSet.size

}
