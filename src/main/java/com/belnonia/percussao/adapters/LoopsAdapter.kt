/*
 * Displays the loops in a RecyclerView, one row per loop, showing its name, a cover image loaded
 * by Picasso, a cloud icon for download state and an ad badge. The list is fixed when the adapter
 * is built, and getItemCount reports its size. The click callback is read only when a row is
 * tapped, so it can be set before or after rows are bound. onBindViewHolder recomputes the
 * download and unlock state for every row each time it is bound.
 */
package com.belnonia.percussao.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnonia.percussao.R
import com.belnonia.percussao.models.Loop
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.LoopUtils
import com.squareup.picasso.Picasso

class LoopsAdapter(private val loops: List<Loop>) : RecyclerView.Adapter<LoopsAdapter.MyViewHolder>() {
    // listener for click events
    private var onItemClickListener: ((Loop) -> Unit)? = null

    /**
     * Replaces any earlier listener, so only the latest one runs; taps made before a listener is
     * set do nothing.
     */
    fun setOnItemClickListener(listener: (Loop) -> Unit) {
        onItemClickListener = listener
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLoopName: TextView = itemView.findViewById(R.id.tvLoopName)
        var loopCover: ImageView = itemView.findViewById(R.id.loopCover)
        var ivCloudDownload: ImageView = itemView.findViewById(R.id.ivCloudDownload)
        var adBadge: TextView = itemView.findViewById(R.id.adBadge)
        /**
         * Assigned on every bind; reading it before the first bind throws because it is lateinit.
         */
        lateinit var obj: Loop
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.loop_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.obj = loops[position]
        holder.tvLoopName.text = holder.obj.name
        Picasso.get().load(holder.obj.coverURL).into(holder.loopCover)

        // set listener for item click event
        holder.itemView.setOnClickListener {
            // holder.obj is read at tap time, so a recycled row reports the loop it was most
            // recently bound to.
            onItemClickListener?.invoke(holder.obj)
        }

        // checking if a loop is downloaded
        val context = holder.tvLoopName.context
        val isDown = LoopUtils.isDownloaded(holder.obj, context)

        // Both icon states are set explicitly because a recycled row would otherwise keep the
        // previous loop's icon.
        if (isDown) {
            holder.ivCloudDownload.setImageResource(R.drawable.ic_baseline_cloud_done_24)
        } else {
            holder.ivCloudDownload.setImageResource(R.drawable.ic_baseline_cloud_download_24)
        }

        // show AD badge if loop is not unlocked and user is not premium
        val isUnlocked = LoopUtils.isLoopUnlocked(holder.obj, context)
        // The badge shows only if both checks fail; for example, a locked loop shown to a premium
        // user hides it.
        if (!isUnlocked && !PremiumUser.isPremium(context)) {
            holder.adBadge.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
            holder.adBadge.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return loops.size
    }
}
