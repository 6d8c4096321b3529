/*
 * Fetches a JSON list of loops from a static site with Volley and shows them in a four-column
 * grid. Tapping a loop downloads its sound.mp3 into the app's files folder if it is not already
 * there (on an IO coroutine), then switches to the main thread to decide whether it may play. A
 * loop that is already unlocked, or any loop for a premium user, plays at once. Other loops play
 * only after the user earns the reward of a rewarded ad, which also records the unlock in shared
 * preferences. Playing means handing the file's URI back to the hosting activity as its result and
 * finishing it.
 */
package com.belnonia.percussao.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Cache
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.belnonia.percussao.R
import com.belnonia.percussao.activities.SongsActivityV2
import com.belnonia.percussao.adapters.LoopsAdapter
import com.belnonia.percussao.models.Loop
import com.belnonia.percussao.other.PremiumUser
import com.belnonia.percussao.utils.BgRecordingUtils
import com.belnonia.percussao.utils.LoopUtils
import com.belnonia.percussao.utils.Utils
import es.dmoral.toasty.Toasty
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException

class SongsLoops : Fragment() {

    companion object {
        /**
         * The arguments bundle is always empty; nothing in this class reads arguments.
         */
        fun newInstance(): SongsLoops {
            return SongsLoops().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Reset to false on every successful ad load.
     */
    private var earnedReward = false
    /**
     * Holds at most one ready ad: null before loading, after a failed load, and once the ad has
     * been shown, because a rewarded ad is single-use.
     */
    internal var mRewardedAd: RewardedAd? = null
    internal lateinit var ctx: Context
    internal lateinit var progressLoopText: TextView
    private lateinit var progressSongsLoop: LinearLayout
    private lateinit var rvLoops: RecyclerView
    private var requestQueue: RequestQueue? = null

    override fun onDestroyView() {
        // The queue is kept in requestQueue so that a list request still in flight stops with the
        // view and does not deliver into a destroyed layout.
        requestQueue?.stop()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.songs_loops, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        ctx = view.context
        // The same manager is reused in the success callback, so the grid keeps four columns after
        // the adapter is attached.
        val gridLayoutManager = GridLayoutManager(view.context, 4, RecyclerView.VERTICAL, false)
        progressLoopText = view.findViewById(R.id.progressLoopText)
        progressSongsLoop = view.findViewById(R.id.progressSongsLoop)
        rvLoops = view.findViewById(R.id.rvLoops)
        rvLoops.layoutManager = gridLayoutManager
        rvLoops.setHasFixedSize(true)
        rvLoops.layoutManager = gridLayoutManager
        // The rewarded ad is only requested once the list has arrived, so a failed list request
        // never loads an ad.
        getLoopsList(object : VolleyCallback {
            override fun onSuccess(result: List<Loop>) {
                val loopsAdapter = LoopsAdapter(result)
                rvLoops.layoutManager = gridLayoutManager
                rvLoops.adapter = loopsAdapter

                loopsAdapter.setOnItemClickListener { loop ->
                    downloadOrNotAndPlay(loop)
                }

                if (activity != null) {
                    // se não é premium, então carrega o ad
                    if (!PremiumUser.isPremium(activity!!)) {
                        loadRewardedAd()
                    } else {
                        // Premium users need no ad, so the grid is revealed right away instead of
                        // waiting for an ad callback.
                        setLoading(false)
                    }
                }
            }
        })
        return view
    }

    private fun getLoopsList(callback: VolleyCallback) {
        // Static site URL
        val siteUrl = getString(R.string.static_site_url)
        // Loop list URL
        val url = "${siteUrl}loops/index.json"
        val queue = Volley.newRequestQueue(activity?.applicationContext)
        requestQueue = queue
        val jsonArrayRequest = object : JsonArrayRequest(
                Request.Method.GET,
                url, null,
                Response.Listener { response ->
                    val loops = ArrayList<Loop>()
                    try {
                        // If any entry lacks "path" or "name", the JSONException stops the loop,
                        // but the entries parsed before it are still delivered below.
                        for (i in 0 until response.length()) {
                            val jsonObject = response.getJSONObject(i)
                            val path = jsonObject.getString("path")
                            val name = jsonObject.getString("name")
                            // Each entry's path names a folder: path "samba" gives siteUrl +
                            // "loops/samba/img.jpg" and ".../samba/sound.mp3".
                            val imgPath = "${siteUrl}loops/$path/img.jpg"
                            val audioURL = "${siteUrl}loops/$path/sound.mp3"
                            loops.add(Loop(path, name, imgPath, audioURL))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    callback.onSuccess(loops)
                },
                Response.ErrorListener { error ->
                    error.printStackTrace()
                    // Errors do not reach the callback; the grid is only shown (empty) by hiding
                    // the spinner.
                    setLoading(false)
                }) {

            // Decodes the body as UTF-8 whatever charset the headers give, and keeps the cache
            // entry from the HTTP headers so Volley can cache the list.
            override fun parseNetworkResponse(response: NetworkResponse): Response<JSONArray> {
                val cacheEntry: Cache.Entry? = HttpHeaderParser.parseCacheHeaders(response)
                val parsed = String(response.data, Charsets.UTF_8)
                return Response.success(JSONArray(parsed), cacheEntry)
            }

            // Both delivery overrides only log, then pass on to the default delivery, which calls
            // the listeners above.
            override fun deliverResponse(response: JSONArray) {
                Log.i("belnonia-logs", "Response loaded from cache: " + response.length() + " items")
                super.deliverResponse(response)
            }

            override fun deliverError(error: VolleyError) {
                Log.i("belnonia-logs", "Response loaded from network")
                super.deliverError(error)
            }
        }

        queue.add(jsonArrayRequest)
    }

    private fun downloadOrNotAndPlay(loop: Loop) {
        // Stays visible until the main-thread block finishes; a locked loop with no ad loaded for
        // a non-premium user ends here with only the spinner hidden.
        setLoading(true)

        CoroutineScope(Dispatchers.IO).launch {
            if (!LoopUtils.isDownloaded(loop, ctx)) {
                // This folder, plus "sound.mp3", must match the path that playLoopWithInstrument
                // builds.
                val path = File("${ctx.filesDir}/loops/${loop.path}")
                if (!path.exists()) {
                    path.mkdirs()
                }
                // Fazer o download do audioURL dentro em $ctx.filesDir/loops/${loop.path}/sound.mp3
                if (activity != null) {
                    Utils.downloadFile(loop.audioURL, path, "sound.mp3", activity as Activity, progressLoopText)
                }
            }

            withContext(Dispatchers.Main) {
                // verificar se já desbloqueou; se não desbloqueou e não está usando premium,
                // desbloquear com o ad
                if (!LoopUtils.isLoopUnlocked(loop, ctx)) {
                    if (!PremiumUser.isPremium(ctx)) {
                        mRewardedAd?.let { ad ->
                            ad.show(requireActivity()) {
                                upsertUnlockedLoop(loop.path)
                                Toasty.success(ctx, ctx.getString(R.string.loop_unlocked), Toast.LENGTH_LONG, true).show()
                                playLoopWithInstrument(loop)
                            }
                        }
                    } else {
                        playLoopWithInstrument(loop)
                    }
                } else {
                    playLoopWithInstrument(loop)
                }

                setLoading(false)
            }
        }
    }

    internal fun playLoopWithInstrument(loop: Loop) {
        activity?.let { act ->
            val intent = Intent(act, SongsActivityV2::class.java)
            // The URI is passed both in the intent extra and to the background-recording helper,
            // after the previous background is deleted.
            val musicURI: Uri = Uri.fromFile(File("${act.filesDir}/loops/${loop.path}/sound.mp3"))
            intent.putExtra("musicURI", musicURI.toString())
            val saveBg = BgRecordingUtils(act)
            saveBg.deletePreviousBg()
            saveBg.saveFile(musicURI)
            intent.putExtra("songFileType", "songFileTypeLoop")
            // The caller gets the chosen loop through the result intent; "songFileTypeLoop" tells
            // it the file is a loop.
            act.setResult(Activity.RESULT_OK, intent)
            act.finish()
        }
    }

    internal fun setLoading(isLoading: Boolean) {
        // The spinner and the grid are always shown one at a time.
        progressSongsLoop.visibility = if (isLoading) View.VISIBLE else View.GONE
        rvLoops.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    private fun loadRewardedAd() {
        var adRequest = AdRequest.Builder().build()

        RewardedAd.load(requireActivity(), getString(R.string.admob_rewarded_loop), adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                adError.message?.let { Log.d("belnonia-logs", it) }
                mRewardedAd = null
                setLoading(false)
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                Log.d("belnonia-logs", "Ad was loaded.")
                mRewardedAd = rewardedAd
                earnedReward = false
                // The grid is revealed whether the ad loads or fails, so loading never blocks the
                // list.
                setLoading(false)

                rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        if (earnedReward) {
                        }
                        // Preloads the next ad after each dismissal; the isAdded check keeps
                        // requireActivity from throwing once the fragment is detached.
                        if (isAdded) {
                            loadRewardedAd()
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d("belnonia-logs", "Ad failed to show.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("belnonia-logs", "Ad showed fullscreen content.")
                        // Clearing the ad here stops a second tap from showing the same used ad
                        // before the next one loads.
                        mRewardedAd = null
                    }
                }
            }
        })
    }

    internal fun upsertUnlockedLoop(path: String) {
        val preferences = ctx.getSharedPreferences("global_preferences_key", Context.MODE_PRIVATE) ?: return
        val unlockedLoops = preferences.getStringSet("unlocked_loops_key", mutableSetOf())
        with (preferences.edit()) {
            // union builds a new set, leaving unchanged the set returned by getStringSet, which
            // must not be modified; adding a path already present leaves the stored set the same.
            // commit writes synchronously.
            putStringSet("unlocked_loops_key", unlockedLoops?.union(mutableSetOf(path)))
            commit()
        }
    }

    /**
     * Has only a success path; request errors are handled inside getLoopsList.
     */
    interface VolleyCallback {
        fun onSuccess(result: List<Loop>)
    }
}
