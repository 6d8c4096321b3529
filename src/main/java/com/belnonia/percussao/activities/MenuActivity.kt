package com.belnonia.percussao.activities

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.belnonia.percussao.R
import com.belnonia.percussao.ads.AdmobBanner
import com.belnonia.percussao.fragments.MenuAbout
import com.belnonia.percussao.fragments.MenuOtherApps
import com.belnonia.percussao.fragments.MenuPreferences
import com.belnonia.percussao.utils.Utils

/**
 * Hosts the menu fragments in menuActivityContent and keeps exactly one of the items in
 * llMenuMenuContainer highlighted.
 */
open class MenuActivity : FragmentActivity() {
    // Instância global do gerenciador de fragmentos
    private val fm: FragmentManager = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        // Set Fullscreen
        Utils.setFullScreen(window)

        // Loads the OtherApps fragment by default
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the FragmentManager restores its fragment,
            // and adding another would stack a second copy in the container.
            val transaction: FragmentTransaction = fm.beginTransaction()
            transaction.add(R.id.menuActivityContent, MenuOtherApps())
            transaction.commit()

            // Make the first menu item to be selected
            val menuField = findViewById<LinearLayout>(R.id.llMenuMenuContainer)
            // The default fragment is paired with the container's first child, so the child order
            // in the layout decides which item starts highlighted.
            val firstMenuItem: View = menuField.getChildAt(0)
            setMenuItemState(firstMenuItem, true)
        } else {
            highlightCurrentMenuItem()
        }

        // Keeps the highlight in step with the fragment shown after Back
        fm.addOnBackStackChangedListener { highlightCurrentMenuItem() }

        // Creates a solid, available status bar
        Utils.setupStatusBar(window, this)

        // Sets up the Header
        setupHeader()

        // Load ads
        loadBannerAd()
    }


    /**
     * Picks the fragment from the clicked view's tag: "otherApps", "preferences" or "about"; any
     * other tag falls back to preferences.
     */
    fun handleMenuClick(view: View) {
        // Gerenciador de fragmentos
        val transaction: FragmentTransaction = fm.beginTransaction()

        // Qual view foi clicada
        val viewId = view.tag
        // Instancia um objeto do tipo Fragment de acordo com o ID da view clicada
        val replacingFragment : Fragment =
            if (viewId == "otherApps") MenuOtherApps()
            else if (viewId == "preferences") MenuPreferences()
            else if (viewId == "about") MenuAbout()
            else MenuPreferences()

        // Substitui o fragmento se ele não já estiver aberto
        if (fm.findFragmentById(R.id.menuActivityContent)?.javaClass != replacingFragment.javaClass) {
            transaction.replace(R.id.menuActivityContent, replacingFragment)
            // Back then returns to the previous fragment before leaving the activity.
            transaction.addToBackStack(null)
            transaction.commit()
        }

        // Altera o background de todos os menus
        val menuField = findViewById<LinearLayout>(R.id.llMenuMenuContainer)
        // Expects at least three children; getChildAt returns null past the end, and the non-null
        // View declaration then throws.
        val firstMenuItem : View = menuField.getChildAt(0)
        setMenuItemState(firstMenuItem, false)
        val secondMenuItem : View = menuField.getChildAt(1)
        setMenuItemState(secondMenuItem, false)
        val thirdMenuItem : View = menuField.getChildAt(2)
        setMenuItemState(thirdMenuItem, false)
        // Aplica o foco na view clicada
        setMenuItemState(view, true)
    }


    /**
     * Each menu item must be a ViewGroup whose child 0 is an ImageView and child 1 a TextView, or
     * the casts throw.
     */
    private fun setMenuItemState(menuItem: View, state: Boolean) {
        // Altera o background de acordo com o estado
        if (state) {
            menuItem.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        } else {
            // Zero is a fully transparent colour, so the container's own background shows through.
            menuItem.setBackgroundColor(0)
        }

        // Cor de preenchimento do ícone e cor do texto
        val color: Int = if (state) R.color.white else R.color.default_text

        // Altera a cor do ícone
        val menuItemViewGroup = menuItem as ViewGroup
        val icon = menuItemViewGroup.getChildAt(0) as ImageView
        // MULTIPLY scales the icon's own colours by the tint instead of replacing them.
        icon.setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.MULTIPLY)

        // Altera a cor do texto
        val texto = menuItemViewGroup.getChildAt(1) as TextView
        texto.setTextColor(resources.getColor(color))

    }

    // Highlights the menu item matching the fragment currently shown
    private fun highlightCurrentMenuItem() {
        val tag = when (fm.findFragmentById(R.id.menuActivityContent)) {
            is MenuOtherApps -> "otherApps"
            is MenuPreferences -> "preferences"
            is MenuAbout -> "about"
            else -> return
        }
        val menuField = findViewById<LinearLayout>(R.id.llMenuMenuContainer)
        val match: View = menuField.findViewWithTag<View>(tag) ?: return
        for (i in 0 until menuField.childCount) {
            val item: View = menuField.getChildAt(i)
            setMenuItemState(item, item == match)
        }
    }

    // Alinhamento e transparecia da barra superior
    private fun setupHeader() {
        // Altera alinhamento e transparecia da barra superior
        val window = window
        // Clearing FLAG_FULLSCREEN brings the status bar back above the header.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Altera o título do Menu
        val toolbar = findViewById<TextView>(R.id.fakeToolbarTitle)
        toolbar.text = title

        // Handles the Back button close
        val activity = this
        val backButton = findViewById<ImageButton>(R.id.fakeToolbarBack)
        // This closes the whole activity; it does not pop fragment back stack entries.
        backButton.setOnClickListener { activity.finish() }
    }

    // Inicializa os anúncios
    private fun loadBannerAd() {
        // Shows Admob Banner
        AdmobBanner.verifyAndShow(R.string.admob_banner_main_menu_activity, this, R.id.fakeToolbarAdviewContainer)
    }
}
