/*
 * Binds a list of Kit models to kit_item rows in a RecyclerView. Each row's cover, badges, lock
 * overlay and action buttons depend on the kit's type, whether it is downloaded, the unlocked-kit
 * set in shared preferences and premium status. onBindViewHolder stores the bound kit in the
 * holder's obj field, and the click listeners set up once in the holder's init read that field
 * when tapped. Tapping a row runs a user-task check first, then either passes the kit to
 * KitCenterActivityV2 or lists its missing items in a dialog. Share zips the kit folder into a
 * shared_kits folder and sends it through a FileProvider URI, while delete removes the folder and
 * the list entry after confirmation.
 */
package com.belnonia.percussao.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belnonia.percussao.R
import com.belnonia.percussao.activities.KitCenterActivityV2
import com.belnonia.percussao.features.UserTask
import com.belnonia.percussao.models.Kit
import com.belnonia.percussao.other.Globals
import com.belnonia.percussao.other.KitCenterActivityInfo
import com.belnonia.percussao.other.KitType
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.FileUtils
import com.belnonia.percussao.utils.KitUtils
import com.belnonia.percussao.utils.Utils
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import java.io.File
import java.util.Locale
import org.zeroturnaround.zip.ZipUtil

/**
 * Each row is given its own view type in getItemViewType, so RecyclerView only rebinds a holder to
 * the same position; after a deletion that position may hold another kit.
 */
class KitAdapter(private val list: ArrayList<Kit>) : RecyclerView.Adapter<KitAdapter.MyViewHolder?>() {
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Builds one "(type) name" entry per missing item, typed as audio when the name contains
     * ".wav" and as image otherwise; for ["kick.wav", "cover.png"] it gives "(audio) kick.wav"
     * then "(image) cover.png", each followed by a blank line. The loop dereferences missingItems
     * with !!, so its only caller, onClick, first checks that the list is non-null and non-empty.
     */
    private fun showAlertInvalid(obj: Kit?, context: Context) {
        val itemsNames = StringBuilder()
        for (i in obj!!.missingItems!!.indices) {
            if (obj.missingItems != null) {
                val missingItem = obj.missingItems!![i]
                val itemType = if (missingItem.contains(".wav")) context.getString(R.string.audio) else context.getString(R.string.image)
                itemsNames.append("(" + itemType + ") " + missingItem + " \n\n")
            }
        }
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle(context.getString(R.string.incomplete_kit))
        alertDialog.setMessage(context.getString(R.string.configure_the_following_items) + " " + itemsNames)
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { dialogInterface: DialogInterface, i: Int -> dialogInterface.dismiss() }
        alertDialog.show()
    }

    /**
     * Every row inflates the same kit_item layout whatever viewType getItemViewType returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.kit_item, parent, false)
        return MyViewHolder(view)
    }

    /**
     * updateObjLock must run before setAdBadge, because the badge reads kit.isUnlocked, which
     * updateObjLock sets from preferences. Assigning holder.obj lets the row's listeners act on
     * the kit most recently bound here.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val ctx = holder.tvKitName.context
        val kit = list[position]
        holder.obj = kit
        holder.tvKitName.text = kit!!.name
        // The download check is done once and shared by the delete, share, edit and cloud-icon
        // setters.
        val kitIsDownloaded = KitUtils.isDownloaded(kit, ctx)
        updateObjLock(kit, ctx)
        setCover(kit, holder, ctx)
        setDeleteButton(holder.ibDeleteKit, kit, kitIsDownloaded)
        setShareButton(holder.ibShareKit, kit, kitIsDownloaded)
        setEditButton(holder.ibEditKit, kit, kitIsDownloaded)
        setIvCloudDownload(holder, kit, kitIsDownloaded)
        setAdBadge(holder, kit, ctx)
        // Rows for kits locked behind a user task show an overlay with the kit's own lock icon;
        // other rows hide it so a recycled holder does not keep a stale overlay.
        if (kit.isUserTaskLocked) {
            holder.kitUserTaskLock.visibility = View.VISIBLE
            holder.ivKitUserTaskLockIcon.setImageResource(kit.userTaskLockIcon)
        } else {
            holder.kitUserTaskLock.visibility = View.GONE
        }
    }

    /**
     * The badge appears only outside first-start mode, for a kit not in the unlocked set, when the
     * user is not premium; a locked kit for a non-premium user shows it, and any premium user
     * never sees it.
     */
    private fun setAdBadge(holder: MyViewHolder, kit: Kit, ctx: Context) {
        val adBadge = (holder.itemView.findViewById(R.id.adBadge) as TextView)
        if (!Globals.FIRST_APP_START_MODE && !kit.isUnlocked && !PremiumUser.isPremium(ctx)) {
            adBadge.visibility = View.VISIBLE
        } else {
            adBadge.visibility = View.GONE
        }
    }

