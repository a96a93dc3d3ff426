/*
 * Supplies the fragments for the main screen's tabs. getItem maps a pager position to a new
 * fragment, and getCount reports the tab count fixed at construction, which bounds the positions
 * the pager will ask for.
 */
package cam.es.rie.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cam.es.rie.main.noticias.NoticiasMainFragment;
import cam.es.rie.main.perfil.ConfiguracionMainFragment;
import cam.es.rie.main.renueva.RenuevaMainFragment;
import cam.es.rie.main.usuarios.UsuariosMainFragment;

/**
 * Páginas de las pestañas de la pantalla principal, en el orden de las pestañas.
 * FragmentPagerAdapter las etiqueta "android:switcher:" + id del pager + ":" + posición.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page count given by the caller; the adapter never checks it against the four fragment kinds
     * below.
     */
    int numTabs;

    public TabPagerAdapter(FragmentManager fm, int numTabs) {
        super(fm);
        this.numTabs = numTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment with that position's tag exists
        // yet, so each call must build a fresh instance.
        switch (position) {
            case 0:
                return new NoticiasMainFragment();
            case 1:
                return new RenuevaMainFragment();
            case 2:
                return new UsuariosMainFragment();
            // Every position from 3 upward falls here, so any extra tab beyond the fourth would
            // also show the configuration page.
            default:
                return new ConfiguracionMainFragment();
        }
    }

    @Override
    public int getCount() {
        return numTabs;
    }
}
