/*
 * Shows a grid of drum kits. On view creation it loads the local preset kits into kits. It then
 * either requests an online index in the background or, when offline, appends kits stored on the
 * device as ONLINE. Results from the network reach kits only on the UI thread, where
 * updateLockedKits reapplies task locks and the adapter is refreshed. The paywall overlay is set
 * from the premium check, and onResume reapplies locks each time the fragment returns.
 */
package com.belnonia.percussao.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.KitAdapter
import com.belnonia.percussao.features.UserTask
import com.belnonia.percussao.models.Kit
import com.belnonia.percussao.other.KitCenterActivityInfo
import com.belnonia.percussao.other.KitType
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.ActUtils
import com.belnonia.percussao.utils.KitUtils
import com.belnonia.percussao.utils.Utils
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException

class KitCenterDefault : Fragment() {

	lateinit var adapter : KitAdapter
	/**
	 * Starts empty and is replaced by the preset kits before the adapter is built; after that it
	 * is only appended to with addAll.
	 */
	var kits = ArrayList<Kit>()
	lateinit var ctx: Context

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.kit_center_default, null)
		view.layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		)
		ctx = view.context
		// isPremiumKitsFlavor always returns false here, so the grid gets 3 columns and preset
		// kits are loaded below.
		val column = if (isPremiumKitsFlavor()) {
			2
		} else {
			3
		}
		val layoutManager = GridLayoutManager(view.context, column, RecyclerView.VERTICAL, false)
		val recyclerViewUserKits = view.findViewById<RecyclerView>(R.id.rvPresetKits)
		recyclerViewUserKits.setHasFixedSize(true)
		recyclerViewUserKits.layoutManager = layoutManager
		if (!isPremiumKitsFlavor()) {
			kits = KitUtils.getKitsList(view.context, KitType.PRESET)
		}
		adapter = KitAdapter(kits)
		recyclerViewUserKits.adapter = adapter
		// Restores the row position kept in KitCenterActivityInfo, placed 170 pixels from the top
		// edge.
		layoutManager.scrollToPositionWithOffset(KitCenterActivityInfo.rvUserKitsPosition, 170)

		// With a connection the online index is requested. Without one, the offline list becomes
		// the preset kits plus kits saved locally as ONLINE.
		if (Utils.isInternetConnectionAvailable(ctx)) {
			if (isPremiumKitsFlavor()) {
				if (PremiumUser.isPremium(ctx)) {
					getDefaultKitsOnline()
				}
			} else {
				getDefaultKitsOnline()
			}
		} else {
			val onlineKits = KitUtils.getKitsList(view.context, KitType.ONLINE)
			kits.addAll(onlineKits)
			adapter.notifyDataSetChanged()
		}

		setupPaywallPremiumFlavor(view)
		// On the network path this runs before the response arrives, so the callback calls
		// updateLockedKits again.
		updateLockedKits()

		return view
	}

	private fun setupPaywallPremiumFlavor(view: View) {
		// The paywall shows only in the premium flavor for non-premium users, so with the flavor
		// flag false it is always GONE.
		view.findViewById<View>(R.id.paywallKitCenter).visibility = when {
			isPremiumKitsFlavor() -> {
				when {
					PremiumUser.isPremium(view.context) -> View.GONE
					else -> View.VISIBLE
				}
			}
			else -> {
				View.GONE
			}
		}

		view.findViewById<CardView>(R.id.cvBuyPremiumPaywall).setOnClickListener {
			ActUtils.start(ctx as Activity, "activities.BuyPremiumActivity")
		}

	}

	private fun getDefaultKitsOnline() {
		var kits = mutableListOf<Kit>()
		var jsonUrl: String = if (!isPremiumKitsFlavor()) {
			getString(R.string.index_json_url)
		} else {
			getString(R.string.index_json_url_premium)
		}
		// A new client is built on each call, with a 50 MB (52,428,800 bytes) OkHttp cache in the
		// app's cache directory.
		val client = OkHttpClient.Builder().cache(Cache(ctx.cacheDir, (50 * 1024 * 1024).toLong())).build()
		val requestBuilder = Request.Builder()
				.url(jsonUrl)
				.build()

		// enqueue runs these callbacks on an OkHttp background thread, so they must not touch
		// views directly.
		client.newCall(requestBuilder).enqueue(object : Callback {
			override fun onFailure(call: Call, ex: IOException) {
				print(ex.printStackTrace())
			}

			override fun onResponse(call: Call, response: Response) {
				val kitsJsonString = response.body?.string()

				// The callback ends with kits unchanged if the response is non-2xx, has no body,
				// or is not a JSON array.
				if (!response.isSuccessful || kitsJsonString == null) return
				val jsonArray = try {
					JSONArray(kitsJsonString)
				} catch (e: JSONException) {
					return
				}

				// Each entry must have name, path, coverUrl and zipUrl strings. The version field
				// may be absent and then becomes an empty string.
				for (i in 0 until jsonArray.length()) {
					val jsonObject = jsonArray.getJSONObject(i)
					val version = when {
						jsonObject.has("version") -> jsonObject.getString("version")
						else -> ""
					}
					val kit = Kit(
							jsonObject.getString("name"),
							jsonObject.getString("path"),
							KitType.ONLINE,
							jsonObject.getString("coverUrl"),
							jsonObject.getString("zipUrl"),
							version
					)
					kits.add(kit)
				}

				// Kits are collected in a local list off the main thread and merged into the field
				// only inside runOnUiThread, so the adapter's data changes on the UI thread.
				val activity = ctx as Activity
				activity.runOnUiThread { //used to run the UI code
					this@KitCenterDefault.kits.addAll(kits)
					updateLockedKits()
					adapter.notifyDataSetChanged()
				}
			}
		})
	}

	/**
	 * For each kit whose path equals one of the three listed paths, the kit is locked with the
	 * next task icon if UserTask reports an alert for that path, and unlocked otherwise. Other
	 * kits keep their flags. For example, a kit with path online_kit_17 and a pending alert gets
	 * isUserTaskLocked = true.
	 */
	fun updateLockedKits() {
		val userTask = UserTask()
		val kitsPremiumUnlockList = "preset_kit_3,online_kit_17,online_kit_23".split(",")
		kits.map { kit ->
			kitsPremiumUnlockList.map { kitName ->
				if (kit.path == kitName) {
					if (userTask.hasAlert(ctx, kitName)) {
						kit.isUserTaskLocked = true
						kit.userTaskLockIcon = userTask.getNextTaskIcon(ctx, kitName)
					} else {
						kit.isUserTaskLocked = false
					}
				}
			}
		}
		adapter.notifyDataSetChanged()
	}

	override fun onResume() {
		super.onResume()
		updateLockedKits()
	}

	companion object {
		/**
		 * The arguments Bundle is empty; it only gives the fragment a non-null arguments object.
		 */
		fun newInstance(): KitCenterDefault {

			val args = Bundle()

			val fragment = KitCenterDefault()
			fragment.arguments = args
			return fragment
		}
	}

	private fun isPremiumKitsFlavor() : Boolean {
		return false
	}
}