    /**
     * USER and PRESET kits get no cloud icon; every other type shows a done icon once downloaded
     * and a download icon otherwise.
     */
    private fun setIvCloudDownload(holder: MyViewHolder, kit: Kit, kitIsDownloaded: Boolean) {
        val ivCloudDownload = (holder.itemView.findViewById(R.id.ivCloudDownload) as ImageView)
        if (kit.type === KitType.USER || kit.type === KitType.PRESET) {
            ivCloudDownload.visibility = View.GONE
        } else {
            ivCloudDownload.visibility = View.VISIBLE
            when (kitIsDownloaded) {
                true -> { ivCloudDownload.setImageResource(R.drawable.ic_baseline_cloud_done_24)}
                else -> {ivCloudDownload.setImageResource(R.drawable.ic_baseline_cloud_download_24)}
            }
        }
    }

    /**
     * ONLINE kits load coverUrl when a connection is available; otherwise, including offline
     * ONLINE kits, the cover is read from local storage. Both branches bypass Picasso's memory
     * cache, so a replaced cover file appears on the next bind.
     */
    private fun setCover(kit: Kit, holder: MyViewHolder, ctx: Context) {
        val kitCover = holder.itemView.findViewById<ImageView>(R.id.kitCover)
        val kitTypeMainFolder = KitUtils.getSubdirByType(kit.type)
        if (kit.type === KitType.ONLINE && Utils.isInternetConnectionAvailable(ctx)) {
            Picasso.get()
                .load(kit.coverUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(kitCover)
        } else {
            // The local cover lives at filesDir/<type subdir>/<kit path>/<kit_subfolder>/cover,
            // with the file extension resolved by getPathWithExt.
            val kitRootFolder = File(ctx.filesDir.toString() + "/" + kitTypeMainFolder)
            val cover =
                KitUtils.getPathWithExt(
                    kitRootFolder,
                    "${kit.path}/${ctx.getString(R.string.kit_subfolder)}/cover"
                )
            Picasso.get()
                .load(File(kitRootFolder, cover.toString()))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(kitCover)
        }
    }

    /**
     * The edit button is hidden for every kit, so its listener in init cannot be reached from a
     * bound row.
     */
    private fun setEditButton(btn: ImageButton, kit: Kit, kitIsDownloaded: Boolean) {
        btn.visibility = View.GONE
    }

    /**
     * Because && binds tighter than ||, share shows for any USER or PRESET kit but for an ONLINE
     * kit only once downloaded; in first-start mode it is always hidden.
     */
    private fun setShareButton(btn: ImageButton, kit: Kit, kitIsDownloaded: Boolean) {
        if (Globals.FIRST_APP_START_MODE) {
            btn.visibility = View.GONE
            return
        }
        if (kit.type === KitType.USER || kit.type === KitType.ONLINE && kitIsDownloaded || kit.type === KitType.PRESET) {
            btn.visibility = View.VISIBLE
        } else {
            btn.visibility = View.GONE
        }
    }

    /**
     * Same rule as share except that PRESET kits never show delete, so presets cannot be removed
     * from this row.
     */
    private fun setDeleteButton(btn: ImageButton, kit: Kit, kitIsDownloaded: Boolean) {
        if (Globals.FIRST_APP_START_MODE) {
            btn.visibility = View.GONE
            return
        }
        if (kit.type === KitType.USER || kit.type === KitType.ONLINE && kitIsDownloaded) {
            btn.visibility = View.VISIBLE
        } else {
            btn.visibility = View.GONE
        }
    }

    /**
     * Reads the string set under unlocked_kits_key in private preferences; a kit counts as
     * unlocked only when its path is in that set, and a missing set defaults to empty, leaving the
     * kit locked.
     */
    private fun updateObjLock(obj: Kit?, ctx: Context) {
        val sharedPref = ctx.getSharedPreferences("global_preferences_key", 0)
        val kits = sharedPref.getStringSet(
            "unlocked_kits_key", HashSet()
        )
        obj!!.isUnlocked = kits!!.contains(obj.path)
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Ids equal positions, so an id follows the slot rather than the kit it shows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Keeps only ASCII letters and lowercases them; "Rock Kit 2!" becomes "rockkit", and a name
     * with no letters becomes an empty string.
     */
    fun normalizeString(str: String): String {
        return str.replace("[^a-zA-Z]".toRegex(), "")
            .lowercase(Locale.getDefault())
    }

    inner class MyViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set by onBindViewHolder and null until the first bind; the listeners read it at click
         * time.
         */
        var obj: Kit? = null
        var tvKitName: TextView = itemView.findViewById(R.id.kitName)
        var ibShareKit: ImageButton = itemView.findViewById(R.id.ibShareKit)
        var ibEditKit: ImageButton = itemView.findViewById(R.id.ibEditKit)
        var ibDeleteKit: ImageButton = itemView.findViewById(R.id.ibDeleteKit)
        var kitUserTaskLock: FrameLayout = itemView.findViewById(R.id.kitUserTaskLock)
        var ivKitUserTaskLockIcon: ImageView = itemView.findViewById(R.id.ivKitUserTaskLockIcon)
        /**
         * A true result from UserTask.showNextAlert stops the click. A valid kit is passed to the
         * activity and its position saved for the kit center; an invalid kit with missing items
         * shows the dialog; an invalid kit with none does nothing. The context casts mean the list
         * must be hosted in KitCenterActivityV2.
         */
        override fun onClick(v: View) {
            val userTask = UserTask()
            val path = obj?.path
            if (path != null && userTask.showNextAlert(v.context as FragmentActivity, path)) {
                return
            }
            if (obj!!.isValid) {
                (v.context as KitCenterActivityV2).openOrNotRewardedPopupThenSelectKit(
                    obj!!
                )
                KitCenterActivityInfo.rvUserKitsPosition = adapterPosition
            } else if (obj!!.missingItems != null && !obj!!.missingItems!!.isEmpty()) {
                showAlertInvalid(obj, v.context)
            }
        }


        /**
         * Deletes each direct child of the share folder so only the newest archive remains;
         * File.delete does not remove a non-empty subdirectory.
         */
        private fun cleanFolder(sharedKitsFolder: File) {
            if (sharedKitsFolder.isDirectory) {
                for (item in sharedKitsFolder.listFiles()) {
                    if (item.exists()) {
                        item.delete()
                    }
                }
            }
        }

        /**
         * Removes the folder filesDir/<type subdir>/<kit path> recursively, then drops the kit
         * from the list; notifyDataSetChanged rebinds every row, because positions after the
         * removed kit shift.
         */
        private fun deleteKit(v: View) {
            val kitName = obj!!.path
            val appFilesDir = v.context.filesDir
            val kitRootFolder =
                File(appFilesDir.toString() + "/" + KitUtils.getSubdirByType(obj!!.type))
            val kit = File(kitRootFolder, kitName)
            FileUtils.deleteRecursive(kit)
            list.remove(obj)
            notifyDataSetChanged()
        }

        /**
         * Listeners are attached once per holder and read obj when clicked, so they always act on
         * whichever kit was bound last.
         */
        init {

            itemView.setOnClickListener(this)
            ibShareKit.setOnClickListener { v: View ->
                try {
                    val appFilesDir = v.context.filesDir
                    val midiRootFolder = File(appFilesDir.toString() + "/" + KitUtils.getSubdirByType(obj!!.type))
                    val fileSrc = File(midiRootFolder, obj!!.path)
                    // The archive name is the normalized kit name plus the kit_filetype extension,
                    // so "Rock Kit" becomes "rockkit.<ext>".
                    val fileName =
                        normalizeString(obj!!.name!!) + "." + v.context.getString(R.string.kit_filetype)
                    val sharedKitsFolder =
                        File(v.context.filesDir.toString() + "/" + "shared_kits")
                    if (!sharedKitsFolder.exists()) {
                        sharedKitsFolder.mkdirs()
                    }
                    // Clearing the folder before packing stops archives from earlier shares from
                    // piling up.
                    cleanFolder(sharedKitsFolder)
                    // Packs the contents of the kit folder into a single zip file in the share
                    // folder.
                    ZipUtil.pack(fileSrc, File(sharedKitsFolder.path + "/" + fileName))
                    val fileToShare = File(sharedKitsFolder, fileName)
                    // If packing produced no file, a toast is shown and sharing stops without
                    // starting an intent.
                    if (!fileToShare.exists()) {
                        Toast.makeText(v.context, "Error!", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // The authority comes from the file_provider string and must match the
                    // provider declared for the app; the resulting content URI lets another app
                    // read a file in private storage.
                    val uri = FileProvider.getUriForFile(
                        v.context,
                        v.context.getString(R.string.file_provider),
                        fileToShare
                    )
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, v.context.getString(R.string.app_google_play_link))
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    // Without this flag the receiving app could not open the content URI.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sendIntent.type = "*/*"
                    val shareIntent = Intent.createChooser(sendIntent, "Share...")
                    v.context.startActivity(shareIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(v.context, "Error!", Toast.LENGTH_SHORT).show()
                }
            }
            // Saves the row position, then starts EditKitActivity, looked up by class name from
            // the package name, passing the kit's path, type, name and version-index JSON as
            // extras.
            ibEditKit.setOnClickListener { v: View ->
                KitCenterActivityInfo.rvUserKitsPosition = adapterPosition
                val i = Intent(
                    v.context, Class.forName(
                        v.context.applicationContext.packageName + ".activities.EditKitActivity"
                    )
                )
                i.putExtra("editingKitPath", obj!!.path)
                i.putExtra("editingKitType", obj!!.type.toString())
                i.putExtra("editingKitName", obj!!.name)
                i.putExtra("editingKitVersionIndexJson", obj!!.versionIndexJson)
                v.context.startActivity(i)
            }
            // Deletion runs only from the positive button; the negative button just cancels the
            // dialog.
            ibDeleteKit.setOnClickListener { v: View ->
                AlertDialog.Builder(v.context)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.deletion_confirmation_kit)
                    .setIcon(R.drawable.ic_baseline_warning_24)
                    .setPositiveButton(R.string.yes) { dialog: DialogInterface?, which: Int ->
                        deleteKit(
                            v
                        )
                    }
                    .setNegativeButton(R.string.no) { dialog: DialogInterface, which: Int -> dialog.cancel() }
                    .show()
            }
        }
    }
}
