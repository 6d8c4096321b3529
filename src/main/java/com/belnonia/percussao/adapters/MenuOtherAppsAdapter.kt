/*
 * Builds each row in code. onCreateViewHolder makes a vertical LinearLayout, ViewHolder fills it
 * with a header and a sideways-scrolling screenshot strip, and onBindViewHolder sets their content
 * for a position. Child views are created once per holder; each bind only sets images and text,
 * rebuilds the screenshots and replaces the click listener, because RecyclerView reuses holders
 * across positions.
 */
package com.belnonia.percussao.adapters

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per partner app: icon, name, description and its screenshots side by side; a tap opens the app's Play
 * Store page. The rows are built in code.
 */
class MenuOtherAppsAdapter(private val apps: List<PartnerApp>) : RecyclerView.Adapter<MenuOtherAppsAdapter.ViewHolder>() {
    class ViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val icon = ImageView(row.context)
        val name = TextView(row.context).apply { setTypeface(typeface, Typeface.BOLD) }
        val description = TextView(row.context)
        val screenshots = LinearLayout(row.context)

        init {
            // density converts dp to pixels; at density 2.0 the 48dp icon is 96px square.
            val dp = row.resources.displayMetrics.density
            val header = LinearLayout(row.context)
            header.addView(icon, LinearLayout.LayoutParams((48 * dp).toInt(), (48 * dp).toInt()))
            // The header keeps LinearLayout's default horizontal orientation, so this text column
            // sits to the right of the icon.
            val texts = LinearLayout(row.context).apply { orientation = LinearLayout.VERTICAL }
            texts.addView(name)
            texts.addView(description)
            header.addView(texts)
            row.addView(header)
            // Wrapping the strip in a HorizontalScrollView lets a row hold more screenshots than
            // fit across the screen.
            row.addView(HorizontalScrollView(row.context).apply { addView(screenshots) })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        return ViewHolder(row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = apps[position]
        holder.icon.setImageResource(app.iconRes)
        holder.name.setText(app.nameRes)
        holder.description.setText(app.descRes)
        // A recycled holder still holds the previous app's screenshots; without this they would
        // pile up.
        holder.screenshots.removeAllViews()
        // Every screenshot is 160dp tall with a wrapped width, and adjustViewBounds sizes that
        // width to keep the image's aspect ratio.
        val height = (160 * holder.row.resources.displayMetrics.density).toInt()
        app.screenshots.forEach { res ->
            holder.screenshots.addView(ImageView(holder.row.context).apply {
                setImageResource(res)
                adjustViewBounds = true
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height))
        }
        // Setting the listener on each bind makes the tap use the app now bound, not the one this
        // holder showed before.
        holder.row.setOnClickListener {
            val page = Uri.parse("https://play.google.com/store/apps/details?id=${app.pkg}")
            // When no installed app can open the URL, the exception is caught and printed, and the
            // tap has no visible effect.
            try {
                it.context.startActivity(Intent(Intent.ACTION_VIEW, page))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    override fun getItemCount() = apps.size
}
