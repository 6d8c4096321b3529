/*
 * Shows the user's own kits in a three-column grid, with a button that opens the import screen.
 * The view is inflated once in onCreateView, which also wires the button. The grid is rebuilt in
 * every onResume, so kits added elsewhere appear on return. Each rebuild sorts the kits newest
 * first by file modification time, shows or hides the empty-state panel, and scrolls back to the
 * position kept in KitCenterActivityInfo, offset 170 pixels from the top.
 */
package com.belnonia.percussao.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnonia.percussao.R
import com.belnonia.percussao.adapters.KitAdapter
import com.belnonia.percussao.models.Kit
import com.belnonia.percussao.other.KitCenterActivityInfo
import com.belnonia.percussao.other.KitType
import com.belnonia.percussao.utils.ActUtils
import com.belnonia.percussao.utils.KitUtils
import java.io.File

class KitCenterUser : Fragment() {
    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onResume reads it.
     */
    private lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.kit_center_user, container, false)

        setupFabButtons(mView)

        return mView
    }

    override fun onResume() {
        super.onResume()
        setupRvUser(mView)
    }

    private fun setupFabButtons(view: View){
        view.findViewById<View>(R.id.btnImportKit).setOnClickListener {
            ActUtils.start(requireActivity(), "activities.ImportKitActivity")
        }
    }

    private fun setupRvUser(view: View){
        val layoutManager = GridLayoutManager(view.context, 3, GridLayoutManager.VERTICAL, false)

        val rvUserKits: RecyclerView = view.findViewById(R.id.rvUserKits)
        rvUserKits.layoutManager = layoutManager

        // lista de todos os kits da categoria "user"
        var kitsList: ArrayList<Kit> = KitUtils.getKitsList(view.context, KitType.USER)

        // ordenar pela data de modificação do kit, do mais recente para o mais antigo
        kitsList.sortByDescending { (File(File(activity?.filesDir, "kits_user"), it.path).lastModified()) }
        // The adapter receives the list already sorted. A kit whose file under kits_user is
        // missing gets a lastModified of 0, so it lands at the end.
        val adapter = KitAdapter(kitsList)
        rvUserKits.adapter = adapter

        val cvNoKitsFound = view.findViewById<LinearLayout>(R.id.cvEmptyUserKitsList)
        // The panel is visible only when the list is empty; the safe call skips a layout that
        // lacks it.
        cvNoKitsFound?.visibility = if (kitsList.isNotEmpty()) View.GONE else View.VISIBLE

        // voltar para a ultima posição exata que o usuário estava
        layoutManager.scrollToPositionWithOffset(KitCenterActivityInfo.rvUserKitsPosition, 170);

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment
         */
        fun newInstance(): KitCenterUser = KitCenterUser().apply {
            // The arguments bundle is empty, so the fragment reads no arguments.
            arguments = Bundle().apply {
            }
        }
    }
}
