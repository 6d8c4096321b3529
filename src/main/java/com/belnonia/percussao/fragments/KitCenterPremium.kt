/*
 * Shows premium kits in a two-column grid whose list starts empty. Kits come from the premium
 * online index, fetched only when a connection exists and the user is premium. When offline, kits
 * come from those stored locally as ONLINE. The network callback builds kits on a background
 * thread and hands them to the UI thread, which appends them, reapplies task locks and refreshes
 * the adapter. The paywall hides for premium users, its card opens the purchase screen, and
 * onResume reapplies locks.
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

class KitCenterPremium : Fragment() {

	/**
	 * Starts empty; no preset kits are ever added here, only online ones through addAll.
	 */
	var kits = ArrayList<Kit>()
	lateinit var ctx : Context
	lateinit var adapter: KitAdapter

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		val view = inflater.inflate(R.layout.kit_center_default, null)
		view.layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		)
		ctx = view.context
		val layoutManager = GridLayoutManager(view.context, 2, RecyclerView.VERTICAL, false)
		val recyclerViewUserKits = view.findViewById<RecyclerView>(R.id.rvPresetKits)
		recyclerViewUserKits.setHasFixedSize(true)
		recyclerViewUserKits.layoutManager = layoutManager
		adapter = KitAdapter(kits)
		recyclerViewUserKits.adapter = adapter
		layoutManager.scrollToPositionWithOffset(KitCenterActivityInfo.rvUserKitsPosition, 170)

		// A connected non-premium user gets no request and no kits, so the grid stays empty behind
		// the visible paywall.
		if (Utils.isInternetConnectionAvailable(ctx)) {
			if (PremiumUser.isPremium(ctx)) {
				getDefaultKitsOnline()
			}
		} else {
			val onlineKits = KitUtils.getKitsList(view.context, KitType.ONLINE)
			kits.addAll(onlineKits)
			adapter.notifyDataSetChanged()
		}

		setupPaywallPremiumFlavor(view)
		updateLockedKits()

		return view
	}

	private fun setupPaywallPremiumFlavor(view: View) {
		// The outer when has only an else branch, so visibility depends solely on the premium
		// check: GONE for premium users, VISIBLE otherwise.
		view.findViewById<View>(R.id.paywallKitCenter).visibility = when {
			else -> {
				when {
					PremiumUser.isPremium(view.context) -> View.GONE
					else -> View.VISIBLE
				}
			}
		}

		view.findViewById<CardView>(R.id.cvBuyPremiumPaywall).setOnClickListener {
			ActUtils.start(ctx as Activity, "activities.BuyPremiumActivity")
		}

	}

	private fun getDefaultKitsOnline() {
		var kits = mutableListOf<Kit>()
		val jsonUrl = getString(R.string.index_json_url_premium)
		// Each call builds a new client with a 50 MB OkHttp cache in the app's cache directory.
		val client = OkHttpClient.Builder().cache(Cache(ctx.cacheDir, (50 * 1024 * 1024).toLong())).build()
		val requestBuilder = Request.Builder()
				.url(jsonUrl)
				.build()

		// The callbacks run on an OkHttp background thread, not the UI thread.
		client.newCall(requestBuilder).enqueue(object : Callback {
			override fun onFailure(call: Call, ex: IOException) {
				print(ex.printStackTrace())
			}

			override fun onResponse(call: Call, response: Response) {
				val kitsJsonString = response.body?.string()

				// The callback returns with no change to kits on a non-2xx status, a missing body
				// or text that is not a JSON array.
				if (!response.isSuccessful || kitsJsonString == null) return
				val jsonArray = try {
					JSONArray(kitsJsonString)
				} catch (e: JSONException) {
					return
				}

				// Each entry needs name, path, coverUrl and zipUrl strings. The version field is
				// optional and defaults to an empty string.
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

				val activity = ctx as Activity
				// Merging, relocking and notifying happen on the UI thread so the adapter's list
				// is only changed there.
				activity.runOnUiThread { //used to run the UI code
					this@KitCenterPremium.kits.addAll(kits)
					updateLockedKits()
					adapter.notifyDataSetChanged()
				}
			}
		})
	}

	/**
	 * Only kits whose path matches one of the three listed paths are touched. Each is locked with
	 * the next task icon while UserTask has an alert for that path, and unlocked otherwise.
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
		// This refresh runs from onCreateView, the network callback and onResume.
		adapter.notifyDataSetChanged()
	}

	override fun onResume() {
		super.onResume()
		updateLockedKits()
	}

	companion object {
		/**
		 * The arguments Bundle is empty and carries no settings.
		 */
		fun newInstance(): KitCenterPremium {

			val args = Bundle()

			val fragment = KitCenterPremium()
			fragment.arguments = args
			return fragment
		}
	}
}
